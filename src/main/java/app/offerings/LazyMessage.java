/*
 * Defers the text of two advertising-ID notices until get() is called. The text is the source's
 * prefix parts joined without a separator, a space, and then the wording for kind 24 or 25. Any
 * other kind throws IllegalArgumentException when get() runs, not at construction.
 */
package app.offerings;

import app.products.ProductSource;

/** A log text built only when get() is called; the kind picks it. */
public final class LazyMessage {
    public final ProductSource source;
    public final int kind;

    public LazyMessage(ProductSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    public Object get() {
        String prefix = String.join("", source.prefixParts()) + " ";
        switch (kind) {
            case 24:
                return prefix + "Advertising ID is all zeros; treating it as unavailable.";
            case 25:
                return prefix + "Advertising ID library is incompatible (missing method).";
            default:
                throw new IllegalArgumentException("Unknown message kind: " + kind);
        }
    }
}
