/*
 * Static getter and setter over LogOutput.handler, so replacing the logger affects every later
 * message.
 */
package app.logging;

import app.tasks.Logger;

public final class LogManager {
    private LogManager() {}

    public static Logger getLogger() {
        return LogOutput.handler;
    }

    public static void setLogger(Logger logger) {
        LogOutput.handler = logger;
    }
}
