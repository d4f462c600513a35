package support;

import backends.Backend;
import events.Event;

/**
 * A backend that adds its own metadata to an event before it is sent.
 */
public interface DecoratingBackend extends Backend {
  /** Returns a copy of the event with the backend's metadata; the given event is left unchanged. */
  Event decorate(Event event);
}
