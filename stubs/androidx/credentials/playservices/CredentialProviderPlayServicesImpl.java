package androidx.credentials.playservices;

import credentials.CredentialCallback;
import results.Failure;

/**
 * Stand-in for the sign-in credentials provider: its two hand-offs pass a failed request's
 * exception to the callback.
 */
public final class CredentialProviderPlayServicesImpl {
    public static void reportException(CredentialCallback callback, Exception e) {
        callback.onError(e);
    }

    public static void reportFailure(CredentialCallback callback, Failure failure) {
        callback.onError(failure.exception);
    }
}
