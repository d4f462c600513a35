/*
 * Builds the text only when invoked, so the delay shown is the one current at logging time. The
 * prefix is the source's prefix parts joined with no separator, then one space.
 */
package purchase;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.products.ProductSource;

/** A log text about the billing connection's state, built when invoked; the kind picks it. */
public final class ConnectionLogMessage extends Lambda implements Function0 {
    public final ProductSource source;
    public final PurchaseUpdate update;
    public final int kind;

    public ConnectionLogMessage(ProductSource source, PurchaseUpdate update, int kind) {
        super(0);
        this.source = source;
        this.update = update;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        String prefix = String.join("", source.prefixParts()) + " ";
        switch (kind) {
            case 1:
                return prefix + "Billing service connected.";
            case 2:
                // Reads reconnectDelayMs from the shared PurchaseUpdate; with the default 1000 the
                // text ends "in 1000 ms."
                return prefix + "Reconnecting to the billing service in " + update.reconnectDelayMs + " ms.";
            default:
                // Any kind other than 1 or 2 throws when invoked, not when the message object is
                // constructed.
                throw new IllegalArgumentException("Unknown message kind: " + kind);
        }
    }
}
