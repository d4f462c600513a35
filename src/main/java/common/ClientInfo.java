/*
 * Reads the installed Play Store and Play services version names once, at construction, through
 * the PackageManager.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed Play Store and Play services versions; null when the app is absent. */
public final class ClientInfo {
    public final String playStoreVersion;
    public final String playServicesVersion;

    public ClientInfo(Context context) {
        this.playStoreVersion = versionName(context, "com.android.vending");
        this.playServicesVersion = versionName(context, "com.google.android.gms");
    }

    private static String versionName(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package data; versionName may itself be null for an
            // installed app.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
