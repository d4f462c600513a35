package core;

import kotlin.collections.EmptyList;

public abstract class DefaultConfig {
    public static final F1.b_2 DEFAULTS;

    static {
        EmptyList empty = EmptyList.INSTANCE;
        // All five constructor slots receive the same shared EmptyList.INSTANCE.
        DEFAULTS = new F1.b_2(empty, empty, empty, empty, empty);
    }
}
