/*
 * Checks LoaderObserver and LoaderRegistry against the stub Loader, a hand-driven lifecycle owner
 * and a shared LoaderManagerImpl observer: one listener per loader, loading once the owner starts,
 * stopping and clearing on removal, reattach, toString and the registry's clear. JUnit builds the
 * fields afresh for each test. Because the loader's executor is Runnable::run, every forceLoad has
 * run the source and counted the load before it returns. State reaches observers only through
 * TestOwner.setState, so each test picks when loading may begin by when it moves the owner to
 * STARTED.
 */
package lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManagerImpl;
import androidx.loader.content.Loader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class LoaderLifecycleTest {
    /**
     * Runnable::run makes each load finish inline, so loads, result and completedLoads are current
     * the moment forceLoad returns.
     */
    private final Loader loader = new Loader(Runnable::run, () -> "data");
    private final TestOwner owner = new TestOwner();
    private final LoaderManagerImpl.LoaderObserver observer = new LoaderManagerImpl.LoaderObserver();

    /** A lifecycle owner whose state the test sets; observers hear each change. */
    private static final class TestOwner extends Lifecycle implements LifecycleOwner {
        private final List<LifecycleObserver> observers = new ArrayList<>();
        /**
         * Starts at CREATED, below STARTED, so observers stay inactive until a test calls
         * setState.
         */
        private State state = State.CREATED;

        @Override
        public Lifecycle getLifecycle() {
            return this;
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void setState(State state) {
            this.state = state;
            // Walks a copy because an observer may remove itself in the callback, as the LiveData
            // stub does on DESTROYED; every observer must be a LifecycleEventObserver or the cast
            // fails.
            for (LifecycleObserver observer : new ArrayList<>(observers)) {
                ((LifecycleEventObserver) observer).onStateChanged(this, Event.upTo(state));
            }
        }
    }

    @Test
    public void bindsOneLoaderOnly() {
        LoaderObserver info = new LoaderObserver(loader);
        assertSame(info, loader.listener);
        // A second info for the same loader must throw and leave the first one as the listener.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new LoaderObserver(loader));
        assertEquals("There is already a listener registered", e.getMessage());
        assertSame(info, loader.listener);
    }

    @Test
    public void startsLoadingOnceTheOwnerStarts() {
        LoaderObserver info = new LoaderObserver(loader);
        loader.reset = true;
        // Three permits now plus one released by the load make four, so expecting 1 at the end
        // means three are taken along the way.
        loader.completedLoads.release(3);
        info.observe(owner, observer);
        assertEquals(0, loader.loads);
        owner.setState(Lifecycle.State.STARTED);
        assertTrue(loader.started);
        assertFalse(loader.reset);
        assertEquals("data", loader.result);
        assertEquals(1, loader.loads);
        assertEquals(1, loader.completedLoads.availablePermits());
    }

    @Test
    public void removingTheLastObserverStopsAndClears() {
        LoaderObserver info = new LoaderObserver(loader);
        owner.setState(Lifecycle.State.STARTED);
        info.owner = owner;
        info.observer = observer;
        info.observe(owner, observer);
        // Removing an observer that was never added must leave the loader started, yet owner is
        // expected cleared, so both fields are set again below.
        info.removeObserver(new LoaderManagerImpl.LoaderObserver());
        assertTrue(loader.started);
        assertNull(info.owner);
        info.owner = owner;
        info.observer = observer;
        // Removing the bound observer is what must stop the loader and clear both fields.
        info.removeObserver(observer);
        assertFalse(loader.started);
        assertNull(info.owner);
        assertNull(info.observer);
    }

    @Test
    public void reattachRestartsTheLoadAndKeepsTheFields() {
        LoaderObserver info = new LoaderObserver(loader);
        owner.setState(Lifecycle.State.STARTED);
        info.reattach();
        assertEquals(0, loader.loads);
        info.owner = owner;
        info.observer = observer;
        info.observe(owner, observer);
        info.reattach();
        // One load from observe on the already started owner and one from reattach give 2.
        assertEquals(2, loader.loads);
        assertTrue(loader.started);
        assertSame(owner, info.owner);
        assertSame(observer, info.observer);
    }

    @Test
    public void toStringNamesTheLoaderClass() {
        LoaderObserver info = new LoaderObserver(loader);
        String hash = Integer.toHexString(System.identityHashCode(info));
        String cls = Integer.toHexString(System.identityHashCode(loader));
        assertEquals("LoaderInfo{" + hash + " #0 : Loader{" + cls + "}}", info.toString());
    }

    @Test
    public void registryClearResetsEveryLoader() {
        LoaderRegistry registry = new LoaderRegistry();
        LoaderObserver info = new LoaderObserver(loader);
        owner.setState(Lifecycle.State.STARTED);
        info.owner = owner;
        info.observer = observer;
        info.observe(owner, observer);
        loader.contentChanged = true;
        // The stub SparseArrayCompat has no put, so slot 0 and the count are written directly.
        registry.loaders.values[0] = info;
        registry.loaders.size = 1;
        registry.onCleared();
        assertNull(loader.listener);
        assertTrue(loader.reset);
        assertFalse(loader.started || loader.abandoned || loader.contentChanged);
        assertNull(registry.loaders.values[0]);
        assertEquals(0, registry.loaders.size);
        assertNull(info.observer);
        // Cycling the owner back to STARTED must not reload: loads stays at the 1 from observe, so
        // the cleared info no longer follows the owner.
        owner.setState(Lifecycle.State.CREATED);
        owner.setState(Lifecycle.State.STARTED);
        assertEquals(1, loader.loads);
    }

    @Test
    public void registryClearRejectsAForeignOrMissingListener() {
        LoaderRegistry registry = new LoaderRegistry();
        LoaderObserver info = new LoaderObserver(loader);
        registry.loaders.values[0] = info;
        registry.loaders.size = 1;
        loader.listener = null;
        assertEquals("No listener register",
                assertThrows(IllegalStateException.class, registry::onCleared).getMessage());
        // Building this info makes it the new loader's listener; putting it on the first loader
        // gives onCleared a listener that is not info.
        loader.listener = new LoaderObserver(new Loader(Runnable::run, () -> null));
        assertEquals("Attempting to unregister the wrong listener",
                assertThrows(IllegalArgumentException.class, registry::onCleared).getMessage());
    }
}
