/*
 * Callback that receives a task's result as a plain Object.
 */
package app.tasks;

/**
 * Gets a task's result.
 */
public interface ResultHandler {
  void handle(Object result);
}
