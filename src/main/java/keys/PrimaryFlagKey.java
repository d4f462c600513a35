/*
 * Singleton that holds one fixed flag key string.
 */
package keys;

public final class PrimaryFlagKey {
    public static final PrimaryFlagKey INSTANCE = new PrimaryFlagKey();
    public final String key = "primary_flag";

    private PrimaryFlagKey() {}
}
