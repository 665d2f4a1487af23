/*
 * Parses a V from a Lottie JsonReader plus a float, possibly throwing IOException.
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public interface ValueLoader<V> {
    V load(JsonReader jsonReader, float f) throws IOException;
}
