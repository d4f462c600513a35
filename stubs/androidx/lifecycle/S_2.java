package androidx.lifecycle;

/** Stand-in for AndroidX's ViewModel (shrunk name): b() is the onCleared hook. */
public abstract class S_2 {
    protected void b() {}
}
