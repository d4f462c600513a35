/*
 * Told the Typeface that a font request loaded.
 */
package fonts;

import android.graphics.Typeface;

public interface FontCallback {
    void onTypeface(Typeface typeface);
}
