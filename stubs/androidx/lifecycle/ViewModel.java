package androidx.lifecycle;

/** Stand-in for AndroidX's ViewModel, which ships only as an Android archive: its onCleared hook. */
public abstract class ViewModel {
    protected void onCleared() {}
}
