package core;

import app.tasks.Logger;

/** The log handler type under the name the billing files use. */
public interface LogSink extends Logger {}
