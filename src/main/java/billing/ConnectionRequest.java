/*
 * A billing connection request, run through a single execute call.
 */
package billing;

/**
 * A request to the billing connection. Throws IllegalArgumentException on bad input.
 */
public interface ConnectionRequest {
  void execute();
}
