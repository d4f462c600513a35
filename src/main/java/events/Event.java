/*
 * Immutable event with a payload and a copied metadata map.
 */
package events;

import java.util.Map;

/**
 * An event to send: its payload and its metadata, both fixed at construction.
 */
public final class Event {
  public final Object payload;
  public final Map<String, String> metadata;

  public Event(Object payload, Map<String, String> metadata) {
    this.payload = payload;
    // Map.copyOf makes an unmodifiable copy, so later changes to the caller's map are not seen; a
    // null key or value throws NullPointerException.
    this.metadata = Map.copyOf(metadata);
  }
}
