/*
 * Single method taking an untyped result, so any outcome type can be passed.
 */
package support;

/**
 * Gets the outcome of a request once.
 */
public interface CompletionCallback {
  void complete(Object result);
}
