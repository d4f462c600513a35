/*
 * Copies the registry's keys out while holding its lock.
 */
package lookup;

import app.tasks.EntryRegistry;
import java.util.ArrayList;

public final class Keys {
  private Keys() {}

  /** A snapshot of the registry's keys, in order. */
  public static Iterable<String> all(EntryRegistry registry) {
    // Iterating a synchronizedMap's key set needs the map's own lock; the copy lets the caller
    // iterate afterwards without it.
    synchronized (registry.entries) {
      return new ArrayList<>(registry.entries.keySet());
    }
  }
}
