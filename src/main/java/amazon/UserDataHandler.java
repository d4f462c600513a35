/*
 * Lets a user-data answer be matched back to its request through the RequestId that request was
 * sent with.
 */
package amazon;

import com.amazon.device.iap.model.RequestId;

import java.util.HashMap;
import java.util.Map;

/** User-data requests not answered yet, by request id; guarded by this handler's monitor. */
public final class UserDataHandler {
    public final Map<RequestId, UserDataRequest> pendingRequests = new HashMap<>();
}
