/*
 * Immutable record of one registered entry's key.
 */
package app.tasks;

/**
 * A registered entry; its key is not null.
 */
public final class Entry {
  public final String key;

  public Entry(String key) {
    this.key = key;
  }
}
