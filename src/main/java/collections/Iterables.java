/*
 * Returns a Collection's size without iterating, else the caller's default.
 */
package collections;

import java.util.Collection;

public final class Iterables {
  private Iterables() {}

  /** The size of a collection, else the default. */
  public static int sizeOrDefault(Iterable<?> iterable, int defaultSize) {
    return iterable instanceof Collection<?> c ? c.size() : defaultSize;
  }
}
