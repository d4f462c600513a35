/*
 * Pairs the listener that receives entries with the WorkerPool whose worker is woken after each
 * delivery.
 */
package sync;

import listeners.EntryListener;
import pools.WorkerPool;

/**
 * Receives entries through its listener, then wakes its pool's worker.
 */
public final class EntryTarget {
  public final EntryListener listener;
  public final WorkerPool pool;

  public EntryTarget(EntryListener listener, WorkerPool pool) {
    this.listener = listener;
    this.pool = pool;
  }
}
