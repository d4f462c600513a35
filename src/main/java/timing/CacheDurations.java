/*
 * Picks the freshness window: 300000 ms (5 minutes) in the foreground, 3600000 ms (1 hour) in the
 * background.
 */
package timing;

/** How long a refreshed remote config stays fresh, in ms. */
public final class CacheDurations {
    public static final long defaultDuration = 300000;
    public static final long extendedDuration = 3600000;

    private CacheDurations() {}

    /** The extended duration while the app is in the background. */
    public static long cacheDuration(boolean appInBackground) {
        return appInBackground ? extendedDuration : defaultDuration;
    }
}
