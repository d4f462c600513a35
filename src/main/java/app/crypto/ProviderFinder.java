/*
 * Tests a provider by asking Cipher.getInstance for the stored transformation from it. An
 * unsupported transformation throws a GeneralSecurityException subtype instead of returning, and
 * the cipher comes back typed as Object.
 */
package app.crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;

/** Tries a security provider by building a cipher for the transformation from it. */
public final class ProviderFinder {
    private final String transformation;

    public ProviderFinder(String transformation) {
        this.transformation = transformation;
    }

    public Object createSecurityProvider(Provider provider) throws GeneralSecurityException {
        return Cipher.getInstance(transformation, provider);
    }
}
