package androidx.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AndroidX's LiveData (shrunk name): d observes, g removes an observer, e and f are
 * the onActive and onInactive hooks. An observer is active while its owner is started.
 */
public class A_2 {
    private final Map<B_2, Binding> bindings = new LinkedHashMap<>();
    private int activeCount;

    public void d(t_2 owner, B_2 observer) {
        if (owner.getState() == t_2.DESTROYED) {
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
        owner.addListener(binding);
        binding.run();
    }

    protected void e() {}

    protected void f() {}

    public void g(B_2 observer) {
        Binding binding = bindings.remove(observer);
        if (binding != null) {
            binding.owner.removeListener(binding);
            binding.setActive(false);
        }
    }

    private final class Binding implements Runnable {
        final t_2 owner;
        final B_2 observer;
        boolean active;

        Binding(t_2 owner, B_2 observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void run() {
            if (owner.getState() == t_2.DESTROYED) {
                g(observer);
            } else {
                setActive(owner.getState() >= t_2.STARTED);
            }
        }

        void setActive(boolean nowActive) {
            if (nowActive == active) {
                return;
            }
            active = nowActive;
            if (nowActive) {
                if (activeCount++ == 0) {
                    e();
                }
            } else if (--activeCount == 0) {
                f();
            }
        }
    }
}
