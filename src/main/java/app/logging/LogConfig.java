/*
 * A single volatile level read by the logging checks, so a change made on any thread is seen by
 * the next check.
 */
package app.logging;

import app.tasks.LogLevel;

/**
 * The one level setting: a message passes when level.compareTo(its level) <= 0.
 */
public final class LogConfig {
    public static volatile LogLevel level = LogLevel.INFO;

    private LogConfig() {}

    public static LogLevel getLogLevel() {
        return level;
    }
}
