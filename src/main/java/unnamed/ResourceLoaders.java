/*
 * Builds animation value objects from a JsonReader2 by parsing a keyframe list with
 * KeyframeParsers.parseKeyframes and wrapping it in the result type. Each loader picks a value
 * parser and a scale: 1.0f for unscaled values, AnimationScales.getScale() for scaled ones. The
 * final boolean passed to parseKeyframes is false everywhere except loadMultiDimensionAnimation.
 * Any IOException from the reader propagates to the caller.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public class ResourceLoaders {
    /**
     * The scale is passed through as given; loadItems is this same call with the scale fixed at
     * 1.0f.
     */
    public static <T> List<KeyframeEntry<T>> loadItemsScaled(JsonReader2 reader, float scale, AnimationComposition composition, ValueLoader<T> parser) throws IOException {
        return KeyframeParsers.parseKeyframes(reader, composition, scale, parser, false);
    }

    public static <T> List<KeyframeEntry<T>> loadItems(JsonReader2 reader, AnimationComposition composition, ValueLoader<T> parser) throws IOException {
        return KeyframeParsers.parseKeyframes(reader, composition, 1.0f, parser, false);
    }

    public static IntegerKeyframeAnimator loadIntegerAnimator(JsonReader2 reader, AnimationComposition composition) throws IOException {
        return new IntegerKeyframeAnimator(loadItems(reader, composition, IntegerValueLoader.INSTANCE));
    }

    public static KeyframeAnimationWrapper loadKeyframeAnimationWrapper(JsonReader2 reader, AnimationComposition composition) throws IOException {
        return new KeyframeAnimationWrapper(loadItemsScaled(reader, AnimationScales.getScale(), composition, ShapeDataValueLoader.INSTANCE));
    }

    public static AnimatableFloat loadScaledFloat(JsonReader2 reader, AnimationComposition composition) throws IOException {
        // Same as loadFloat with scaled set to true, so the scale comes from AnimationScales.
        return loadFloat(reader, composition, true);
    }

    public static AnimatableFloat loadFloat(JsonReader2 reader, AnimationComposition composition, boolean scaled) throws IOException {
        // The flag selects the scale: true uses AnimationScales.getScale(), false uses 1.0f,
        // matching loadItems.
        return new AnimatableFloat(loadItemsScaled(reader, scaled ? AnimationScales.getScale() : 1.0f, composition, FloatValueLoader.INSTANCE));
    }

    public static ShapeDataAnimation loadShapeDataAnimation(JsonReader2 reader, AnimationComposition composition, int constraint) throws IOException {
        // A new ConstantValueParser is built on each call around the constraint value.
        return new ShapeDataAnimation(loadItems(reader, composition, new ConstantValueParser(constraint)));
    }

    public static ImageFallback loadImageFallback(JsonReader2 reader, AnimationComposition composition) throws IOException {
        return new ImageFallback(loadItems(reader, composition, ImageSourceParser.INSTANCE));
    }

    public static MultiDimensionAnimation loadMultiDimensionAnimation(JsonReader2 reader, AnimationComposition composition) throws IOException {
        // Calls parseKeyframes directly because both helpers always pass false for the final flag,
        // while this loader needs true.
        return new MultiDimensionAnimation(KeyframeParsers.parseKeyframes(reader, composition, AnimationScales.getScale(), MultiDimensionParser.INSTANCE, true));
    }

    public static PointKeyframeAnimation loadPointAnimation(JsonReader2 reader, AnimationComposition composition) throws IOException {
        return new PointKeyframeAnimation(loadItems(reader, composition, PointValueParser.INSTANCE));
    }

    public static ScaledShapeAnimation loadScaledShapeAnimation(JsonReader2 reader, AnimationComposition composition) throws IOException {
        return new ScaledShapeAnimation(loadItemsScaled(reader, AnimationScales.getScale(), composition, ScaledShapeParser.INSTANCE));
    }
}
