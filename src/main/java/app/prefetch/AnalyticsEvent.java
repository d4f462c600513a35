/*
 * Enumerates four analytics event kinds, each paired with a fixed lowercase string that
 * getWireName returns unchanged.
 */
package app.prefetch;

public enum AnalyticsEvent {
  AppStart("app_start"),
  Foreground("foreground"),
  IdentityChange("identity_change"),
  Read("read");

  private final String wireName;

  AnalyticsEvent(String wireName) {
    this.wireName = wireName;
  }

  public final String getWireName() {
    return wireName;
  }
}
