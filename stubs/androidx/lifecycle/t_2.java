package androidx.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AndroidX's LifecycleOwner (shrunk name): a lifecycle state with change listeners.
 */
public class t_2 {
    public static final int DESTROYED = 0;
    public static final int CREATED = 1;
    public static final int STARTED = 2;

    private volatile int state = CREATED;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    void addListener(Runnable listener) {
        listeners.add(listener);
    }

    void removeListener(Runnable listener) {
        listeners.remove(listener);
    }
}
