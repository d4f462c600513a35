/*
 * Categories of SDK error that a PurchasesError carries.
 */
package core;

public enum ErrorCode {
    UnknownError,
    StoreProblemError,
    UnsupportedError,
    NetworkError
}
