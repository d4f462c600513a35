/*
 * Sends method calls across a platform channel by running the one handler fixed at construction.
 */
package channels;

import java.util.function.BiFunction;
import java.util.function.Consumer;

/**
 * A method channel to the platform side: each call goes to the handler given at construction.
 */
public final class PlatformChannel {
  private final BiFunction<String, Object, Object> handler;

  public PlatformChannel(BiFunction<String, Object, Object> handler) {
    this.handler = handler;
  }

  /** Calls the handler; its answer goes to reply when reply is not null. */
  public void invoke(String method, Object args, Consumer<Object> reply) {
    // The handler runs on the caller's thread before invoke returns, and if it throws, reply is
    // never called. With a null reply the result is discarded.
    Object result = handler.apply(method, args);
    if (reply != null) {
      reply.accept(result);
    }
  }
}
