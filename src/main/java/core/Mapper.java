/*
 * Abstract converter from a raw List of values to a single JSON element.
 */
package core;

import java.util.List;

public abstract class Mapper {

    public abstract kotlinx.serialization.json.JsonElement map(List values);
}
