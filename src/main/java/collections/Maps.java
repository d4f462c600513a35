/*
 * Copies key/value pairs into a raw map; a later duplicate key overwrites the earlier value.
 */
package collections;

import java.util.Map;
import tuples.KeyedValue;

public final class Maps {
  private Maps() {}

  /** Puts each pair's key to its value, in order. */
  public static void putAll(Map map, Iterable<KeyedValue> pairs) {
    for (KeyedValue pair : pairs) {
      map.put(pair.key, pair.value);
    }
  }
}
