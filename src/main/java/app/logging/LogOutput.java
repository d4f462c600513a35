/*
 * Volatile, so a replaced handler is used by the next message on any thread.
 */
package app.logging;

import app.tasks.Logger;

/**
 * Holds the current log handler; a host may replace it.
 */
public final class LogOutput {
    public static volatile Logger handler = new DefaultLogger();

    private LogOutput() {}
}
