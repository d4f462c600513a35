package androidx.lifecycle;

/** Stand-in for AndroidX's Observer, which ships only as an Android archive. */
public interface Observer {
    void onChanged(Object value);
}
