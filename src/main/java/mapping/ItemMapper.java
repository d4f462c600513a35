/*
 * Copies an item's values into a new mutable list.
 */
package mapping;

import items.Item;
import java.util.ArrayList;
import java.util.List;

public final class ItemMapper {
  private ItemMapper() {}

  /** A new list of the item's values. */
  public static List toList(Item item) {
    return new ArrayList<>(item.values());
  }
}
