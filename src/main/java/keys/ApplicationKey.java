/*
 * Singleton that holds one fixed key string.
 */
package keys;

public final class ApplicationKey {
    public static final ApplicationKey INSTANCE = new ApplicationKey();
    public final String key = "advertising_id";

    private ApplicationKey() {}
}
