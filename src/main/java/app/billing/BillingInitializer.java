/*
 * Contract for starting billing with the application, reporting through the callback, and
 * supplying a security provider object.
 */
package app.billing;

import android.app.Application;

import core.ResultCallback;

import java.security.GeneralSecurityException;

public interface BillingInitializer {
    void initialize(Application application, ResultCallback callback);

    Object getSecurityProvider() throws GeneralSecurityException;
}
