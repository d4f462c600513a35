/*
 * Builds a LinkedHashMap from Kotlin pairs, so iteration follows argument order: (a,1), (b,2),
 * (a,3) gives {a=3, b=2}, and a keeps its first position.
 */
package app.collections;

import kotlin.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    private MapUtils() {}

    /** A map of the pairs in their order; a later pair with the same key replaces the earlier. */
    public static Map mapOf(Pair... pairs) {
        Map map = new LinkedHashMap();
        for (Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }
}
