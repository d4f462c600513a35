package app.ads;

/** Stand-in for the advertising-ID service's answer: the ID and the limit-ad-tracking flag. */
public final class AdvertisingIdInfo {
    public final String id;
    private final boolean limitAdTracking;

    public AdvertisingIdInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }
}
