/*
 * Dagger factory that builds a ComplianceBindingImpl from the current Activity, a LifecycleOwner
 * and an EngineMessenger. get() resolves the three providers in that order and returns a new
 * binding each time.
 */
package app.compliance3;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import app.engine.EngineMessenger;
import com.ixtenix.engine.compliance.ComplianceBindingImpl;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.di3.ActivityProvider;

public final class ComplianceBindingFactory implements Factory {

    public final ActivityProvider activityProvider;
    public final Factory lifecycleProvider;
    public final Provider<EngineMessenger> complianceConfigProvider;

    public ComplianceBindingFactory(ActivityProvider activityProvider, Factory lifecycleProvider, Provider complianceConfigProvider) {
        this.activityProvider = activityProvider;
        this.lifecycleProvider = lifecycleProvider;
        this.complianceConfigProvider = complianceConfigProvider;
    }

    @Override
    public Object get() {
        // Cast to Activity. A provider yielding any other type throws ClassCastException here.
        Activity activity = (Activity) activityProvider.get();

        // The holder's instance field is read directly and cast. It must already hold a LifecycleOwner, or
        // this throws ClassCastException.
        LifecycleOwner lifecycle = (LifecycleOwner) lifecycleProvider.get();

        // complianceConfigProvider is typed as Provider<EngineMessenger>, so no cast is needed.
        EngineMessenger complianceConfig = complianceConfigProvider.get();

        return new ComplianceBindingImpl(
                activity,
                lifecycle,
                complianceConfig
        );

    }

}
