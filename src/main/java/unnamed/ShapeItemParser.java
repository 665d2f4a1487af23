/*
 * Reads the keys of one shape item from a JsonReader2 and builds a ShapeItemData from them. Each
 * key is matched against PROPERTY_NAMES, and unknown keys are skipped. A key that never appears
 * leaves its field null, or false in the case of hidden.
 */
package unnamed;

import java.io.IOException;

public class ShapeItemParser {
    public static final JsonReader2.Options PROPERTY_NAMES = JsonReader2.Options.of("nm", "c", "o", "tr", "hd");

    public static ShapeItemData parse(JsonReader2 reader, BaseLayer2 layer) throws IOException {
        AnimatableFloat opacity = null;
        String name2 = null;
        AnimatableFloat width = null;
        TransformValue transform = null;
        boolean hidden = false;

        while (reader.hasNext()) {
            // selectName returns the key's index in PROPERTY_NAMES, so "nm" gives 0 and "tr" gives
            // 3 and goes to parseTransform. Any other result falls through to default.
            switch (reader.selectName(PROPERTY_NAMES)) {
                case 0:
                    name2 = reader.nextString();
                    break;
                case 1:
                    opacity = ResourceLoaders.parseFloat(reader, layer, false);
                    break;
                case 2:
                    width = ResourceLoaders.parseFloat(reader, layer, false);
                    break;
                case 3:
                    transform = ShapeValueParser.parseTransform(reader, layer);
                    break;
                case 4:
                    hidden = reader.nextBoolean();
                    break;
                default:
                    reader.skip();
                    break;
            }
        }

        // A repeated key is overwritten on each occurrence, so the last value read wins.
        return new ShapeItemData(name2, opacity, width, transform, hidden);
    }
}
