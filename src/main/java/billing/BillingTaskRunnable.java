/*
 * Runs one of many small deferred actions, chosen by an integer kind, against a target object and
 * a payload captured when the runnable was built. Most kinds cast the two fields and pass the
 * payload on to a callback, listener, collector or framework method. The runnable holds no other
 * state and can be posted to any executor or handler. Kind 19 differs: it reads a billing
 * connection result and either delivers an error, completes the connection with a feature
 * diagnostic, or logs and schedules a retry with a growing delay. Kind values with no case of
 * their own fall through to a font callback.
 */
package billing;

import core.PurchasesError;
import core.ErrorCode;
import core.ErrorReporter;
import core.LogSink;
import app.tasks.LogLevel;
import core.LogMessage;
import core.ResultCallback;

import common.ClientInfo;
import common.ErrorRunnable;
import app.logging.LogConfig;
import app.products.ProductSource;
import common.ProductSourceLog;
import app.logging.ErrorSourceMapping;

import app.text.LogFormat;

import app.billing.proxy.BillingLogger;

import listeners.ListenerHolder;
import listeners.ListenerRunnable;
import listeners.ResultListener;

import playbilling.BillingResult;
import playbilling.ResultCache;

import purchase.ConnectionLogMessage;
import purchase.PurchaseUpdate;

import service.ServiceLock;

import prefetch.PrefetchHelper;

import commands.CommandResult;

import amazon.ProductDataHandler;
import amazon.ProductDataRequest;
import amazon.UserDataHandler;
import amazon.UserDataRequest;

import credentials.CredentialCallback;
import credentials.CredentialResult;

import results.Failure;

import cancellations.CancellationFreedSignal;

import errors.OperationError;
import errors.RequestError;

import operations.PendingOperation;

import flows.Collector;

import signals.Signal;

import events.BillingEvents;

import text.BillingResultText;

import diagnostics.ErrorType;

import kotlin.Pair;

import app.collections.MapUtils;

import metadata.MetadataMaps;

import messages.StaticLogMessage;

import keys.ApplicationKey;
import keys.PrimaryFlagKey;
import keys.SecondaryFlagKey;

import fonts.FontCallback;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.amazon.device.iap.model.RequestId;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.util.Arrays;
import java.util.Objects;

/**
 * run reads only these three fields, so the action is fixed when the object is built. The casts in
 * run are not checked until it executes, so a target or payload of the wrong type for its kind
 * fails with a ClassCastException only at that point.
 */
public final class BillingTaskRunnable implements Runnable {
    /**
     * Selects the branch in run. Values 0 through 21 have their own cases; every other value,
     * negative ones included, takes the default font branch.
     */
    public final int kind;
    /**
     * The object acted on. Its expected type depends on kind, for example a ViewGroup for 17 or a
     * BillingResult for 19.
     */
    public final Object target;
    /**
     * The value passed to or used with the target. For kind 19 this is the PurchaseUpdate whose
     * connection state changes, while target holds the result being read.
     */
    public final Object payload;

