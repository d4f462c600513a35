/*
 * Keeps entries by key in a lock-wrapped, insertion-ordered map that other code reads directly.
 */
package app.tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entries by key, in the order registered. A key may stay with no entry (null value).
 */
public final class EntryRegistry {
  /**
   * Each single call locks the map, but iterating its views needs synchronized (entries), as
   * Keys.all does.
   */
  public final Map<String, Entry> entries = Collections.synchronizedMap(new LinkedHashMap<>());

  /** The entry for the key, or null. */
  public Entry find(String key) {
    // Returns null both for an unknown key and for a key held with no entry.
    return entries.get(key);
  }
}
