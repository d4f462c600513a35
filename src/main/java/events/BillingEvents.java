/*
 * Receives a billing error through invoke.
 */
package events;

import core.PurchasesError;

/** Receives a billing error. */
public interface BillingEvents {
    void invoke(PurchasesError error);
}
