/*
 * Covers BillingTaskRunnable, which takes an integer kind, a target and a payload and, when run,
 * performs the action that kind selects. The actions include handing a value to a callback,
 * passing a credential result or its unwrapped error, finishing a job, emitting a signal, and
 * failing timed-out store requests. Others run a command, end a view transition, dispatch to a
 * listener's executor, or handle a billing service connection result. Tests run under Robolectric
 * so the main Looper, services and views can be inspected. setUp installs DefaultLogger at verbose
 * level, and the log text is read back through ShadowLog.
 */
package billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import amazon.ProductDataHandler;
import amazon.ProductDataRequest;
import amazon.UserDataHandler;
import amazon.UserDataRequest;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import app.logging.DefaultLogger;
import app.logging.LogConfig;
import app.logging.LogManager;
import app.tasks.LogLevel;
import cancellations.CancellationFreedSignal;
import com.amazon.device.iap.model.RequestId;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import commands.CommandResult;
import common.ClientInfo;
import core.ErrorCode;
import core.ErrorReporter;
import core.PurchasesError;
import core.ResultCallback;
import credentials.CredentialCallback;
import credentials.CredentialResult;
import diagnostics.ErrorType;
import errors.OperationError;
import errors.RequestError;
import events.BillingEvents;
import flows.Collector;
import fonts.FontCallback;
import listeners.ListenerHolder;
import listeners.ResultListener;
import operations.PendingOperation;
import playbilling.BillingResult;
import playbilling.ResultCache;
import purchase.PurchaseUpdate;
import results.Failure;
import service.ServiceLock;
import signals.Signal;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTaskRunnableTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final List<Object> got = new ArrayList<>();
    /**
     * Counters bumped by the callbacks that update() passes to each PurchaseUpdate.
     */
    private int connected;
    private int reconnects;

    @Before
    public void setUp() {
        LogManager.setLogger(new DefaultLogger());
        LogConfig.level = LogLevel.VERBOSE;
    }

    static void run(int kind, Object target, Object payload) {
        new BillingTaskRunnable(kind, target, payload).run();
    }

    /**
     * Joins every captured log as tag and message lines, so tests can search or count substrings
     * across all output so far.
     */
    static String logs() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) sb.append(item.tag).append(": ").append(item.msg).append('\n');
        return sb.toString();
    }

    private PurchaseUpdate update() {
        // Posts to the main looper; the first lambda counts reconnects, the second counts
        // connections, and errors are recorded as code and message.
        return new PurchaseUpdate(new Handler(Looper.getMainLooper()), () -> reconnects++, () -> connected++, e -> got.add(e.code + ": " + e.message));
    }

    @Test
    public void kind0HandsTheValueToTheHoldersCallback() {
        // The outer holder wraps a second holder, and the value still reaches the innermost
        // ResultCallback.
        run(0, new ResultCallbackHolder(new ResultCallbackHolder((ResultCallback) got::add)), "v");
        assertEquals(List.of("v"), got);
    }

    @Test
    public void credentialKindsPassTheResultOrTheUnwrappedError() {
        CredentialCallback callback = new CredentialCallback() {
            public void onError(Object error) {
                got.add(error);
            }

            public void onResult(CredentialResult result) {
                got.add(result);
            }
        };
        Exception e = new Exception();
        Failure failure = new Failure(e);
        RequestError request = new RequestError();
        OperationError operation = new OperationError();
        CredentialResult result = new CredentialResult();
        CancellationFreedSignal freed = new CancellationFreedSignal(callback);
        PendingOperation pending = new PendingOperation(callback);
        run(1, callback, e);
        run(2, callback, failure);
        run(4, callback, "x");
        run(5, callback, result);
        run(6, freed, request);
        run(7, freed, result);
        run(8, freed, failure);
        run(12, pending, request);
        run(13, pending, failure);
        run(14, pending, result);
        run(15, pending, operation);
        // Kinds 1 and 2 pass an exception directly or unwrapped from a Failure, and 4 and 5 pass
        // the payload as is. Kinds 6 to 8 route through the freed signal and 12 to 15 through the
        // pending operation to the same callback, each Failure arriving as its exception.
        assertEquals(Arrays.asList(e, e, "x", result, request, result, e, request, e, result, operation), got);
    }

    @Test
    public void kind3FinishesTheJobWithoutReschedule() {
        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        // Kind 3 marks the service's job finished without asking for a reschedule.
        run(3, service, null);
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void kind9EmitsTheSignal() {
        Signal signal = new Signal();
        // Kind 9 emits the payload into the collector target.
        run(9, (Collector) got::add, signal);
        assertEquals(List.of(signal), got);
    }

    @Test
    public void timedOutAmazonRequestsAreRemovedAndFailOnce() {
        BillingEvents onError = e -> got.add(e.code + ": " + e.message);
        ProductDataHandler products = new ProductDataHandler();
        UserDataHandler users = new UserDataHandler();
        RequestId id = new RequestId();
        products.pendingRequests.put(id, new ProductDataRequest(List.of("a", "b"), onError));
        users.pendingRequests.put(id, new UserDataRequest(onError));
        for (int i = 0; i < 2; i++) {
            // Kinds 10 and 11 are run twice each: the first run removes the timed-out request and
            // reports it, and the second finds nothing, so each error appears once.
            run(10, products, id);
            run(11, users, id);
        }
        assertTrue(products.pendingRequests.isEmpty() && users.pendingRequests.isEmpty());
        assertEquals(List.of("UnknownError: Timeout error trying to get Amazon product data for SKUs: [a, b]. Please check that the SKUs are correct.",
                "UnknownError: Timeout error trying to get Amazon user data."), got);
    }

    @Test
    public void kind16LogsACommandsThrowableAndPostsItToTheHandler() {
        // A command that returns normally just runs; one that throws is logged, and the throwable
        // is posted only when the CommandResult carries a handler.
        run(16, (Runnable) () -> got.add("ran"), new CommandResult(null));
        IllegalStateException boom = new IllegalStateException("boom");
        Runnable failing = () -> {
            throw boom;
        };
        run(16, failing, new CommandResult(null));
        // With no handler nothing was posted to the main looper.
        assertTrue(looper.isIdle());
        run(16, failing, new CommandResult(new Handler(Looper.getMainLooper())));
        assertEquals(List.of("ran"), got);
        assertEquals(2, logs().split("Exception running command: java.lang.IllegalStateException: boom", -1).length - 1);
        // The posted throwable surfaces, as the same instance, when the looper runs.
        assertSame(boom, assertThrows(IllegalStateException.class, looper::idle));
    }

    @Test
    public void kind17EndsThePayloadViewsTransition() {
        FrameLayout container = new FrameLayout(app);
        View child = new View(app);
        container.addView(child);
        // The transition keeps the removed child attached to its parent; kind 17 ends it, which
        // detaches the child.
        container.startViewTransition(child);
        container.removeView(child);
        assertSame(container, child.getParent());
        run(17, container, child);
        assertNull(child.getParent());
    }

    @Test
    public void kind18RunsTheListenerOnTheHoldersExecutor() {
        List<Runnable> queued = new ArrayList<>();
        ListenerHolder holder = new ListenerHolder(queued::add);
        // Kind 18 posts to the holder's executor instead of calling the listener, which then
        // receives the holder itself.
        run(18, holder, (ResultListener) got::add);
        assertTrue(got.isEmpty());
        queued.get(0).run();
        assertEquals(List.of(holder), got);
    }

    @Test
    public void code0ConnectsAndReportsUnsupportedProductDetails() {
        PurchaseUpdate update = update();
        update.serviceLock = new ServiceLock();
        // A delay other than 1000 lets the test see a successful connection reset it.
        update.reconnectDelayMs = 8000;
        update.errorReporter = new ErrorReporter(new ClientInfo(app)) {
            public void report(ErrorType type, Map details) {
                got.add(type + " " + details);
            }
        };
        update.cache = new ResultCache(Map.of("fff", new BillingResult(-2, "no details")));
        // Kind 19 with response code 0 releases one permit on the service lock, runs the connected
        // callback, resets the delay to 1000 and reports the cached -2 result with empty version
        // fields.
        run(19, new BillingResult(0, ""), update);
        assertEquals(1, update.serviceLock.availablePermits());
        assertEquals(1, connected);
        assertEquals(1000, update.reconnectDelayMs);
        assertEquals(List.of("PRODUCT_DETAILS_NOT_SUPPORTED {play_store_version=, play_services_version=, billing_response_code=-2, billing_debug_message=no details}"), got);
        assertTrue(logs().contains("[Purchases] - DEBUG: [debug] Billing service connected."));
        // A fresh update without lock, reporter or cache still connects.
        run(19, new BillingResult(0, ""), update());
        assertEquals(2, connected);
    }

    @Test
    public void failuresScheduleOneReconnectWithTheDelayDoublingToItsCap() {
        PurchaseUpdate update = update();
        long delay = 1000;
        int i = 0;
        // Codes -1, 1, 2, 6 and 12 are retried. Each pair of runs schedules one reconnect, the
        // second run only logs that one is already scheduled, and the reconnect fires exactly at
        // the delay. The delay doubles from 1000 ms: 1000, 2000, and so on to 512000, then
        // min(1024000, 900000) gives 900000 for the last two rounds.
        for (int code : new int[]{-1, 1, 2, 6, 12, -1, 1, 2, 6, 12, -1, 1}) {
            run(19, new BillingResult(code, "x"), update);
            run(19, new BillingResult(code, "x"), update);
            assertTrue(logs().contains("[Purchases] - WARN: [warning] Reconnecting to the billing service in " + delay + " ms."));
            // Idling one millisecond short of the delay leaves the count unchanged, and the final
            // millisecond fires the reconnect.
            looper.idleFor(Duration.ofMillis(delay - 1));
            assertEquals(i++, reconnects);
            looper.idleFor(Duration.ofMillis(1));
            assertEquals(i, reconnects);
            delay = Math.min(delay * 2, 900000);
        }
        assertEquals(900000, update.reconnectDelayMs);
        // Twelve already-scheduled warnings, one from the duplicate run in each round.
        assertEquals(12, logs().split("\\[warning\\] A billing service reconnect is already scheduled.", -1).length - 1);
        assertTrue(logs().contains("[Purchases] - WARN: [google][warning] Billing service connection failed: response code 12 (NETWORK_ERROR), debug message: x. Will retry."));
    }

    @Test
    public void otherCodesDeliverAnErrorOrOnlyLogAndNeverReconnect() {
        PurchaseUpdate update = update();
        run(19, new BillingResult(3, "Google Play In-app Billing API version is less than 3"), update);
        run(19, new BillingResult(-2, "nope"), update);
        run(19, new BillingResult(3, null), update);
        for (int code : new int[]{4, 7, 8, 5, 99}) run(19, new BillingResult(code, "x"), update);
        // Code 3 with the API-version debug message gets the longer StoreProblemError text and
        // code 3 with a null message the short one, -2 becomes an UnsupportedError, and codes 4,
        // 7, 8, 5 and 99 deliver no error.
        assertEquals(List.of("StoreProblemError: Billing is not available in this device. Make sure there's an account configured in Play Store."
                        + " Reopen the Play Store or clean its caches if this keeps happening. Original error message: response code 3 (BILLING_UNAVAILABLE), debug message: Google Play In-app Billing API version is less than 3",
                "UnsupportedError: Billing is not available in this device. response code -2 (FEATURE_NOT_SUPPORTED), debug message: nope",
                "StoreProblemError: Billing is not available in this device. response code 3 (BILLING_UNAVAILABLE), debug message: null"), got);
        String logs = logs();
        assertTrue(logs.contains("[Purchases]: PurchasesError(code=UnsupportedError, message=Billing is not available in this device. response code -2"));
        for (String code : new String[]{"4 (ITEM_UNAVAILABLE)", "7 (ITEM_ALREADY_OWNED)", "8 (ITEM_NOT_OWNED)"}) {
            // Codes 4, 7 and 8 log a no-retry warning, while 5 and 99 log nothing.
            assertTrue(logs.contains("[Purchases] - WARN: [google][warning] Billing service connection ended with response code " + code + ", debug message: x; not retrying."));
        }
        assertFalse(logs.contains("code 5 ") || logs.contains("code 99 "));
        // No code here schedules a reconnect, so nothing waits on the looper.
        assertFalse(update.reconnecting);
        assertTrue(looper.isIdle());
        LogConfig.level = LogLevel.ERROR;
        // At ERROR level the code 4 warning is not written.
        run(19, new BillingResult(4, "quiet"), update);
        assertFalse(logs().contains("quiet"));
    }

    @Test
    public void kinds20And21AndTheDefaultHandOnTheirPayload() {
        PurchasesError error = new PurchasesError(ErrorCode.NetworkError, "down");
        run(20, (BillingEvents) got::add, error);
        // A null kind hands the payload callback a map read from the Application target:
        // advertising_id null and both flags true here; kinds 20 and 22 pass the error and the
        // Typeface to their callbacks.
        new BillingTaskRunnable(null, app, got::add).run();
        run(22, (FontCallback) got::add, Typeface.DEFAULT);
        assertEquals("[" + error + ", {advertising_id=null, primary_flag=true, secondary_flag=true}, " + Typeface.DEFAULT + "]", got.toString());
    }
}
