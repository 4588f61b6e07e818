/*
 * Holds one creative's button data together with the loader state for its button image. The
 * preparer and manager check it before starting or reusing a load.
 */
package app.talbevio;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import app.promo.image.PromoImageHandler;

public final class TalbeVioButtonHandler {

    public static final Marker logMarker = MarkerFactory.getMarker("TalbeVioButtonHandler");

    public PromoImageHandler adState;
    public TalbeVioCreativeData creativeData;

    /**
     * Locks the handler, the same monitor prepare() uses. It returns false when the image is
     * already ready. Otherwise it returns true if ignorePreparing is set or the load is not done.
     * Example: not ready, done=true, ignorePreparing=false gives false.
     */
    public final boolean canShow(boolean ignorePreparing) {
        synchronized (this) {
            if (adState.isReady()) {
                return false;
            }
            return ignorePreparing || !adState.done;
        }
    }

    /**
     * adState must be non-null here, as in canShow.
     */
    @Override
    public final String toString() {
        TalbeVioCreativeData data = creativeData;
        boolean preparing = adState.preparing;
        boolean done = adState.done;
        boolean ready = adState.isReady();

        return "[TalbeVioButtonHandler: CreativeData=" + data + ", IsPreparing=" + preparing + ", IsDone=" + done + ", IsReady=" + ready + "]";
    }
}
