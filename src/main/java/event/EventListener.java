/*
 * Callback that receives an event's source and the received event.
 */
package event;

import dispatch.EventSource;
import dispatch.ReceivedEvent;

public interface EventListener {
  void onEvent(EventSource Event, ReceivedEvent rcvdEvent);
}
