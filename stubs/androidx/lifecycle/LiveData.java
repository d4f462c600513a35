package androidx.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AndroidX's LiveData, which ships only as an Android archive: observe,
 * removeObserver and the onActive and onInactive hooks. An observer is active while its owner's
 * lifecycle is at least started.
 */
public class LiveData {
    private final Map<Observer, Binding> bindings = new LinkedHashMap<>();
    private int activeCount;

    /**
     * This stub holds no value and never calls onChanged, and it skips the main-thread check that
     * AndroidX's observe and removeObserver make.
     */
    public void observe(LifecycleOwner owner, Observer observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        Binding existing = bindings.get(observer);
        if (existing != null) {
            if (existing.owner != owner) {
                throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
            }
            return;
        }
        Binding binding = new Binding(owner, observer);
        bindings.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
        binding.update();
    }

    protected void onActive() {}

    protected void onInactive() {}

    public void removeObserver(Observer observer) {
        Binding binding = bindings.remove(observer);
        if (binding != null) {
            binding.owner.getLifecycle().removeObserver(binding);
            binding.setActive(false);
        }
    }

    private final class Binding implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final Observer observer;
        boolean active;

        Binding(LifecycleOwner owner, Observer observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            update();
        }

        void update() {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else {
                setActive(state.isAtLeast(Lifecycle.State.STARTED));
            }
        }

        void setActive(boolean nowActive) {
            if (nowActive == active) {
                return;
            }
            active = nowActive;
            if (nowActive) {
                if (activeCount++ == 0) {
                    onActive();
                }
            } else if (--activeCount == 0) {
                onInactive();
            }
        }
    }
}
