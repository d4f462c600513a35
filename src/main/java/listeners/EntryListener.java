/*
 * Told of each registry Entry.
 */
package listeners;

import app.tasks.Entry;

public interface EntryListener {
  void onEntry(Entry entry);
}
