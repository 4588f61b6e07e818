/*
 * Stateless Dagger factory with a shared INSTANCE. Every get() returns a new ReportGenerator.
 */
package app.permissions;

import dagger.internal.Factory;

public final class ReportFactory implements Factory {

    public static final class InstanceHolder {
        public static final ReportFactory INSTANCE = new ReportFactory();
    }

    @Override
    public Object get() {
        return new ReportGenerator();
    }

}
