/*
 * Factory whose get returns the shared FelisAntiAddiction.INSTANCE, and the nested holder keeps a
 * single factory object for callers to reuse.
 */
package app.di3;

import aas.FelisAntiAddiction;

import dagger.internal.Factory;

public final class ModuleProvider implements Factory {
    @Override
    public Object get() {
        ModuleLocator.companion.getClass();
        return FelisAntiAddiction.INSTANCE;
    }

    public static final class ModuleProviderHolder {
        public static final app.di3.ModuleProvider instance = new app.di3.ModuleProvider();
    }

}
