/*
 * Dispatches each call on the proxy by method name alone, ignoring parameter types, so one handler
 * serves every method of the listener interface.
 */
package app.billing.proxy;

import app.runtime.WindowLayoutCallback;
import app.window.WindowLayoutInfoHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Behind the Consumer proxy a window calls: accept hands the translated info to the callback.
 * equals, hashCode and toString answer by identity, so a window can find the listener again.
 */
public final class WindowLayoutProxyHandler implements InvocationHandler {
    private final WindowLayoutCallback callback;
    private final WindowLayoutInfoHandler infoHandler;

    public WindowLayoutProxyHandler(WindowLayoutCallback callback, WindowLayoutInfoHandler infoHandler) {
        this.callback = callback;
        this.infoHandler = infoHandler;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "accept":
                // args[0] is the object the window passed; it is translated before the callback
                // sees it, and null is returned because accept returns nothing.
                callback.onWindowLayoutChanged(infoHandler.translate(args[0]));
                return null;
            case "equals":
                // Identity equality agrees with the identity hash below, so a remove call given
                // the same proxy instance finds it.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                // Every other method name gets this label, which is what toString returns.
                return "WindowLayoutListener@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }
}
