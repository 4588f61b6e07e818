/*
 * Factory whose get returns the same BillingDelegate object on every call and builds nothing new.
 */
package app.di3;

import com.ixtenix.felis.billing.api.BillingDelegate;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Returns the BillingDelegate singleton after passing it through checkNotNullFromProvides.
 */
public final class BillingApiProvider implements Factory {
    @Override
    public Object get() {
        // Calling getClass() on companion throws NullPointerException if that field is null, and
        // the result is discarded.
        ModuleLocator.companion.getClass();
        BillingDelegate billing = BillingDelegate.INSTANCE;
        Preconditions.checkNotNullFromProvides(billing);
        return billing;
    }

    public static final class BillingApiProviderHolder {
        public static final BillingApiProvider instance = new BillingApiProvider();
    }
}
