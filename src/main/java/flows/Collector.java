/*
 * Receives each emitted Signal.
 */
package flows;

import signals.Signal;

public interface Collector {
    void emit(Signal signal);
}
