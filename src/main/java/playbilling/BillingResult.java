/*
 * Immutable pair of a code and a message; BillingResultText names the codes and PrefetchHelper
 * maps them to errors.
 */
package playbilling;

/** A billing call's outcome: the billing library's response code and its debug message. */
public final class BillingResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
