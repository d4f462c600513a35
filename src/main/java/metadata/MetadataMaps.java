/*
 * Copies the raw map into a LinkedHashMap first, so later changes to the source map never show
 * through the returned view.
 */
package metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MetadataMaps {
    private MetadataMaps() {}

    /** A read-only copy in the same order; null values are kept. */
    public static Object from(Map map) {
        return Collections.unmodifiableMap(new LinkedHashMap(map));
    }
}
