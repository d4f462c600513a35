package errors;

/** A credential operation failed. */
public final class OperationError extends Exception {}
