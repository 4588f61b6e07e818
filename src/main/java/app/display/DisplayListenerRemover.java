/*
 * Undoes a display-listener registration as a Kotlin Function0: invoking it unregisters the stored
 * listener from the stored DisplayManager and returns Unit, so the removal can be passed along as
 * a callback.
 */
package app.display;

import android.hardware.display.DisplayManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DisplayListenerRemover implements Function0 {
   public final DisplayManager displayManager;
   public final DisplayChangeListener listener;

   public DisplayListenerRemover(DisplayManager displayManager, DisplayChangeListener listener) {
      this.displayManager = displayManager;
      this.listener = listener;
   }

   @Override
   public final Object invoke() {
      this.displayManager.unregisterDisplayListener(this.listener);
      return Unit.INSTANCE;
   }
}
