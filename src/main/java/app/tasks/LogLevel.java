/*
 * Ordered from VERBOSE to ERROR; compareTo follows this declaration order, so reordering changes
 * which messages pass.
 */
package app.tasks;

/**
 * The one log level. A message passes when the configured level compares at or below its level.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
