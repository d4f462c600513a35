/*
 * A Runnable that ScheduleTask hands to the scheduler's executor. When run, it looks up the
 * target's backend by name and sends the event to it.
 */
package scheduling;

import events.Event;
import events.TransportTarget;

/**
 * Runs on the scheduler's executor. Kind 0 sends the (already decorated) event to the target's
 * backend.
 */
public final class ScheduleTask implements Runnable {
  public final int kind;
  public final EventScheduler scheduler;
  public final TransportTarget target;
  public final Event event;

  public ScheduleTask(EventScheduler scheduler, TransportTarget target, Event event, int kind) {
    this.kind = kind;
    this.scheduler = scheduler;
    this.target = target;
    this.event = event;
  }

  @Override
  public void run() {
    // A backendName missing from the registry makes get return null, so send then fails with a
    // NullPointerException on the executor's thread.
    scheduler.backendRegistry.get(target.backendName).send(event);
  }
}
