/*
 * Holds mutable billing-connection state that other code reads and writes directly, and runs the
 * injected actions. onConnected runs the connected Runnable. scheduleReconnect posts connect
 * through the Handler after a delay. deliverError forwards errors to the listener. reconnecting is
 * cleared only inside the posted task, immediately before connect runs.
 */
package purchase;

import android.os.Handler;

import core.ErrorReporter;
import core.PurchasesError;
import events.BillingEvents;
import playbilling.ResultCache;
import service.ServiceLock;

/**
 * The billing connection's state: the lock waiters hold until it connects, the reconnect back-off,
 * and where connection, reconnect and error news go.
 */
public final class PurchaseUpdate {
    public ServiceLock serviceLock;
    /**
     * Starting back-off of one second; it is public and not final, so other code can change it
     * between attempts.
     */
    public long reconnectDelayMs = 1000L;
    public ErrorReporter errorReporter;
    public ResultCache cache;
    public boolean reconnecting;

    private final Handler handler;
    private final Runnable connect;
    private final Runnable connected;
    private final BillingEvents errorListener;

    /** connect starts a connection attempt; connected runs once one succeeds. */
    public PurchaseUpdate(Handler handler, Runnable connect, Runnable connected, BillingEvents errorListener) {
        this.handler = handler;
        this.connect = connect;
        this.connected = connected;
        this.errorListener = errorListener;
    }

    public void onConnected() {
        connected.run();
    }

    /** After the delay, clears the reconnecting flag and tries to connect again. */
    public void scheduleReconnect(long delayMs) {
        // The task runs on the Handler's thread, so the flag change and the connect attempt happen
        // there, not on the caller's thread.
        handler.postDelayed(() -> {
            reconnecting = false;
            connect.run();
        }, delayMs);
    }

    public void deliverError(PurchasesError error) {
        errorListener.invoke(error);
    }
}
