package androidx.lifecycle;

/** Stand-in for AndroidX's ViewModelProvider, which ships only as an Android archive: its Factory, built with its kind. */
public class ViewModelProvider {
    /**
     * A class holding an int here; in AndroidX, Factory is an interface whose create method builds
     * view models.
     */
    public static class Factory {
        public final int kind;

        public Factory(int kind) {
            this.kind = kind;
        }
    }
}
