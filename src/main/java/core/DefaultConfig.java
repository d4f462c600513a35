package core;

import q3.q_2;

public abstract class DefaultConfig {
    public static final F1.b_2 DEFAULTS;

    static {
        q_2 empty = q_2.a;
        // All five constructor slots receive the same shared q_2.a instance.
        DEFAULTS = new F1.b_2(empty, empty, empty, empty, empty);
    }
}
