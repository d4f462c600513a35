/*
 * Builds the log text about a billing connection result only when invoked, and chooses the wording
 * by kind.
 */
package core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.products.ProductSource;
import playbilling.BillingResult;
import text.BillingResultText;

/** A log text about a billing connection result, built when invoked; the kind picks it. */
public final class LogMessage extends Lambda implements Function0 {
    public final ProductSource source;
    public final BillingResult result;
    public final int kind;

    public LogMessage(ProductSource source, BillingResult result, int kind) {
        // Declares an arity of zero to the Kotlin Lambda base, matching Function0.
        super(0);
        this.source = source;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Parts are joined with no separator and one trailing space, for example "[warning] ".
        String prefix = String.join("", source.prefixParts()) + " ";
        switch (kind) {
            case 2:
                // Kind 2 reports a failed connection that will be retried, with the result
                // described by BillingResultText.
                return prefix + "Billing service connection failed: " + BillingResultText.describe(result) + ". Will retry.";
            case 3:
                return prefix + "Billing service connection ended with " + BillingResultText.describe(result) + "; not retrying.";
            default:
                // Any other kind throws when the text is built, not at construction.
                throw new IllegalArgumentException("Unknown message kind: " + kind);
        }
    }
}
