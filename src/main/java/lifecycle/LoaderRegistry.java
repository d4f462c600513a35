/*
 * ViewModel that holds LoaderObserver entries in a SparseArrayCompat. When the ViewModel is
 * cleared, onCleared cancels each entry's loader, detaches its observer, unregisters the entry as
 * the loader's listener and resets the loader's state flags. It then nulls every value slot and
 * sets the size to 0.
 */
package lifecycle;

import androidx.loader.content.Loader;

import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.ViewModel;

import androidx.collection.SparseArrayCompat;
import androidx.loader.app.LoaderManagerImpl;

public class LoaderRegistry extends ViewModel {

    public static final ViewModelProvider.Factory FACTORY = new ViewModelProvider.Factory(2);
    public final SparseArrayCompat loaders = new SparseArrayCompat();
    public boolean dirty = false;

    @Override
    public final void onCleared() {
        SparseArrayCompat loaders = this.loaders;
        int len = loaders.size;
        for (int i = 0; i < len; i++) {
            // Values are cast to LoaderObserver, so any other value type throws
            // ClassCastException.
            LoaderObserver loaderInfo = (LoaderObserver) loaders.values[i];
            Loader loader = loaderInfo.loader;
            loader.cancelLoad();
            loader.abandoned = true;
            LoaderManagerImpl.LoaderObserver observer = loaderInfo.observer;
            if (observer != null) {
                // LoaderObserver.removeObserver also clears the entry's stored owner and observer.
                loaderInfo.removeObserver(observer);
            }
            // Only the listener registered for this entry may be removed.
            LoaderObserver listener = loader.listener;
            // A missing or different listener throws and stops the loop, leaving later entries and
            // the array untouched.
            if (listener == null) {
                throw new IllegalStateException("No listener register");
            }
            if (listener != loaderInfo) {
                throw new IllegalArgumentException("Attempting to unregister the wrong listener");
            }
            loader.listener = null;
            if (observer != null) {
                boolean delivered = observer.deliveredData;
            }
            loader.reset = true;
            loader.started = false;
            loader.abandoned = false;
            loader.contentChanged = false;
        }
        // Size is read again after the loop, and the slots are nulled so the array drops its
        // references to the entries.
        int size = loaders.size;
        Object[] values = loaders.values;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        loaders.size = 0;
    }
}
