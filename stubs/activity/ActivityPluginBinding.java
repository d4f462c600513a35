package activity;

import android.app.Activity;

/** Stand-in for the binding a host hands a plug-in: the activity it runs in. */
public class ActivityPluginBinding {
    public final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }
}
