package lifecycle;

import T0.d_2;

import androidx.lifecycle.A_2;
import androidx.lifecycle.B_2;
import androidx.lifecycle.t_2;

/**
 * Binds one loader to a lifecycle observer; each loader accepts only one such binding at a time.
 */
public final class LoaderObserver extends A_2 {

    public t_2 owner;
    public R2.a observer;
    public final d_2 loader;

    public LoaderObserver(d_2 loader) {
        this.loader = loader;
        // A second binding on the same loader fails instead of replacing the first.
        if (loader.a != null) {
            throw new IllegalStateException("There is already a listener registered");
        }
        loader.a = this;
    }

    @Override
    public final void e() {
        d_2 loader = this.loader;
        loader.b = true;
        loader.d = false;
        loader.c = false;
        // Permits left from an earlier run are discarded before c is called.
        loader.i.drainPermits();
        loader.c();
    }

    @Override
    public final void f() {
        loader.b = false;
    }

    @Override
    public final void g(B_2 observer) {
        super.g(observer);
        // Clearing both fields makes reattach a no-op until they are set again.
        this.owner = null;
        this.observer = null;
    }

    public final void reattach() {
        t_2 localOwner = owner;
        R2.a localObserver = observer;

        if (localOwner != null && localObserver != null) {
            // Calls super.g, not this.g, so owner and observer stay stored for the re-add.
            super.g(localObserver);
            d(localOwner, localObserver);
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(64);
        builder.append("LoaderInfo{");
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" #0");
        builder.append(" : ");
        Class cls = loader.getClass();
        builder.append(cls.getSimpleName());
        builder.append("{");
        builder.append(Integer.toHexString(System.identityHashCode(loader)));
        builder.append("}}");
        return builder.toString();
    }
}
