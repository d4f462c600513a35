/*
 * handler is a static final, so it keeps the sink ProductSourceLog held when this class was
 * initialized.
 */
package networking;

import common.ProductSourceLog;

import core.LogSink;
import core.PurchasesError;

/** The names the request steps log through; both forward to the one current handler. */
public final class Logger {
    public static final LogSink handler = ProductSourceLog.sink;

    private Logger() {}

    public static void logError(PurchasesError error) {
        ProductSourceLog.logError(error);
    }
}
