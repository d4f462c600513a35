/*
 * Reads the device's SDK level once, when the class is initialized.
 */
package app.platform;

import android.os.Build;

public final class PlatformInfo {
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    private PlatformInfo() {}
}
