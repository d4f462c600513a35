/*
 * Unchecked IllegalArgumentException subtype that carries only a message and no cause.
 */
package core;

public final class InvalidArgumentError extends IllegalArgumentException {
    public InvalidArgumentError(String message) {
        super(message);
    }
}
