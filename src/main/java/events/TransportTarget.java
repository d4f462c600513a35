/*
 * Names the backend that an event is sent through.
 */
package events;

/**
 * Where an event goes: the name of the backend registered for it.
 */
public final class TransportTarget {
  public final String backendName;

  public TransportTarget(String backendName) {
    this.backendName = backendName;
  }
}
