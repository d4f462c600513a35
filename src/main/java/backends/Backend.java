/*
 * Transport backend that sends each event given to it.
 */
package backends;

import events.Event;

/**
 * A named transport backend: it sends the events scheduled for it.
 */
public interface Backend {
  void send(Event event);
}
