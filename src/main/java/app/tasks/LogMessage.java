/*
 * Builds the log text for a connection request whose callback was already completed, and picks the
 * wording by kind number.
 */
package app.tasks;

import app.products.ProductSource;

/**
 * A connection request's log line. The kind selects the text: 16 the request finished, 17 it
 * failed with an invalid argument, anything else it threw; each after its callback was already
 * completed.
 */
public final class LogMessage {
  public final int kind;
  public final ProductSource source;

  public LogMessage(ProductSource source, int kind) {
    this.kind = kind;
    this.source = source;
  }

  /** The source's prefix parts joined, a space, then the text. */
  public Object text() {
    // Parts are joined with no separator, so GOOGLE_WARNING gives "[google][warning] ".
    String prefix = String.join("", source.prefixParts()) + " ";
    switch (kind) {
      case 16:
        return prefix + "Connection request finished, but its callback was already completed; not completing it again.";
      case 17:
        return prefix + "Connection request failed with an invalid argument, but its callback was already completed; not completing it again.";
      // Every kind other than 16 and 17 lands here, so an unknown kind still yields the "threw"
      // text.
      default:
        return prefix + "Connection request threw, but its callback was already completed; not completing it again.";
    }
  }
}
