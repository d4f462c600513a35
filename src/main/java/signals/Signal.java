package signals;

/** A value-less event a collector emits. */
public final class Signal {}
