package errors;

/** A credential request failed. */
public final class RequestError extends Exception {}
