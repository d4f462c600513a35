/*
 * Decides whether the remote config needs a refresh, using a cache duration chosen by foreground
 * or background.
 */
package fetch;

import app.prefetch.CacheDurationFunction;

import java.time.Duration;
import java.util.Date;

/** A read of the remote config, from the foreground or the background. */
public final class FetchRequest {
    public final boolean appInBackground;

    public FetchRequest(boolean appInBackground) {
        this.appInBackground = appInBackground;
    }

    /** True when never refreshed or refreshed longer ago than the cache duration. */
    public boolean isStale(Date lastRefresh) {
        // The duration comes from CACHE_DURATION for this request's background flag.
        Duration duration = (Duration) CacheDurationFunction.CACHE_DURATION.invoke(appInBackground);
        // With a 5-minute duration, a refresh 6 minutes ago gives 360000 > 300000, so the config
        // is stale; exactly 5 minutes is not stale.
        return lastRefresh == null || System.currentTimeMillis() - lastRefresh.getTime() > duration.toMillis();
    }
}