    /**
     * Stores the three values without checks. If kind does not match the runtime types, the
     * mismatch appears only when run executes, as a ClassCastException or a NullPointerException
     * on dereference.
     */
    public BillingTaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Every case returns right after its action, so no case falls into the next one.
        switch (kind) {
            case 0: {
                // Kind 0 goes one level in. The holder's own target field is cast to a
                // ResultCallbackHolder again, and that inner object receives the payload; the
                // outer holder never dispatches anything itself.
                ResultCallbackHolder holder = (ResultCallbackHolder) this.target;
                Object value = this.payload;
                ((ResultCallbackHolder) holder.target).dispatch(value);
                return;
            }
            case 1: {
                Object task = this.target;
                // Kinds 1 and 2 send a failure through static helpers on the credential provider
                // instead of calling the callback directly. Kind 1 passes a raw Exception and kind
                // 2 passes a Failure value.
                Exception exception = (Exception) this.payload;
                CredentialProviderPlayServicesImpl.reportException((CredentialCallback) task, exception);
                return;
            }
            case 2: {
                Object task = this.target;
                Failure result = (Failure) this.payload;
                CredentialProviderPlayServicesImpl.reportFailure((CredentialCallback) task, result);
                return;
            }
            case 3: {
                // The target is cast to the transport scheduler's JobService subclass, so a plain
                // JobService of another class fails the cast even though only the base method is
                // called.
                JobService jobService = (JobInfoSchedulerService) this.target;
                JobParameters parameters = (JobParameters) this.payload;
                // Passing false to jobFinished tells the job scheduler that the work is done and
                // should not be rescheduled.
                jobService.jobFinished(parameters, false);
                return;
            }
            case 4: {
                Object task = this.target;
                Object value = this.payload;
                ((CredentialCallback) task).onError(value);
                return;
            }
            case 5: {
                Object task = this.target;
                CredentialResult value = (CredentialResult) this.payload;
                ((CredentialCallback) task).onResult(value);
                return;
            }
            case 6: {
                // Kinds 6 to 8 reach the callback through the signal's callback accessor. Kind 8
                // unwraps the Failure and passes only its exception field, so nothing else the
                // Failure carries reaches the callback.
                CancellationFreedSignal cancellationFreed = (CancellationFreedSignal) this.target;
                RequestError exception = (RequestError) this.payload;
                cancellationFreed.callback().onError(exception);
                return;
            }
            case 7: {
                CancellationFreedSignal cancellationFreed = (CancellationFreedSignal) this.target;
                CredentialResult value = (CredentialResult) this.payload;
                cancellationFreed.callback().onResult(value);
                return;
            }
            case 8: {
                CancellationFreedSignal cancellationFreed = (CancellationFreedSignal) this.target;
                Failure value = (Failure) this.payload;
                cancellationFreed.callback().onError(value.exception);
                return;
            }
            case 9: {
                // The payload must be a Signal, or the cast throws before emit is called.
                Object collector = this.target;
                Object value = this.payload;
                ((Collector) collector).emit((Signal) value);
                return;
            }
            case 10: {
                ProductDataHandler task = (ProductDataHandler) this.target;
                RequestId requestId = (RequestId) this.payload;
                ProductDataRequest request;
                // Removing the request while holding the handler's monitor means that, if every
                // other access to the map uses the same lock, only one caller gets a non-null
                // request for this id. If the real response already removed it, remove returns
                // null and no timeout error is raised.
                synchronized (task) {
                    request = (ProductDataRequest) task.pendingRequests.remove(requestId);
                }
                if (request != null) {
                    // Arrays.copyOf here only builds the one-element argument array for format, so
                    // %s is replaced by the string form of the requested SKU collection.
                    PurchasesError error = new PurchasesError(ErrorCode.UnknownError, String.format("Timeout error trying to get Amazon product data for SKUs: %s. Please check that the SKUs are correct.", Arrays.copyOf(new Object[]{request.skus.toString()}, 1)));
                    // The error goes to the request's own onError, so the code that issued this
                    // request learns of the timeout through the same path a normal failure would
                    // use.
                    request.onError.invoke(error);
                }
                return;
            }
            case 11: {
                UserDataHandler task = (UserDataHandler) this.target;
                RequestId requestId = (RequestId) this.payload;
                UserDataRequest request;
                // Same claim-then-fail pattern as kind 10, but for a user data request; this
                // message names no identifiers.
                synchronized (task) {
                    request = (UserDataRequest) task.pendingRequests.remove(requestId);
                }
                if (request != null) {
                    PurchasesError error = new PurchasesError(ErrorCode.UnknownError, "Timeout error trying to get Amazon user data.");
                    ((BillingEvents) request.onError).invoke(error);
                }
                return;
            }
            case 12: {
                PendingOperation operation = (PendingOperation) this.target;
                RequestError exception = (RequestError) this.payload;
                // Kinds 12 to 15 mirror 6 to 8 for a PendingOperation. Kinds 12 and 15 pass their
                // error object unchanged, 13 passes the exception taken from a Failure, and 14
                // passes a result.
                operation.callback().onError(exception);
                return;
            }
            case 13: {
                PendingOperation operation = (PendingOperation) this.target;
                Failure value = (Failure) this.payload;
                operation.callback().onError(value.exception);
                return;
            }
            case 14: {
                PendingOperation operation = (PendingOperation) this.target;
                CredentialResult value = (CredentialResult) this.payload;
                operation.callback().onResult(value);
                return;
            }
            case 15: {
                PendingOperation operation = (PendingOperation) this.target;
                OperationError exception = (OperationError) this.payload;
                operation.callback().onError(exception);
                return;
            }
            case 16: {
                Runnable command = (Runnable) this.target;
                CommandResult result = (CommandResult) this.payload;
                // Any Throwable from the command, including Errors, is caught here, so it never
                // propagates out of this runnable into the thread that runs it.
                try {
                    command.run();
                } catch (Throwable throwable) {
                    // Logging happens before the handler is checked, so every failure is logged
                    // exactly once here whether or not a handler exists.
                    ProductSourceLog.sink.error("Exception running command: " + throwable, null);
                    // With no handler on the result, the failure is only logged. Otherwise an
                    // ErrorRunnable carrying the throwable is posted and runs later on that
                    // handler's thread.
                    Handler handler = (Handler) result.handler;
                    if (handler != null) {
                        handler.post(new ErrorRunnable(throwable, 0));
                    }
                }
                return;
            }
            case 17: {
                ViewGroup container = (ViewGroup) this.target;
                // endViewTransition ends a transition started earlier for this child, letting the
                // container finish removing a view it had kept drawing while the view disappeared.
                container.endViewTransition((android.view.View) this.payload);
                return;
            }
            case 18: {
                ListenerHolder holder = (ListenerHolder) this.target;
                ResultListener listener = (ResultListener) this.payload;
                // The listener is not called here. A ListenerRunnable wrapping the listener and
                // the holder is given to the holder's executor, so the call happens on whatever
                // thread that executor uses.
                holder.executor.execute(new ListenerRunnable(listener, holder));
                return;
            }
            case 19: {
                // Handles the outcome of a billing service connection attempt
                BillingResult billingResult = (BillingResult) this.target;
                PurchaseUpdate update = (PurchaseUpdate) this.payload;

                // The branches below sort response codes into five outcomes. Code 0 completes the
                // connection. Codes -2 and 3 deliver a billing-unavailable error. Codes 4, 7 and 8
                // log a warning and stop. Codes 6, 12, -1, 1 and 2 log a warning, then retry or
                // note that a retry is pending. Any other code returns with nothing done.
                int responseCode = billingResult.responseCode;
                // Codes that break out of this block log a warning and schedule a reconnect
                warning: {
                    // Code 6 skips this whole block and lands on the retry path after the label,
                    // the same place that 12, -1, 1 and 2 reach by breaking out explicitly.
                    if (responseCode != 6) {
                        // Codes 7 and 8 skip the inner switch and go straight to the warning log
                        // below, then return without reconnecting.
                        if (responseCode != 7 && responseCode != 8) {
                            if (responseCode == 12) {
                                break warning;
                            }
                            switch (responseCode) {
                                case -2:
                                case 3: {
                                    // The described result is embedded in whichever of the two
                                    // messages below is chosen.
                                    String outcome = BillingResultText.describe(billingResult);
                                    PurchasesError purchasesError;
                                    // The debug message is compared by exact text. Only this one
                                    // message gets the longer hint and a fixed store-problem code;
                                    // any other message lets PrefetchHelper derive the error from
                                    // the response code.
                                    if (Objects.equals(billingResult.debugMessage, "Google Play In-app Billing API version is less than 3")) {
                                        String formatted = String.format("Billing is not available in this device. Make sure there's an account configured in Play Store. Reopen the Play Store or clean its caches if this keeps happening. Original error message: %s", Arrays.copyOf(new Object[]{outcome}, 1));
                                        purchasesError = new PurchasesError(ErrorCode.StoreProblemError, formatted);
                                        ProductSourceLog.logError(purchasesError);
                                    } else {
                                        String formatted = String.format("Billing is not available in this device. %s", Arrays.copyOf(new Object[]{outcome}, 1));
                                        purchasesError = PrefetchHelper.errorFor(formatted, billingResult.responseCode);
                                        ProductSourceLog.logError(purchasesError);
                                    }
                                    // The error is logged before it is delivered, and the
                                    // connection handling ends here with no reconnect scheduled.
                                    update.deliverError(purchasesError);
                                    return;
                                }
                                case -1:
                                case 1:
                                case 2:
                                    break warning;
                                case 0: {
                                    // Success path: log the connection, release any waiting lock,
                                    // notify the update, reset the backoff, then optionally check
                                    // one feature and report the result.
                                    ProductSource source = ProductSource.DEBUG;
                                    ConnectionLogMessage message = new ConnectionLogMessage(source, update, 1);
                                    // ErrorSourceMapping.CASES turns the source's ordinal into a
                                    // case number that picks a log level; the same switch shape
                                    // recurs for every log line below. Debug, info and warn cases
                                    // write only when LogConfig.level compares at or below that
                                    // level, while error cases always write. message.invoke() runs
                                    // only when a line is actually written, so the text is never
                                    // built for a filtered-out message.
                                    switch (ErrorSourceMapping.CASES[source.ordinal()]) {
                                        case 1: {
                                            LogLevel level = LogLevel.DEBUG;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 2:
                                            ProductSourceLog.sink.error((String) message.invoke(), null);
                                            break;
                                        case 3: {
                                            LogLevel level = LogLevel.WARN;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 4: {
                                            LogLevel level = LogLevel.INFO;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 5: {
                                            LogLevel level = LogLevel.DEBUG;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 6:
                                            ProductSourceLog.sink.error((String) message.invoke(), null);
                                            break;
                                        case 7: {
                                            LogLevel level = LogLevel.INFO;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 8: {
                                            LogLevel level = LogLevel.DEBUG;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 9: {
                                            LogLevel level = LogLevel.DEBUG;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 10: {
                                            LogLevel level = LogLevel.WARN;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 11: {
                                            LogLevel level = LogLevel.WARN;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 12:
                                            ProductSourceLog.sink.error((String) message.invoke(), null);
                                            break;
                                        case 13: {
                                            LogLevel level = LogLevel.WARN;
                                            LogSink sink = ProductSourceLog.sink;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                            }
                                            break;
                                        }
                                        case 14:
                                            ProductSourceLog.sink.error((String) message.invoke(), null);
                                            break;
                                        // Any other case number logs nothing, and the success
                                        // handling carries on.
                                        default:
                                            break;
                                    }
                                    ServiceLock serviceLock;
                                    // The lock reference is read under the update's monitor and
                                    // released outside it, so release never runs while that
                                    // monitor is held.
                                    synchronized (update) {
                                        serviceLock = update.serviceLock;
                                    }
                                    if (serviceLock != null) {
                                        serviceLock.release();
                                    }
                                    // onConnected runs after the lock is released and before the
                                    // delay is reset.
                                    update.onConnected();
                                    // A successful connection resets the reconnect delay to 1000
                                    // ms, so the next run of failures starts doubling again from
                                    // one second.
                                    update.reconnectDelayMs = 1000L;

                                    ErrorReporter reporter1 = update.errorReporter;
                                    // Without an error reporter the feature check is skipped and
                                    // the success case ends here.
                                    if (reporter1 == null) {
                                        return;
                                    }

                                    String propertyName = "fff";
                                    BillingResult resultHolder = null;
                                    ResultCache cache = update.cache;
                                    // With no cache the holder stays null and nothing is reported.
                                    if (cache != null) {
                                        resultHolder = cache.isFeatureSupported(propertyName);
                                    }
                                    if (resultHolder != null) {
                                        int responseCode1 = resultHolder.responseCode;
                                        // Only code -2 from the feature check is reported; any
                                        // other code, success included, ends the case without a
                                        // report.
                                        if (responseCode1 == -2) {
                                            String debugMessage = resultHolder.debugMessage;
                                            ErrorType type = ErrorType.PRODUCT_DETAILS_NOT_SUPPORTED;
                                            // The reporter's clientInfo is cast to ClientInfo, and
                                            // the two version fields are read only on this path.
                                            ClientInfo clientInfo = (ClientInfo) reporter1.clientInfo;

                                            String playStoreValue = clientInfo.playStoreVersion;
                                            // Missing version strings become empty strings, so the
                                            // map always holds string values for these two keys.
                                            // The debug message gets no such replacement.
                                            if (playStoreValue == null) playStoreValue = "";
                                            String playServicesValue = clientInfo.playServicesVersion;
                                            if (playServicesValue == null) playServicesValue = "";

                                            // Example: a feature check returning -2 with debug
                                            // message m yields four entries, namely the two
                                            // versions (or empty strings), the Integer -2 and m.
                                            Pair[] pairs = new Pair[4];
                                            pairs[0] = new Pair("play_store_version", playStoreValue);
                                            pairs[1] = new Pair("play_services_version", playServicesValue);
                                            pairs[2] = new Pair("billing_response_code", Integer.valueOf(responseCode1));
                                            pairs[3] = new Pair("billing_debug_message", debugMessage);

                                            // This report is the last step of the success path;
                                            // nothing runs after it.
                                            reporter1.report(type, MapUtils.mapOf(pairs));
                                            return;
                                        }
                                    }
                                    return;
                                }
                                // Code 4 leaves only the switch, not the labeled block, so it
                                // reaches the warning log just below and returns without
                                // reconnecting.
                                case 4:
                                    break;
                                // Codes not named anywhere in this block return without logging or
                                // reconnecting.
                                default:
                                    return;
                            }
                        }

                        // Reached by codes 4, 7 and 8. Every branch of the switch below returns,
                        // so these codes never reach the retry logic after the label.
                        ProductSource source = ProductSource.GOOGLE_WARNING;
                        // The two LogMessage constructions in this case differ only in their last
                        // argument, 3 here and 2 on the retry path.
                        LogMessage message = new LogMessage(source, billingResult, 3);
                        switch (ErrorSourceMapping.CASES[source.ordinal()]) {
                            case 1: {
                                LogLevel level = LogLevel.DEBUG;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 2:
                                ProductSourceLog.sink.error((String) message.invoke(), null);
                                return;
                            case 3: {
                                LogLevel level = LogLevel.WARN;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 4: {
                                LogLevel level = LogLevel.INFO;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 5: {
                                LogLevel level = LogLevel.DEBUG;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 6:
                                ProductSourceLog.sink.error((String) message.invoke(), null);
                                return;
                            case 7: {
                                LogLevel level = LogLevel.INFO;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 8: {
                                LogLevel level = LogLevel.DEBUG;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 9: {
                                LogLevel level = LogLevel.DEBUG;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 10: {
                                LogLevel level = LogLevel.WARN;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 11: {
                                LogLevel level = LogLevel.WARN;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 12:
                                ProductSourceLog.sink.error((String) message.invoke(), null);
                                return;
                            case 13: {
                                LogLevel level = LogLevel.WARN;
                                LogSink sink = ProductSourceLog.sink;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                                }
                                return;
                            }
                            case 14:
                                ProductSourceLog.sink.error((String) message.invoke(), null);
                                return;
                            // As in the other log switches, an unmatched case number logs nothing,
                            // and here the method still returns.
                            default:
                                return;
                        }
                    }
                }

                // Retry path, reached by codes 6, 12, -1, 1 and 2 after leaving the labeled block.
                // It logs the result first, then either notes that a retry is already pending or
                // schedules one.
                ProductSource warningSource = ProductSource.GOOGLE_WARNING;
                LogMessage warningMsg = new LogMessage(warningSource, billingResult, 2);
                // These cases break instead of returning, so control always continues to the
                // reconnecting check whether or not a line was written.
                switch (ErrorSourceMapping.CASES[warningSource.ordinal()]) {
                    case 1: {
                        LogLevel level = LogLevel.DEBUG;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 2:
                        ProductSourceLog.sink.error((String) warningMsg.invoke(), null);
                        break;
                    case 3: {
                        LogLevel level = LogLevel.WARN;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 4: {
                        LogLevel level = LogLevel.INFO;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 5: {
                        LogLevel level = LogLevel.DEBUG;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 6:
                        ProductSourceLog.sink.error((String) warningMsg.invoke(), null);
                        break;
                    case 7: {
                        LogLevel level = LogLevel.INFO;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 8: {
                        LogLevel level = LogLevel.DEBUG;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 9: {
                        LogLevel level = LogLevel.DEBUG;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 10: {
                        LogLevel level = LogLevel.WARN;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 11: {
                        LogLevel level = LogLevel.WARN;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 12:
                        ProductSourceLog.sink.error((String) warningMsg.invoke(), null);
                        break;
                    case 13: {
                        LogLevel level = LogLevel.WARN;
                        LogSink sink = ProductSourceLog.sink;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) warningMsg.invoke());
                        }
                        break;
                    }
                    case 14:
                        ProductSourceLog.sink.error((String) warningMsg.invoke(), null);
                        break;
                    default:
                        break;
                }

                // The reconnecting flag stops retries from stacking. While it is set, a further
                // failure only logs a message and returns, leaving the existing schedule and delay
                // untouched.
                if (update.reconnecting) {
                    ProductSource stateSource = ProductSource.WARNING;
                    StaticLogMessage stateMessage = new StaticLogMessage(stateSource, 22);
                    // Each case here returns, so the task ends after at most one log line.
                    switch (ErrorSourceMapping.CASES[stateSource.ordinal()]) {
                        case 1: {
                            LogLevel level = LogLevel.DEBUG;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 2:
                            ProductSourceLog.sink.error((String) stateMessage.invoke(), null);
                            return;
                        case 3: {
                            LogLevel level = LogLevel.WARN;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 4: {
                            LogLevel level = LogLevel.INFO;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 5: {
                            LogLevel level = LogLevel.DEBUG;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 6:
                            ProductSourceLog.sink.error((String) stateMessage.invoke(), null);
                            return;
                        case 7: {
                            LogLevel level = LogLevel.INFO;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 8: {
                            LogLevel level = LogLevel.DEBUG;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 9: {
                            LogLevel level = LogLevel.DEBUG;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 10: {
                            LogLevel level = LogLevel.WARN;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 11: {
                            LogLevel level = LogLevel.WARN;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 12:
                            ProductSourceLog.sink.error((String) stateMessage.invoke(), null);
                            return;
                        case 13: {
                            LogLevel level = LogLevel.WARN;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            return;
                        }
                        case 14:
                            ProductSourceLog.sink.error((String) stateMessage.invoke(), null);
                            return;
                        default:
                            return;
                    }
                } else {
                    // This branch runs for a failure when no retry is pending. It logs with the
                    // update's own connection message, then marks the update as reconnecting and
                    // schedules the retry.
                    ProductSource stateSource = ProductSource.WARNING;
                    ConnectionLogMessage stateMessage = new ConnectionLogMessage(stateSource, update, 2);
                    // These cases break, so control reaches the flag and scheduling lines at every
                    // level, even when the level filter suppresses the log line.
                    switch (ErrorSourceMapping.CASES[stateSource.ordinal()]) {
                        case 1: {
                            LogLevel level = LogLevel.DEBUG;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 2:
                            ProductSourceLog.sink.error((String) stateMessage.invoke(), null);
                            break;
                        case 3: {
                            LogLevel level = LogLevel.WARN;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 4: {
                            LogLevel level = LogLevel.INFO;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 5: {
                            LogLevel level = LogLevel.DEBUG;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 6:
                            ProductSourceLog.sink.error((String) stateMessage.invoke(), null);
                            break;
                        case 7: {
                            LogLevel level = LogLevel.INFO;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 8: {
                            LogLevel level = LogLevel.DEBUG;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 9: {
                            LogLevel level = LogLevel.DEBUG;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 10: {
                            LogLevel level = LogLevel.WARN;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 11: {
                            LogLevel level = LogLevel.WARN;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 12:
                            ProductSourceLog.sink.error((String) stateMessage.invoke(), null);
                            break;
                        case 13: {
                            LogLevel level = LogLevel.WARN;
                            LogSink sink = ProductSourceLog.sink;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                sink.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) stateMessage.invoke());
                            }
                            break;
                        }
                        case 14:
                            ProductSourceLog.sink.error((String) stateMessage.invoke(), null);
                            break;
                        default:
                            break;
                    }
                    // The flag is set before scheduling, so a failure handled after this point
                    // takes the already-reconnecting branch instead of scheduling a second retry.
                    update.reconnecting = true;
                    // The retry uses the current delay and the doubling comes after it. When
                    // successive failures each reach this branch, starting from the 1000 ms set on
                    // success, the waits are 1000, 2000, 4000 ms and so on. After 512000 the next
                    // value, 1024000, is trimmed to 900000, and every later retry stays at 900000.
                    update.scheduleReconnect(update.reconnectDelayMs);
                    // Doubles the reconnect delay, capped at 15 minutes
                    update.reconnectDelayMs = Math.min(update.reconnectDelayMs * 2, 900000L);
                }
                return;
            }
            case 20: {
                Object task = this.target;
                PurchasesError error = (PurchasesError) this.payload;
                ((BillingEvents) task).invoke(error);
                return;
            }
            case 21: {
                Application application = (Application) this.target;
                // Kind 21, which the second constructor produces, builds the map from the
                // installation id that BillingLogger.getInstallationId returns for this
                // application. MetadataMaps.from converts that plain map before the callback
                // receives it.
                ResultCallback callback = (ResultCallback) this.payload;
                // The callback gets a metadata map with three entries: the advertising ID or null
                // and two flags that are always "true".
                callback.onReceived(MetadataMaps.from(
                        MapUtils.mapOf(
                                new Pair(ApplicationKey.INSTANCE.key, BillingLogger.getInstallationId(application)),
                                new Pair(PrimaryFlagKey.INSTANCE.key, "true"),
                                new Pair(SecondaryFlagKey.INSTANCE.key, "true")
                        )));
                return;
            }
            default: {
                // Every kind not matched above lands here, so a wrong kind value shows up as a
                // ClassCastException on the font callback cast instead of being ignored.
                Object typeface = this.target;
                Object result = this.payload;
                ((FontCallback) typeface).onTypeface((Typeface) result);
                return;
            }
        }
    }

    /**
     * Builds a kind 21 task that, when run, gives the callback a metadata map for the application.
     */
    public BillingTaskRunnable(BillingLogger logger, Application application, ResultCallback callback) {
        this.kind = 21;
        this.target = application;
        this.payload = callback;
    }
}
