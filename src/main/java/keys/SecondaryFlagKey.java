/*
 * Singleton that holds one fixed flag key string.
 */
package keys;

public final class SecondaryFlagKey {
    public static final SecondaryFlagKey INSTANCE = new SecondaryFlagKey();
    public final String key = "secondary_flag";

    private SecondaryFlagKey() {}
}
