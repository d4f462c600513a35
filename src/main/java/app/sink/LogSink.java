/*
 * Receives each log message with its LogLevel.
 */
package app.sink;

import app.tasks.LogLevel;

public interface LogSink {
    void log(LogLevel level, String message);
}
