/*
 * Reads one shape object from JSON. It scans keys for "ty" and "d", stops once the type is read,
 * and hands the reader to a per-type reader that consumes the rest of the object. Whatever remains
 * is then skipped before the object is closed. A missing type returns null, and an unknown type
 * logs a warning and returns null.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.io.IOException;

/** Logic to parse a shape item by its type. */
public class ShapeParser {

  /**
   * Index 0 matches "ty" and index 1 matches "d", the two cases of the switch below.
   */
  public static final JsonReader2.NameOptions shapeTypeSelector = JsonReader2.NameOptions.of("ty", "d");

  @Nullable
  public static Resolver parseShape(
      JsonReader2 reader, BaseLayer2 layer) throws IOException {
    // Stays 2 unless "d" appears before "ty"; only the ellipse and star readers receive it.
    int ddd = 2;
    String type = null;
    reader.beginObject();
    // Stop at the type; the rest of the object is read by the type's reader.
    searchLoop:
    while (reader.hasNext()) {
      switch (reader.selectName(shapeTypeSelector)) {
        case 0:
          type = reader.nextString();
          // The labeled break leaves the whole loop, not just the switch, so the type's reader
          // starts at the key after "ty".
          break searchLoop;
        case 1:
          ddd = reader.nextInt();
          break;
        default:
          // Keys other than "ty" and "d" are skipped with their values.
          reader.skipName();
          reader.skipValue();
      }
    }
    if (type == null) {
      return null;
    }
    Resolver shape = null;
    switch (type) {
      case "gr":
        shape = GroupReader.read(reader, layer);
        break;
      case "sh":
        shape = PathShapeReader.read(reader, layer);
        break;
      case "el":
        shape = EllipseReader.read(reader, layer, ddd);
        break;
      case "rc":
        shape = RectangleReader.read(reader, layer);
        break;
      case "tr":
        shape = ShapeValueParser.parseTransform(reader, layer);
        break;
      case "fl":
        shape = FillReader.read(reader, layer);
        break;
      case "gf":
        shape = qa8.a(reader, layer);
        break;
      case "gs":
        shape = GradientStrokeReader.read(reader, layer);
        break;
      case "st":
        shape = StrokeReader.read(reader, layer);
        break;
      case "sr":
        shape = StarReader.read(reader, layer, ddd);
        break;
      case "tm":
        shape = TrimPathReader.read(reader, layer);
        break;
      case "rd":
        shape = RoundedCornersReader.read(reader, layer);
        break;
      case "rp":
        shape = ShapeItemParser.parse(reader, layer);
        break;
      case "mm":
        shape = MergePathsReader.read(reader);
        // The shape is still returned; the layer only records a warning.
        layer.addWarning("Animation contains merge paths. Merge paths are only supported on KitKat+ "
                + "and must be manually enabled by calling " + "enableMergePathsForKitKatAndAbove().");
        break;
      default:
        // For an unknown type the shape stays null, and the loop below consumes the remaining
        // values.
        Logger2.warning("Unknown shape type " + type);
    }
    // Consumes whatever the type's reader left unread, or the whole remainder for an unknown type,
    // so that endObject finds the object's end.
    while (reader.hasNext()) {
      reader.skipValue();
    }
    reader.endObject();
    return shape;
  }
}
