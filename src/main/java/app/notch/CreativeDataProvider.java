/*
 * Dagger factory that, on each get(), reads EnvironmentInfo from the holder's component, cast to
 * AppComponent, and returns a new CutoutObstructionsProvider built from it.
 */
package app.notch;

import app.component2.AppComponent;
import app.device.EnvironmentInfo;
import bh.ComponentHolder;
import dagger.internal.Factory;

public final class CreativeDataProvider implements Factory {
    public final ComponentHolder factory;

    public CreativeDataProvider(ComponentHolder factory) {
        this.factory = factory;
    }

    @Override
    public Object get() {
        EnvironmentInfo environmentInfo = ((AppComponent) factory.component).getEnvironmentInfo();
        return new CutoutObstructionsProvider(environmentInfo);
    }
}
