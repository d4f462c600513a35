/*
 * Told the outcome of a credential request: an error or a CredentialResult.
 */
package credentials;

public interface CredentialCallback {
    void onError(Object error);

    void onResult(CredentialResult result);
}
