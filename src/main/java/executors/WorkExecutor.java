package executors;

/**
 * The type under which a scheduler holds the executor its work runs on.
 */
public interface WorkExecutor {}
