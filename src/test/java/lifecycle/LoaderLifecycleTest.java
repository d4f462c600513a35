package lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import T0.d_2;
import androidx.lifecycle.t_2;
import org.junit.Test;

public class LoaderLifecycleTest {
    private final d_2 loader = new d_2(Runnable::run, () -> "data");
    private final t_2 owner = new t_2();
    private final R2.a observer = new R2.a();

    @Test
    public void bindsOneLoaderOnly() {
        LoaderObserver info = new LoaderObserver(loader);
        assertSame(info, loader.a);
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new LoaderObserver(loader));
        assertEquals("There is already a listener registered", e.getMessage());
        assertSame(info, loader.a);
    }

    @Test
    public void startsLoadingOnceTheOwnerStarts() {
        LoaderObserver info = new LoaderObserver(loader);
        loader.d = true;
        loader.i.release(3);
        info.d(owner, observer);
        assertEquals(0, loader.loads);
        owner.setState(t_2.STARTED);
        assertTrue(loader.b);
        assertFalse(loader.d);
        assertEquals("data", loader.result);
        assertEquals(1, loader.loads);
        assertEquals(1, loader.i.availablePermits());
    }

    @Test
    public void removingTheLastObserverStopsAndClears() {
        LoaderObserver info = new LoaderObserver(loader);
        owner.setState(t_2.STARTED);
        info.owner = owner;
        info.observer = observer;
        info.d(owner, observer);
        info.g(new R2.a());
        assertTrue(loader.b);
        assertNull(info.owner);
        info.owner = owner;
        info.observer = observer;
        info.g(observer);
        assertFalse(loader.b);
        assertNull(info.owner);
        assertNull(info.observer);
    }

    @Test
    public void reattachRestartsTheLoadAndKeepsTheFields() {
        LoaderObserver info = new LoaderObserver(loader);
        owner.setState(t_2.STARTED);
        info.reattach();
        assertEquals(0, loader.loads);
        info.owner = owner;
        info.observer = observer;
        info.d(owner, observer);
        info.reattach();
        assertEquals(2, loader.loads);
        assertTrue(loader.b);
        assertSame(owner, info.owner);
        assertSame(observer, info.observer);
    }

    @Test
    public void toStringNamesTheLoaderClass() {
        LoaderObserver info = new LoaderObserver(loader);
        String hash = Integer.toHexString(System.identityHashCode(info));
        String cls = Integer.toHexString(System.identityHashCode(loader));
        assertEquals("LoaderInfo{" + hash + " #0 : d_2{" + cls + "}}", info.toString());
    }

    @Test
    public void registryClearResetsEveryLoader() {
        LoaderRegistry registry = new LoaderRegistry();
        LoaderObserver info = new LoaderObserver(loader);
        owner.setState(t_2.STARTED);
        info.owner = owner;
        info.observer = observer;
        info.d(owner, observer);
        loader.e = true;
        registry.loaders.b[0] = info;
        registry.loaders.c = 1;
        registry.b();
        assertNull(loader.a);
        assertTrue(loader.d);
        assertFalse(loader.b || loader.c || loader.e);
        assertNull(registry.loaders.b[0]);
        assertEquals(0, registry.loaders.c);
        assertNull(info.observer);
        owner.setState(t_2.CREATED);
        owner.setState(t_2.STARTED);
        assertEquals(1, loader.loads);
    }

    @Test
    public void registryClearRejectsAForeignOrMissingListener() {
        LoaderRegistry registry = new LoaderRegistry();
        LoaderObserver info = new LoaderObserver(loader);
        registry.loaders.b[0] = info;
        registry.loaders.c = 1;
        loader.a = null;
        assertEquals("No listener register",
                assertThrows(IllegalStateException.class, registry::b).getMessage());
        loader.a = new LoaderObserver(new d_2(Runnable::run, () -> null));
        assertEquals("Attempting to unregister the wrong listener",
                assertThrows(IllegalArgumentException.class, registry::b).getMessage());
    }
}
