/*
 * Carries the callback of a credential request whose cancellation signal is freed; the holder only
 * hands the callback out again.
 */
package cancellations;

import credentials.CredentialCallback;

/** A credential request whose cancellation signal is freed; its outcome goes to the callback. */
public final class CancellationFreedSignal {
    private final CredentialCallback callback;

    public CancellationFreedSignal(CredentialCallback callback) {
        this.callback = callback;
    }

    public CredentialCallback callback() {
        return callback;
    }
}
