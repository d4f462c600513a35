package activity;

import activity.b_2;

/**
 * Receives activity attach and detach events; config-change detach and reattach are reported
 * separately.
 */
public interface ActivityAware {

    void onAttachedToActivity(b_2 binding);

    void onDetachedFromActivity();

    void onReattachedToActivityForConfigChanges(b_2 binding);

    void onDetachedFromActivityForConfigChanges();
}
