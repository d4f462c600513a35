package app.offerings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.products.ProductSource;
import app.util.TextFormat;

import java.util.Map;

public final class OfferingsLog extends Lambda implements Function0 {
    public final int kind;
    public final ProductSource source;
    public final Map productData;

    /**
     * The kind selects the message in invoke(): 0 for caching term skus, 1 for retrieved product data,
     * anything else for the product count.
     */
    public OfferingsLog(ProductSource productSource, Map map, int kind) {
        super(0);
        this.kind = kind;
        this.source = productSource;
        this.productData = map;
    }

    // Builds the log line for the selected message kind, prefixed by the source's parts.
    @Override
    public final Object invoke() {
        // Any kind other than 0 or 1 takes the default branch, which logs only the map's size, not
        // its contents.
        switch (this.kind) {
            case 0:
                StringBuilder sbM = new StringBuilder().append(kotlin.collections.CollectionsKt.joinToString(this.source.prefixParts(), "", "", "", -1, "...", null)).append(' ');
                return TextFormat.formatInto(new Object[]{this.productData}, 1, "Caching term skus for receipts: \n %s", sbM);
            case 1:
                StringBuilder sbM2 = new StringBuilder().append(kotlin.collections.CollectionsKt.joinToString(this.source.prefixParts(), "", "", "", -1, "...", null)).append(' ');
                return TextFormat.formatInto(new Object[]{this.productData}, 1, "Retrieved productData: %s", sbM2);
            default:
                StringBuilder sbM3 = new StringBuilder().append(kotlin.collections.CollectionsKt.joinToString(this.source.prefixParts(), "", "", "", -1, "...", null)).append(' ');
                // A map with 3 entries yields the prefix, a space, then "Building offerings
                // response with 3 products".
                return TextFormat.formatInto(new Object[]{Integer.valueOf(this.productData.size())}, 1, "Building offerings response with %d products", sbM3);
        }
    }
}
