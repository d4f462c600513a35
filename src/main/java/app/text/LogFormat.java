/*
 * Builds a log tag by appending the level name to a caller's StringBuilder; prefix only delegates
 * to appendLevel.
 */
package app.text;

import app.tasks.LogLevel;

public final class LogFormat {
    private LogFormat() {}

    /** Appends the level's name to the tag prefix. */
    public static String appendLevel(LogLevel level, StringBuilder sb) {
        // Changes sb itself, so "[Purchases] - " with WARN becomes "[Purchases] - WARN" in both
        // the builder and the result.
        sb.append(level.name());
        return sb.toString();
    }

    public static String prefix(LogLevel level, StringBuilder sb) {
        return appendLevel(level, sb);
    }
}
