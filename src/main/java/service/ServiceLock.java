/*
 * Starts with zero permits, so each acquire waits for a matching release.
 */
package service;

import java.util.concurrent.Semaphore;

/** Held shut until the billing service connects; release() lets one waiter through. */
public final class ServiceLock extends Semaphore {
    public ServiceLock() {
        super(0);
    }
}
