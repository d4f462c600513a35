/*
 * Plain value pairing an activity's result code with its returned intent; both fields are final
 * and set once.
 */
package app.activity;

import android.content.Intent;

/** The result an activity finished with: its result code and the returned intent, or null. */
public final class ActivityResult {
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
