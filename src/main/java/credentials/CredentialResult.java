package credentials;

/** The credential a sign-in request got. */
public final class CredentialResult {}
