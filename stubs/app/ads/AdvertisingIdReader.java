package app.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import app.services.BillingServiceException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the device's advertising-ID service: reads the ID and the limit flag from
 * Settings.Secure ("advertising_id", "limit_ad_tracking"). With no ID there it fails as the
 * service does when the device's services are missing. The real service's timeout and read
 * failure (TimeoutException, IOException) stay declared.
 */
public final class AdvertisingIdReader {
    private AdvertisingIdReader() {}

    public static AdvertisingIdInfo getInfo(Context context) throws IOException, TimeoutException, BillingServiceException {
        ContentResolver resolver = context.getContentResolver();
        String id = Settings.Secure.getString(resolver, "advertising_id");
        if (id == null) {
            throw new BillingServiceException("No advertising ID service on this device");
        }
        return new AdvertisingIdInfo(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0);
    }
}
