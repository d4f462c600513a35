/*
 * Keeps the reflected remove method together with the window and listener it was registered on, so
 * remove() can undo that one registration later. Checked failures from invoke reach the caller as
 * ReflectiveOperationException.
 */
package app.billing.proxy;

import java.lang.reflect.Method;

/** Unregisters the one listener that was added to the window. */
public final class WindowLayoutHandle {
    private final Method removeMethod;
    private final Object window;
    private final Object listener;

    public WindowLayoutHandle(Method removeMethod, Object window, Object listener) {
        this.removeMethod = removeMethod;
        this.window = window;
        this.listener = listener;
    }

    public void remove() throws ReflectiveOperationException {
        removeMethod.invoke(window, listener);
    }
}
