/*
 * Reads one gradient-fill JSON object from a JsonReader2 into a GradientFill. The loop matches
 * each key against NAMES, fills a local, and skips unknown keys together with their values. Colors
 * sit in a nested object whose point count has to be read before the color data. Opacity and both
 * points are loaded through ResourceLoaders with the same baseLayer. A missing opacity becomes a
 * fixed default, while a missing name, type or colors stays null.
 */
package unnamed;

import android.graphics.Path;

import java.io.IOException;
import java.util.Collections;

public class GradientFillParser extends Object {

    /**
     * selectName returns a key's position in this list, so this order must match the case numbers
     * in parse: nm is 0 and hd is 7.
     */
    public static final JsonReader2.Options NAMES =
        ((JsonReader2.Options)(null)).of("nm", "g", "o", "t", "s", "e", "r", "hd");
    public static final JsonReader2.Options POINT_KEYS =
        ((JsonReader2.Options)(null)).of("p", "k");

    public static GradientFill parse(JsonReader2 jsonReader, BaseLayer2 baseLayer) throws IOException {
        String name = null;
        GradientType2 type = null;
        ImageFallback imageFallback = null;
        boolean hidden = false;
        ShapeDataAnimation colorAnimation = null;
        AnimatableValue startPoint = null;
        AnimatableValue endPoint = null;
        Path.FillType fillType = Path.FillType.WINDING;
        while (jsonReader.hasNext()) {
            switch (jsonReader.selectName(NAMES)) {
                case 0:
                    name = jsonReader.nextString();
                    break;
                case 1: {
                    // Keys are handled in stream order, so if k comes before p the color loader
                    // receives -1 as the point count.
                    int points = -1;
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        switch (jsonReader.selectName(POINT_KEYS)) {
                            case 0:
                                points = jsonReader.nextInt();
                                break;
                            case 1:
                                colorAnimation = ResourceLoaders.loadGradientColors(jsonReader, baseLayer, points);
                                break;
                            default:
                                jsonReader.skipName();
                                jsonReader.skipValue();
                                break;
                        }
                    }
                    jsonReader.endObject();
                    break;
                }
                case 2:
                    imageFallback = ResourceLoaders.loadOpacity(jsonReader, baseLayer);
                    break;
                case 3:
                    // Only 1 maps to LINEAR; any other number, such as 2, gives RADIAL.
                    type = jsonReader.nextInt() == 1 ? GradientType2.LINEAR : GradientType2.RADIAL;
                    break;
                case 4:
                    startPoint = ResourceLoaders.loadPoint(jsonReader, baseLayer);
                    break;
                case 5:
                    endPoint = ResourceLoaders.loadPoint(jsonReader, baseLayer);
                    break;
                case 6:
                    // 1 keeps WINDING and every other value picks EVEN_ODD; without an r key the
                    // WINDING default stands.
                    fillType = jsonReader.nextInt() == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
                    break;
                case 7:
                    hidden = jsonReader.nextBoolean();
                    break;
                default:
                    jsonReader.skipName();
                    jsonReader.skipValue();
                    break;
            }
        }

        // With no o key the fill is fully opaque: one static keyframe holding 100.
        if (imageFallback == null) {
            imageFallback = new ImageFallback(Collections.singletonList(new Keyframe<>(Integer.valueOf(100))));
        }

        return new GradientFill(name, type, fillType, colorAnimation, imageFallback, startPoint, endPoint, null, null, hidden);
    }
}
