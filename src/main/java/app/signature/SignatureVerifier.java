/*
 * Checks an Ed25519 signature against a stored X.509 public key. It throws rather than returning a
 * flag, so a normal return means the signature matched.
 */
package app.signature;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Ed25519 verification with an X.509-encoded public key. outputPrefix starts every signature and
 * messageSuffix ends every signed message; both may be empty.
 */
public final class SignatureVerifier {
    private final byte[] publicKey;
    public final byte[] outputPrefix;
    public final byte[] messageSuffix;

    public SignatureVerifier(byte[] publicKey, byte[] outputPrefix, byte[] messageSuffix) {
        this.publicKey = publicKey;
        this.outputPrefix = outputPrefix;
        this.messageSuffix = messageSuffix;
    }

    public void verify(byte[] signature, byte[] message) throws GeneralSecurityException {
        // Each call builds its own Signature and key, so no verifier state carries over between
        // calls.
        Signature verifier = Signature.getInstance("Ed25519");
        // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo form; a raw key makes
        // generatePublic throw InvalidKeySpecException, itself a GeneralSecurityException.
        verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(publicKey)));
        verifier.update(message);
        // A false result becomes an exception; a malformed signature may already throw
        // SignatureException from verify.
        if (!verifier.verify(signature)) {
            throw new GeneralSecurityException("Signature check failed.");
        }
    }
}
