/*
 * Exercises TaskRunnable, where each constructor sets up one kind of task. The tasks are:
 * completing a connection request's callback at most once behind an AtomicBoolean guard;
 * decorating an event and sending it through a transport backend; forwarding a call to a host's
 * attached channel; collecting items into a map; and delivering registry entries to a listener
 * before waking a worker. setUp swaps the global Logger for one that records every message and
 * attaches a java.util.logging handler to the EventScheduler logger. tearDown undoes both, so each
 * test sees only its own output.
 */
package app.tasks;

import static org.junit.Assert.*;

import app.logging.LogManager;
import backends.Backend;
import billing.ConnectionRequest;
import bridge.ChannelHost;
import channels.PlatformChannel;
import common.ScheduleCallback;
import events.Event;
import events.TransportTarget;
import execution.SerialExecutor;
import items.Item;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import pools.WorkerPool;
import scheduling.EventScheduler;
import support.DecoratingBackend;
import sync.EntrySource;
import sync.EntryTarget;
import workers.Worker;

public class TaskRunnableTest {
  /**
   * Start and end of the message logged when a request's callback has already been completed.
   */
  static final String DONE = "[google][error] Connection request ";
  static final String AGAIN = ", but its callback was already completed; not completing it again.";

  final List<String> logged = new ArrayList<>();
  final List<Object> completed = new ArrayList<>();
  final List<String> warnings = new ArrayList<>();
  /**
   * Captures messages from the EventScheduler's java.util.logging logger.
   */
  final Handler julHandler = new Handler() {
    @Override public void publish(LogRecord r) { warnings.add(r.getMessage()); }
    @Override public void flush() {}
    @Override public void close() {}
  };
  Logger saved;

  @Before public void setUp() {
    saved = LogManager.getLogger();
    LogManager.setLogger(new Logger() {
      @Override public void verbose(String tag, String msg) { logged.add(msg); }
      @Override public void debug(String tag, String msg) { logged.add(msg); }
      @Override public void info(String tag, String msg) { logged.add(msg); }
      @Override public void warn(String tag, String msg) { logged.add(msg); }
      @Override public void error(String msg, Throwable t) { logged.add(msg); }
    });
    EventScheduler.LOGGER.addHandler(julHandler);
  }

  @After public void tearDown() {
    LogManager.setLogger(saved);
    EventScheduler.LOGGER.removeHandler(julHandler);
  }

  void connect(ConnectionRequest request, AtomicBoolean guard) {
    // Builds the connection task and runs it at once on the test thread, recording each
    // completion.
    new TaskRunnable(request, guard, (support.CompletionCallback) completed::add, 0).run();
  }

  @Test public void connectionRequestCompletesCallbackOnce() {
    AtomicBoolean guard = new AtomicBoolean();
    connect(() -> {}, guard);
    connect(() -> {}, guard);
    // The first run completes the callback with false; the second finds the guard already set and
    // only logs.
    assertEquals(List.of(Boolean.FALSE), completed);
    assertEquals(List.of(DONE + "finished" + AGAIN), logged);
  }

  @Test public void connectionRequestFailures() {
    ConnectionRequest invalid = () -> { throw new IllegalArgumentException("bad sku"); };
    ConnectionRequest broken = () -> { throw new IllegalStateException("down"); };
    connect(invalid, new AtomicBoolean());
    assertEquals(List.of(Boolean.FALSE), completed);
    connect(invalid, new AtomicBoolean(true));
    // An IllegalArgumentException is logged as rejected arguments and completes with false; with
    // the guard already set it is logged again, followed by the already-completed notice.
    assertEquals(List.of(DONE + "rejected its arguments: bad sku", DONE + "rejected its arguments: bad sku",
        DONE + "failed with an invalid argument" + AGAIN), logged);
    logged.clear();
    // Any other exception propagates out of run either way: an unclaimed guard first completes
    // with false, while a claimed one logs the notice, and completed still holds the false from
    // the invalid case.
    for (boolean claimed : new boolean[] {false, true}) {
      try {
        connect(broken, new AtomicBoolean(claimed));
        fail();
      } catch (IllegalStateException expected) {
        assertEquals("down", expected.getMessage());
      }
    }
    assertEquals(List.of(Boolean.FALSE, Boolean.FALSE), completed);
    assertEquals(List.of(DONE + "threw" + AGAIN), logged);
  }

