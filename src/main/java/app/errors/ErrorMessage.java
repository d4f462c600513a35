/*
 * Defers building advertising-ID failure texts until get() is called. Each text is the source's
 * prefix parts, a space, and then the kind's wording with the throwable.
 */
package app.errors;

import app.products.ProductSource;

/** A log text about a caught throwable, built only when get() is called; the kind picks it. */
public final class ErrorMessage {
    public final int kind;
    public final ProductSource source;
    public final Throwable throwable;

    public ErrorMessage(int kind, ProductSource source, Throwable throwable) {
        this.kind = kind;
        this.source = source;
        this.throwable = throwable;
    }

    public Object get() {
        // The parts are joined with no separator: parts A and B with kind 16 give "AB Advertising
        // ID read timed out: " followed by the message.
        String prefix = String.join("", source.prefixParts()) + " ";
        switch (kind) {
            case 15:
                return prefix + "Advertising ID unavailable, services missing: " + throwable.getMessage();
            case 16:
                return prefix + "Advertising ID read timed out: " + throwable.getMessage();
            case 17:
                return prefix + "Advertising ID read failed: " + throwable.getMessage();
            case 18:
                // Kind 18 appends the throwable itself, so its toString with the class name, not
                // only getMessage.
                return prefix + "Advertising ID service returned nothing: " + throwable;
            default:
                // Kinds outside 15 to 18 throw, but only when get() runs, not at construction.
                throw new IllegalArgumentException("Unknown message kind: " + kind);
        }
    }
}
