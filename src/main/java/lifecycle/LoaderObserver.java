/*
 * LiveData that binds exactly one Loader. Construction registers it as the loader's listener,
 * becoming active starts a forced load, and becoming inactive marks the loader stopped. It stores
 * a lifecycle owner and observer so that reattach can re-register the same observer, and
 * removeObserver clears both. LoaderRegistry walks these entries and tears them down when it is
 * cleared.
 */
package lifecycle;

import androidx.loader.content.Loader;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManagerImpl;

public final class LoaderObserver extends LiveData {

    public LifecycleOwner owner;
    public LoaderManagerImpl.LoaderObserver observer;
    public final Loader loader;

    public LoaderObserver(Loader loader) {
        this.loader = loader;
        // Throws if another listener is already set, so a loader is bound to at most one entry.
        if (loader.listener != null) {
            throw new IllegalStateException("There is already a listener registered");
        }
        loader.listener = this;
    }

    @Override
    public final void onActive() {
        Loader loader = this.loader;
        // The flags are set before forceLoad so that the loader counts as started, and as neither
        // reset nor abandoned, when loading begins.
        loader.started = true;
        loader.reset = false;
        loader.abandoned = false;
        // Permits left from an earlier run are discarded before forceLoad is called.
        loader.completedLoads.drainPermits();
        loader.forceLoad();
    }

    @Override
    public final void onInactive() {
        loader.started = false;
    }

    @Override
    public final void removeObserver(Observer observer) {
        super.removeObserver(observer);
        this.owner = null;
        this.observer = null;
    }

    public final void reattach() {
        LifecycleOwner localOwner = owner;
        LoaderManagerImpl.LoaderObserver localObserver = observer;

        // Does nothing unless both an owner and an observer were stored.
        if (localOwner != null && localObserver != null) {
            // Calls super.removeObserver, not this.removeObserver, so owner and observer stay stored
            // for the re-add.
            super.removeObserver(localObserver);
            observe(localOwner, localObserver);
        }
    }

    @Override
    public final String toString() {
        // Produces text such as LoaderInfo{1a2b #0 : MyLoader{3c4d}}, with identity hashes in hex
        // and the id always printed as 0.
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
