/*
 * Gives access to the single Worker that Worker.wake releases.
 */
package pools;

import workers.Worker;

public final class WorkerPool {
  public final Worker worker;

  public WorkerPool(Worker worker) {
    this.worker = worker;
  }
}
