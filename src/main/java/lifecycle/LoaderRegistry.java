package lifecycle;

import T0.d_2;

import Z0.m_2;

import androidx.lifecycle.S_2;

import n.k_2;

public class LoaderRegistry extends S_2 {

    public static final m_2 FACTORY = new m_2(2);
    public final k_2 loaders = new k_2();
    public boolean dirty = false;

    @Override
    public final void b() {
        k_2 loaders = this.loaders;
        int len = loaders.c;
        for (int i = 0; i < len; i++) {
            LoaderObserver loaderInfo = (LoaderObserver) loaders.b[i];
            d_2 loader = loaderInfo.loader;
            loader.a();
            loader.c = true;
            R2.a observer = loaderInfo.observer;
            if (observer != null) {
                // LoaderObserver.g also clears the entry's stored owner and observer.
                loaderInfo.g(observer);
            }
            // Only the listener registered for this entry may be removed.
            LoaderObserver listener = loader.a;
            if (listener == null) {
                throw new IllegalStateException("No listener register");
            }
            if (listener != loaderInfo) {
                throw new IllegalArgumentException("Attempting to unregister the wrong listener");
            }
            loader.a = null;
            if (observer != null) {
                boolean delivered = observer.b;
            }
            loader.d = true;
            loader.b = false;
            loader.c = false;
            loader.e = false;
        }
        // Slots are nulled before the count is reset so removed entries are no longer referenced.
        int size = loaders.c;
        Object[] values = loaders.b;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        loaders.c = 0;
    }
}
