/*
 * Holds the Handler that a command's failure is posted to, or null.
 */
package commands;

import android.os.Handler;

/** Where a command's failure is posted; null when it is only logged. */
public final class CommandResult {
    public final Handler handler;

    public CommandResult(Handler handler) {
        this.handler = handler;
    }
}
