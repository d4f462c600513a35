package core;

import java.util.List;

public abstract class Mapper {

    /**
     * Subclasses turn the whole list of values into one result.
     */
    public abstract U3.a map(List values);
}
