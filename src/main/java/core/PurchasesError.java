/*
 * SDK error value that carries an ErrorCode and a developer message.
 */
package core;

/**
 * An SDK error: its code and a message for the developer.
 */
public class PurchasesError {
    public final ErrorCode code;
    public final String message;

    public PurchasesError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // This is the logged text, for example "PurchasesError(code=UnknownError, message=x)".
        return "PurchasesError(code=" + code + ", message=" + message + ")";
    }
}
