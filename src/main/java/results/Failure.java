/*
 * Wraps the Throwable a failed result carries; the field may hold null.
 */
package results;

/** A failed result: the exception it failed with. */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
