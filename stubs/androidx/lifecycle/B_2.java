package androidx.lifecycle;

/** Stand-in for AndroidX's Observer (shrunk name). */
public interface B_2 {
    void onChanged(Object value);
}