  /**
   * Throws when an event has no payload, otherwise tags it with backend main, and records every
   * sent event.
   */
  static class TaggingBackend implements DecoratingBackend {
    final List<Event> sent = new ArrayList<>();
    @Override public Event decorate(Event event) {
      if (event.payload == null) throw new IllegalStateException("no payload");
      return new Event(event.payload, Map.of("backend", "main"));
    }
    @Override public void send(Event event) { sent.add(event); }
  }

  void schedule(TaggingBackend backend, ArrayDeque<Runnable> queued, String name, Event event) {
    // The SerialExecutor hands its runnables to queued, so sending waits until the test runs them.
    EventScheduler scheduler = new EventScheduler(Map.of("main", backend), new SerialExecutor(queued::add));
    new TaskRunnable(scheduler, new TransportTarget(name), (ScheduleCallback) completed::add, event).run();
  }

  @Test public void scheduleDecoratesAndSendsOnExecutor() {
    TaggingBackend backend = new TaggingBackend();
    ArrayDeque<Runnable> queued = new ArrayDeque<>();
    schedule(backend, queued, "main", new Event("click", Map.of()));
    // The callback gets null as soon as the event is scheduled, before the backend sends anything.
    assertEquals(Collections.singletonList(null), completed);
    assertTrue(backend.sent.isEmpty());
    queued.poll().run();
    assertEquals("click", backend.sent.get(0).payload);
    assertEquals(Map.of("backend", "main"), backend.sent.get(0).metadata);
  }

  @Test public void scheduleFailuresReachCallback() {
    TaggingBackend backend = new TaggingBackend();
    ArrayDeque<Runnable> queued = new ArrayDeque<>();
    schedule(backend, queued, "other", new Event("click", Map.of()));
    schedule(backend, queued, "main", new Event(null, Map.of()));
    // An unregistered backend name and a decorate failure both reach the callback as exceptions
    // and the logger as warnings, and nothing is queued.
    assertTrue(queued.isEmpty());
    assertTrue(completed.get(0) instanceof IllegalArgumentException);
    assertEquals("Transport backend 'other' is not registered", ((Exception) completed.get(0)).getMessage());
    assertEquals("no payload", ((Exception) completed.get(1)).getMessage());
    assertEquals(List.of("Transport backend 'other' is not registered", "Error scheduling event no payload"), warnings);
  }

  @Test public void channelEventReachesAttachedChannelOnly() {
    ChannelHost host = new ChannelHost();
    new TaskRunnable(host, "onPurchase", "args", 2).run();
    host.channel = new PlatformChannel((method, args) -> completed.add(method + ":" + args));
    // The first run has no channel and delivers nothing; after one is attached the method and args
    // reach it.
    new TaskRunnable(host, "onPurchase", "args", 2).run();
    assertEquals(List.of("onPurchase:args"), completed);
  }

  @Test public void itemsMapToTheirValues() {
    LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
    List<Item> items = List.of(new Item(new Item.Descriptor("a"), List.of(1, 2)),
        new Item(new Item.Descriptor("b"), List.of(3)));
    // Each item's descriptor name becomes the key for its values in insertion order, and the
    // handler receives that same map.
    new TaskRunnable(map, items, (ResultHandler) completed::add, 3).run();
    assertEquals(List.of("a", "b"), new ArrayList<>(map.keySet()));
    assertEquals(List.of(List.of(1, 2), List.of(3)), new ArrayList<>(map.values()));
    assertSame(map, completed.get(0));
  }

  @Test public void entriesExceptOwnReachListenerThenWorkerWakes() {
    EntryRegistry registry = new EntryRegistry();
    for (String key : List.of("a", "b", "c")) registry.entries.put(key, new Entry(key));
    registry.entries.put("gone", null);
    Worker worker = new Worker();
    EntryTarget target = new EntryTarget(e -> completed.add(e.key), new WorkerPool(worker));
    // The entry equal to the given b is skipped, as is the null under gone, and the worker gains
    // one permit; with null given, nothing is skipped.
    new TaskRunnable(new EntrySource(registry), target, new Entry("b"), 4).run();
    assertEquals(List.of("a", "c"), completed);
    assertEquals(1, worker.permits.availablePermits());
    completed.clear();
    new TaskRunnable(new EntrySource(registry), target, null, 4).run();
    assertEquals(List.of("a", "b", "c"), completed);
  }
}
