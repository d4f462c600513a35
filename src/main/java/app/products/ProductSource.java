/*
 * Tags what a log message is about. Each constant holds one or two prefix parts that the message
 * classes join with no separator, so GOOGLE_ERROR starts a text with "[google][error]".
 */
package app.products;

import java.util.List;

/**
 * What a log message is about. Its ordinal picks the level group through ErrorSourceMapping.CASES;
 * its prefix parts start the message text.
 */
public enum ProductSource {
    DEBUG("[debug]"),
    GOOGLE_ERROR("[google]", "[error]"),
    GOOGLE_WARNING("[google]", "[warning]"),
    WARNING("[warning]");

    private final List<String> parts;

    ProductSource(String... parts) {
        this.parts = List.of(parts);
    }

    public List<String> prefixParts() {
        return parts;
    }
}
