/*
 * Unchecked exception for a response that parsed but cannot be used.
 */
package http;

/** A response that parsed but cannot be used. */
public final class DecodingException extends RuntimeException {
    public DecodingException(String message) {
        super(message);
    }
}
