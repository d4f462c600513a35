package androidx.loader.app;

import androidx.lifecycle.Observer;

/** Stand-in for AndroidX's loader manager, which ships only as an Android archive: its LoaderObserver. */
public class LoaderManagerImpl {
    /** Records whether data was delivered to it. */
    public static class LoaderObserver implements Observer {
        public boolean deliveredData;

        @Override
        public void onChanged(Object value) {
            // AndroidX also hands the data to the callbacks' onLoadFinished here; this stub only
            // sets the flag.
            deliveredData = true;
        }
    }
}
