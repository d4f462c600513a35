/*
 * Record that pairs a descriptor id with a list of values.
 */
package items;

import java.util.List;

/**
 * An item: its descriptor and its values.
 */
public record Item(Descriptor descriptor, List<?> values) {
  public record Descriptor(String id) {}
}
