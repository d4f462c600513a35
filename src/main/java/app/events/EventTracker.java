/*
 * Sink that takes each event as an untyped Map; the callers decide its keys.
 */
package app.events;

import java.util.Map;

/** Receives each event as a map of its fields. */
public interface EventTracker {
    void track(Map event);
}
