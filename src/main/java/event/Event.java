/*
 * Payload-less event type whose toString output is identical for every instance.
 */
package event;

import androidx.annotation.NonNull;

public final class Event<T> {
  @NonNull
  @Override
  public final String toString() {
    return "Event{type: null, payload: null}";
  }
}
