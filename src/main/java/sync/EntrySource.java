/*
 * Exposes the EntryRegistry it was built with as a public final field.
 */
package sync;

import app.tasks.EntryRegistry;

/**
 * Owns the registry whose entries are handed out.
 */
public final class EntrySource {
  public final EntryRegistry registry;

  public EntrySource(EntryRegistry registry) {
    this.registry = registry;
  }
}
