/*
 * Value kept in ProductDataHandler's pending map until the answer arrives; both fields are final,
 * and the SKU list is stored as given.
 */
package amazon;

import events.BillingEvents;

import java.util.List;

/** A product-data request waiting for its answer: the SKUs asked for and where an error goes. */
public final class ProductDataRequest {
    public final List<String> skus;
    public final BillingEvents onError;

    public ProductDataRequest(List<String> skus, BillingEvents onError) {
        this.skus = skus;
        this.onError = onError;
    }
}
