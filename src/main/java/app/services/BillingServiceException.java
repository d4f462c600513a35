/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package app.services;

/** The device's services that a read needs are missing or unusable. */
public final class BillingServiceException extends Exception {
    public BillingServiceException(String message) {
        super(message);
    }
}
