/*
 * Value kept in UserDataHandler's pending map; it holds only the error target, set once.
 */
package amazon;

import events.BillingEvents;

/** A user-data request waiting for its answer: where an error goes. */
public final class UserDataRequest {
    public final BillingEvents onError;

    public UserDataRequest(BillingEvents onError) {
        this.onError = onError;
    }
}
