/*
 * Base for diagnostics reporters: each holds the client's store app versions, read once, and
 * reports a typed error with a raw details map.
 */
package core;

import common.ClientInfo;
import diagnostics.ErrorType;

import java.util.Map;

/** Sends diagnostics about billing errors, with the versions of the client's store apps. */
public abstract class ErrorReporter {
    public final ClientInfo clientInfo;

    protected ErrorReporter(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public abstract void report(ErrorType type, Map details);
}
