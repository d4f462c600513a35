/*
 * Runs one of several deferred jobs picked by kind, reading its inputs from the untyped target,
 * argument and callback fields cast to the types that kind expects. Kind 0 runs a connection
 * request and completes a CompletionCallback only when an AtomicBoolean guard was not already set;
 * otherwise it logs a message. Kind 1 looks up a named backend and queues a decorated event on the
 * scheduler's executor. Kind 2 forwards an event to a host's channel. Kind 3 turns items into
 * keyed lists and merges them into a map. Any other kind pushes registry entries to a listener and
 * then wakes a worker.
 */
package app.tasks;

import backends.Backend;
import billing.ConnectionRequest;
import bridge.ChannelHost;
import channels.PlatformChannel;
import collections.Iterables;
import collections.Maps;
import app.text.LogFormat;
import common.ScheduleCallback;
import events.Event;
import events.TransportTarget;
import execution.SerialExecutor;
import executors.WorkExecutor;
import items.Item;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import listeners.EntryListener;
import app.products.ProductSource;
import app.logging.ErrorSourceMapping;
import app.logging.LogConfig;
import app.logging.LogOutput;
import lookup.Keys;
import mapping.ItemMapper;
import pools.WorkerPool;
import scheduling.EventScheduler;
import scheduling.ScheduleTask;
import support.CompletionCallback;
import support.DecoratingBackend;
import sync.EntrySource;
import sync.EntryTarget;
import tuples.KeyedValue;
import workers.Worker;

public final class TaskRunnable implements Runnable {
  /**
   * Selects the branch in run(); 0 to 3 have their own cases and every other value falls to the
   * entry-notification branch.
   */
  public final int kind;
  /**
   * Its type depends on kind, for example a ConnectionRequest for kind 0 or an EventScheduler for
   * kind 1; run() casts it unchecked, so a mismatched object throws ClassCastException when run.
   */
  public final Object target;
  public final Object argument;
  public final Object callback;
  /**
   * Set only by the scheduler constructor and null otherwise, which is why kind 1 checks it before
   * each report.
   */
  public ScheduleCallback scheduleCallback;

  /**
   * General constructor for any kind; it leaves scheduleCallback null.
   */
  public TaskRunnable(Object target, Object argument, Object callback, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
    this.callback = callback;
  }

