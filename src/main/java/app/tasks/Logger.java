/*
 * Log handler contract with four tagged levels plus error, which takes a message and a throwable
 * in place of a tag; ProductSourceLog passes a null throwable.
 */
package app.tasks;

/**
 * The one log handler interface: the SDK writes every message through the current one.
 */
public interface Logger {
    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String msg, Throwable throwable);
}
