/*
 * Lets an answer be matched back to the request it belongs to, through the RequestId that request
 * was sent with.
 */
package amazon;

import com.amazon.device.iap.model.RequestId;

import java.util.HashMap;
import java.util.Map;

/** Product-data requests not answered yet, by request id; guarded by this handler's monitor. */
public final class ProductDataHandler {
    public final Map<RequestId, ProductDataRequest> pendingRequests = new HashMap<>();
}