  /**
   * Fixes kind to 1; the Event is stored as callback while the ScheduleCallback gets its own
   * field.
   */
  public TaskRunnable(EventScheduler target, TransportTarget argument, ScheduleCallback scheduleCallback, Event callback) {
    kind = 1;
    this.target = target;
    this.argument = argument;
    this.callback = callback;
    this.scheduleCallback = scheduleCallback;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0 -> {
        var task = (ConnectionRequest) this.target;
        var callbackGuard = (AtomicBoolean) this.argument;
        var callback = (CompletionCallback) this.callback;
        // Reached only after an IllegalArgumentException was logged.
        illegalArgument: {
          // The outer try sees every other throwable from execute(), so the guard is checked
          // before the failure is rethrown.
          try {
            try {
              task.execute();
            } catch (IllegalArgumentException cause) {
              var category = ProductSource.GOOGLE_ERROR;
              ThrowableLogMessage message = new ThrowableLogMessage(category, cause, 0);
              // The table turns the category's ordinal into a group number that picks the
              // severity; a group outside the listed cases hits default and logs nothing.
              switch (ErrorSourceMapping.CASES[category.ordinal()]) {
                case 1, 5, 8, 9 -> {
                  LogLevel level = LogLevel.DEBUG;
                  var handler = LogOutput.handler;
                  // Logs only when the configured level compares at or below DEBUG, so a stricter
                  // configured level suppresses the line.
                  if (LogConfig.level.compareTo(level) <= 0) {
                    handler.debug("[Purchases] - " + level.name(), (String) message.text());
                  }
                }
                // The error branch logs without consulting LogConfig.level, unlike the
                // other severities.
                case 2, 6, 12, 14 -> LogOutput.handler.error((String) message.text(), null);
                case 3, 10, 11, 13 -> {
                  LogLevel level = LogLevel.WARN;
                  var handler = LogOutput.handler;
                  if (LogConfig.level.compareTo(level) <= 0) {
                    handler.warn("[Purchases] - " + level.name(), (String) message.text());
                  }
                }
                case 4, 7 -> {
                  LogLevel level = LogLevel.INFO;
                  var handler = LogOutput.handler;
                  if (LogConfig.level.compareTo(level) <= 0) {
                    handler.info("[Purchases] - " + level.name(), (String) message.text());
                  }
                }
                default -> {
                }
              }
              // Jumps past the normal-return handling to the guard check after the labeled block,
              // which logs message 17 if the guard was already taken.
              break illegalArgument;
            }
          } catch (Throwable throwable) {
            // The callback is completed only once; repeated completions are logged instead.
            if (callbackGuard.getAndSet(true)) {
              // The guard was already true, so message 18 is logged instead of completing the
              // callback a second time.
              var category = ProductSource.GOOGLE_ERROR;
              LogMessage message = new LogMessage(category, 18);
              switch (ErrorSourceMapping.CASES[category.ordinal()]) {
                case 1, 5, 8, 9 -> {
                  LogLevel level = LogLevel.DEBUG;
                  var handler = LogOutput.handler;
                  if (LogConfig.level.compareTo(level) <= 0) {
                    handler.debug(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) message.text());
                  }
                }
                case 2, 6, 12, 14 -> LogOutput.handler.error((String) message.text(), null);
                case 3, 10, 11, 13 -> {
                  LogLevel level = LogLevel.WARN;
                  var handler = LogOutput.handler;
                  if (LogConfig.level.compareTo(level) <= 0) {
                    handler.warn(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) message.text());
                  }
                }
                case 4, 7 -> {
                  LogLevel level = LogLevel.INFO;
                  var handler = LogOutput.handler;
                  if (LogConfig.level.compareTo(level) <= 0) {
                    handler.info(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) message.text());
                  }
                }
                default -> {
                }
              }
            } else {
              // getAndSet just flipped the guard from false to true, so any later path on this
              // guard takes the logging branch.
              callback.complete(Boolean.FALSE);
            }
            // Rethrown after the guard is handled, so the caller of run() still sees the failure.
            throw throwable;
          }
          // Normal return from execute() follows the same rule: complete if the guard was free,
          // otherwise log message 16.
          if (callbackGuard.getAndSet(true)) {
            var category = ProductSource.GOOGLE_ERROR;
            LogMessage message = new LogMessage(category, 16);
            switch (ErrorSourceMapping.CASES[category.ordinal()]) {
              case 1, 5, 8, 9 -> {
                LogLevel level = LogLevel.DEBUG;
                var handler = LogOutput.handler;
                if (LogConfig.level.compareTo(level) <= 0) {
                  handler.debug(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) message.text());
                }
              }
              case 2, 6, 12, 14 -> LogOutput.handler.error((String) message.text(), null);
              case 3, 10, 11, 13 -> {
                LogLevel level = LogLevel.WARN;
                var handler = LogOutput.handler;
                if (LogConfig.level.compareTo(level) <= 0) {
                  handler.warn(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) message.text());
                }
              }
              case 4, 7 -> {
                LogLevel level = LogLevel.INFO;
                var handler = LogOutput.handler;
                if (LogConfig.level.compareTo(level) <= 0) {
                  handler.info(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) message.text());
                }
              }
              default -> {
              }
            }
            return;
          }
          callback.complete(Boolean.FALSE);
          return;
        }
        // Reached only through the break above; completes with FALSE if the guard was free,
        // otherwise falls through to log message 17.
        if (!callbackGuard.getAndSet(true)) {
          callback.complete(Boolean.FALSE);
          return;
        }
        var category = ProductSource.GOOGLE_ERROR;
        LogMessage message = new LogMessage(category, 17);
        switch (ErrorSourceMapping.CASES[category.ordinal()]) {
          case 1, 5, 8, 9 -> {
            LogLevel level = LogLevel.DEBUG;
            var handler = LogOutput.handler;
            if (LogConfig.level.compareTo(level) <= 0) {
              handler.debug(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) message.text());
            }
          }
          case 2, 6, 12, 14 -> LogOutput.handler.error((String) message.text(), null);
          case 3, 10, 11, 13 -> {
            LogLevel level = LogLevel.WARN;
            var handler = LogOutput.handler;
            if (LogConfig.level.compareTo(level) <= 0) {
              handler.warn(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) message.text());
            }
          }
          case 4, 7 -> {
            LogLevel level = LogLevel.INFO;
            var handler = LogOutput.handler;
            if (LogConfig.level.compareTo(level) <= 0) {
              handler.info(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) message.text());
            }
          }
          default -> {
          }
        }
      }
      case 1 -> {
        var task = (EventScheduler) this.target;
        var broadcast = (TransportTarget) this.argument;
        String backendName = broadcast.backendName;
        var callback = (Event) this.callback;
        Logger logger = EventScheduler.LOGGER;
        try {
          // A name with no backend yields null and is reported to scheduleCallback as an
          // IllegalArgumentException rather than thrown.
          Backend backend = task.backendRegistry.get(backendName);
          if (backend == null) {
            String msg = "Transport backend '" + backendName + "' is not registered";
            logger.warning(msg);
            if (scheduleCallback != null) scheduleCallback.onSchedule(new IllegalArgumentException(msg));
          } else {
            // The cast assumes the registered backend is a DecoratingBackend; if not, the
            // ClassCastException is caught below and reported.
            Event eventInternal = ((DecoratingBackend) backend).decorate(
                callback
            );
            WorkExecutor executor = task.executor;
            ((SerialExecutor) executor).execute(
                new ScheduleTask(task, broadcast, eventInternal, 0)
            );
            // The task has only been queued at this point, so a null report means scheduling was
            // accepted, not that the event was handled.
            if (scheduleCallback != null) scheduleCallback.onSchedule(null);
          }
        } catch (Exception exception) {
          // Any Exception from lookup, decoration or queuing is logged and passed to
          // scheduleCallback; Errors are not caught here.
          logger.warning("Error scheduling event " + exception.getMessage());
          if (scheduleCallback != null) scheduleCallback.onSchedule(exception);
        }
      }
      case 2 -> {
        var owner = (ChannelHost) this.target;
        String event = (String) this.argument;
        PlatformChannel observable = owner.channel;
        // With no channel attached the event is dropped without any report.
        if (observable != null) {
          observable.invoke(event, this.callback, null);
        }
      }
      case 3 -> {
        LinkedHashMap target = (LinkedHashMap) this.target;
        Iterable collection = (List) this.argument;
        ResultHandler continuation = (ResultHandler) this.callback;
        // Presizes the output list from the iterable, with 10 as the fallback hint given to
        // Iterables.sizeOrDefault.
        ArrayList collection2 = new ArrayList<>(Iterables.sizeOrDefault(collection, 10));
        for (Item item : (Iterable<Item>) collection) {
          // Each item becomes one pair of its descriptor id and its mapped list, in iteration
          // order.
          String key = item.descriptor().id();
          List values = ItemMapper.toList(item);
          collection2.add(new KeyedValue(key, values));
        }
        Maps.putAll(target, collection2);
        // The continuation receives the same map instance that was passed in, now filled.
        continuation.handle(target);
      }
      default -> {
        var owner = (EntrySource) this.target;
        var guard = (EntryTarget) this.argument;
        Entry addressTarget = (Entry) this.callback;
        EntryRegistry registry = owner.registry;
        Iterable collection = Keys.all(registry);
        var collection3 = new ArrayList<Entry>();
        for (String key : (Iterable<String>) collection) {
          // Keys whose lookup returns null are skipped, so only entries that find returns are
          // collected.
          Entry entry = registry.find(key);
          if (entry != null) {
            collection3.add(entry);
          }
        }
        var collection2 = new ArrayList<Entry>();
        for (Entry element : collection3) {
          // Drops entries whose key equals addressTarget's key; when addressTarget is null the
          // comparison is against null, which keeps every entry under a standard equals.
          if (!element.key.equals(addressTarget != null ? addressTarget.key : null)) {
            collection2.add(element);
          }
        }
        EntryListener subscriber = guard.listener;
        Iterator<Entry> iterator2 = collection2.iterator();
        while (iterator2.hasNext()) {
          // The listener is called once per remaining entry, in the order the keys were iterated.
          subscriber.onEntry(iterator2.next());
        }
        // The worker is woken only after every entry has been delivered to the listener.
        WorkerPool pool = guard.pool;
        ((Worker) pool.worker).wake();
      }
    }
  }
}
