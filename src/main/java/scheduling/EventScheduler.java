/*
 * Holds the shared state ScheduleTask needs: the backend map, keyed by the name a target carries,
 * and the executor its sends run on. The map is stored as given, not copied, so backends added to
 * it later can still be found.
 */
package scheduling;

import backends.Backend;
import executors.WorkExecutor;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Schedules events onto the backends registered by name; the sends run on its executor.
 */
public final class EventScheduler {
  public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());

  public final Map<String, Backend> backendRegistry;
  public final WorkExecutor executor;

  public EventScheduler(Map<String, Backend> backendRegistry, WorkExecutor executor) {
    this.backendRegistry = backendRegistry;
    this.executor = executor;
  }
}
