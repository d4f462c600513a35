/*
 * Kinds of diagnostics error that an ErrorReporter sends.
 */
package diagnostics;

public enum ErrorType {
    PRODUCT_DETAILS_NOT_SUPPORTED
}
