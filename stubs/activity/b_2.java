package activity;

import android.app.Activity;

/** Stand-in for the binding a host hands a plug-in (shrunk name): the activity it runs in. */
public class b_2 {
    public final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }
}
