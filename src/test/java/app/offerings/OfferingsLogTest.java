/*
 * Checks OfferingsLog's message kinds. Each text starts with the source's joined prefix parts and
 * a space, and the map is printed through its toString.
 */
package app.offerings;

import static org.junit.Assert.assertEquals;

import app.products.ProductSource;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class OfferingsLogTest {
    @Test
    public void givesEachMessagePrefixedByTheSourceParts() {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("a", "b");
        ProductSource source = ProductSource.GOOGLE_WARNING;
        String prefix = String.join("", source.prefixParts()) + " ";
        // Kind 0 puts a newline and a space before the map.
        assertEquals(prefix + "Caching term skus for receipts: \n {a=b}", new OfferingsLog(source, data, 0).invoke());
        assertEquals(prefix + "Retrieved productData: {a=b}", new OfferingsLog(source, data, 1).invoke());
        // The map now holds two entries, so kind 7 reports "2 products": the count is read from
        // the map's current size.
        data.put("c", "d");
        assertEquals(prefix + "Building offerings response with 2 products", new OfferingsLog(source, data, 7).invoke());
    }
}
