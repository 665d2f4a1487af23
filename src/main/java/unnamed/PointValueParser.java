/*
 * Reads a point as two numbers, optionally wrapped in an array, and scales each from a percentage
 * by the given scale.
 */
package unnamed;

import java.io.IOException;

/** Helper class to parse animatable points. */
public class PointValueParser implements ValueLoader<ixf> {

  public static final PointValueParser INSTANCE = new PointValueParser();

  @Override
  public ixf load(JsonReader2 reader, float scale)
      throws IOException {
    boolean isArray = reader.peek() == JsonReader2.Token.BEGIN_ARRAY;
    if (isArray) {
      reader.beginArray();
    }
    float x = (float) reader.nextDouble();
    float y = (float) reader.nextDouble();
    // Values after the first two, such as a third number in [50, 25, 0], are skipped so that
    // endArray finds the array's end.
    while (reader.hasNext()) {
      reader.skipValue();
    }
    if (isArray) {
      reader.endArray();
    }
    // For example, [50, 25] with scale 2 gives (1.0, 0.5).
    return new ixf(x / 100f * scale, y / 100f * scale);
  }
}
