/*
 * Builds a log line that pairs a source prefix with a throwable's message.
 */
package app.tasks;

import app.products.ProductSource;

/**
 * A log line about a throwable. Kind 0: a connection request rejected its arguments.
 */
public final class ThrowableLogMessage {
  public final int kind;
  public final ProductSource source;
  public final Throwable cause;

  public ThrowableLogMessage(ProductSource source, Throwable cause, int kind) {
    this.kind = kind;
    this.source = source;
    this.cause = cause;
  }

  /** The source's prefix parts joined, a space, then the text with the throwable's message. */
  public Object text() {
    // A throwable with no message prints "null" here, and a null cause throws
    // NullPointerException.
    return String.join("", source.prefixParts()) + " Connection request rejected its arguments: " + cause.getMessage();
  }
}
