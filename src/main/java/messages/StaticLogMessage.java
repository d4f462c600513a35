/*
 * Builds a fixed billing log text only when invoked, and chooses it by kind.
 */
package messages;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.products.ProductSource;

/** A fixed log text, built when invoked; the kind picks it. */
public final class StaticLogMessage extends Lambda implements Function0 {
    public final ProductSource source;
    public final int kind;

    public StaticLogMessage(ProductSource source, int kind) {
        super(0);
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 22:
                // Prefix parts are joined with no separator, so DEBUG gives "[debug] A billing
                // service reconnect is already scheduled."
                return String.join("", source.prefixParts()) + " A billing service reconnect is already scheduled.";
            default:
                // Any other kind throws when invoked, not at construction.
                throw new IllegalArgumentException("Unknown message kind: " + kind);
        }
    }
}
