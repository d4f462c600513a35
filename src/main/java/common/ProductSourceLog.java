/*
 * Routes log calls to whatever logger LogManager holds at the moment of the call, and logs SDK
 * errors through that same route.
 */
package common;

import app.logging.LogManager;
import core.LogSink;
import core.PurchasesError;

public final class ProductSourceLog {
    /** Forwards each call to the current handler, so a replaced handler is used at once. */
    public static final LogSink sink = new LogSink() {
        @Override
        public void verbose(String tag, String msg) {
            LogManager.getLogger().verbose(tag, msg);
        }

        @Override
        public void debug(String tag, String msg) {
            LogManager.getLogger().debug(tag, msg);
        }

        @Override
        public void info(String tag, String msg) {
            LogManager.getLogger().info(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            LogManager.getLogger().warn(tag, msg);
        }

        @Override
        public void error(String msg, Throwable throwable) {
            LogManager.getLogger().error(msg, throwable);
        }
    };

    /**
     * Static holder only, never instantiated.
     */
    private ProductSourceLog() {}

    /** Errors are always logged, whatever the level. */
    public static void logError(PurchasesError error) {
        // The error's toString becomes the message, for example "PurchasesError(code=NetworkError,
        // message=timeout)", with no throwable attached.
        sink.error(error.toString(), null);
    }
}
