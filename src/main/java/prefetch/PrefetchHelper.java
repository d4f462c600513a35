/*
 * Turns a billing response code into a PurchasesError carrying the caller's message. Code -2
 * (FEATURE_NOT_SUPPORTED in BillingResultText) maps to UnsupportedError, and code 3
 * (BILLING_UNAVAILABLE) maps to StoreProblemError.
 */
package prefetch;

import core.ErrorCode;
import core.PurchasesError;

public final class PrefetchHelper {
    private PrefetchHelper() {}

    /** The error for a billing response code: -2 unsupported, 3 a store problem, else unknown. */
    public static PurchasesError errorFor(String message, int responseCode) {
        switch (responseCode) {
            case -2:
                return new PurchasesError(ErrorCode.UnsupportedError, message);
            case 3:
                return new PurchasesError(ErrorCode.StoreProblemError, message);
            // Every other code, including 0 (OK), still produces an UnknownError.
            default:
                return new PurchasesError(ErrorCode.UnknownError, message);
        }
    }
}
