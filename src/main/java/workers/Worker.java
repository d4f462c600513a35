/*
 * Permits start at zero; each wake adds one, and each acquire consumes one.
 */
package workers;

import java.util.concurrent.Semaphore;

/**
 * A worker that waits on its permits; wake releases one so it runs now.
 */
public final class Worker {
  public final Semaphore permits = new Semaphore(0);

  public void wake() {
    permits.release();
  }
}
