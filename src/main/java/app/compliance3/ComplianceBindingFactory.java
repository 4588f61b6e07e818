package app.compliance3;

import android.app.Activity;

import androidx.lifecycle.a0_2;

import app.engine.EngineMessenger;
import com.ixtenix.engine.compliance.ComplianceBindingImpl;

import ti.ContextHolder;
import ti.Factory;
import ui.Provider;

import app.di3.ActivityProvider;

/**
 * Each get() builds a new ComplianceBindingImpl from whatever the three providers hold at that
 * moment.
 */
public final class ComplianceBindingFactory implements Factory {

    public final ActivityProvider activityProvider;
    public final ContextHolder lifecycleProvider;
    public final Provider<EngineMessenger> complianceConfigProvider;

    public ComplianceBindingFactory(ActivityProvider activityProvider, ContextHolder lifecycleProvider, Provider complianceConfigProvider) {
        this.activityProvider = activityProvider;
        this.lifecycleProvider = lifecycleProvider;
        this.complianceConfigProvider = complianceConfigProvider;
    }

    @Override
    public Object get() {
        Activity activity = (Activity) activityProvider.get();

        // The holder's instance field is read directly and cast. It must already hold an a0_2, or
        // this throws ClassCastException.
        a0_2 lifecycle = (a0_2) lifecycleProvider.instance;

        EngineMessenger complianceConfig = complianceConfigProvider.get();

        return new ComplianceBindingImpl(
                activity,
                lifecycle,
                complianceConfig
        );

    }

}
