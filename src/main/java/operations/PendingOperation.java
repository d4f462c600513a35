/*
 * Keeps the credential callback for an operation until its outcome is ready, exposing it through
 * callback().
 */
package operations;

import credentials.CredentialCallback;

/** A credential operation still running; its outcome goes to the callback. */
public final class PendingOperation {
    private final CredentialCallback callback;

    public PendingOperation(CredentialCallback callback) {
        this.callback = callback;
    }

    public CredentialCallback callback() {
        return callback;
    }
}
