package unnamed;

import java.io.IOException;

public interface ValueLoader<V> {
    /**
     * Reads one value from jsonReader; any IOException propagates to the caller.
     */
    V load(JsonReader2 jsonReader, float f) throws IOException;
}
