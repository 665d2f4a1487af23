/*
 * Turns lip landmarks and a style config into a LipMaterial for rendering. fromConfig builds a
 * FaceOutline from the landmarks and passes it, with the config, to buildUniforms. For the classic
 * style it then adds a coverage-mask texture. buildUniforms derives style-dependent scalars, picks
 * one shader per style, and packs scalar, int, vector, vector-array and color uniforms under their
 * shader names. Both methods are static and share no state.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.JvmStatic;
import kotlin.ranges.RangesKt;

public final class LipStyleFactory {

    /**
     * Multiplier applied to both size vectors that fromConfig builds from mouth width and height.
     */
    public static final float LIP_SCALE = 1.45F;

    public static final float HIGHLIGHT_BASE = 0.16F;

    public static final float VELVET_FACTOR = 0.86F;

    public static final float VELVET_NOISE_FACTOR = 0.82F;

    public static final float LINER_SOFTNESS = 0.12F;

    public static final float MIN_SIZE = 0.1F;

    @NonNull2
    public static final LipStyleFactory INSTANCE = new LipStyleFactory();

    /**
     * Contours are not taken from the landmarks: all three point arrays hold 42 zeros, with
     * separate copies so no two share storage. Only the corners, centre points and sizes come from
     * the landmarks.
     */
    @JvmStatic
    @NonNull2
    public static final LipMaterial fromConfig(
            @NonNull2 LipStyleConfig config,
            @NonNull2 LipLandmarks landmarks
    ) {
        LipStyleConfig l = config;
        LipLandmarks p = landmarks;

        float[] points = new float[42];
        // Each size term is floored at 0.0001, so a zero mouth width still gives positive sizes.
        // For mouth width 200 and height 40, the first vector is (13 × 1.45, max(6, 4) × 1.45) =
        // (18.85, 8.7) and the second is (37.7, 5.72 × 1.45 ≈ 8.29). The scalars that follow are
        // 560, 200, 40, 24, 4, 6 and 30.
        FaceOutline outline = new FaceOutline(
                points,
                Arrays.copyOf(points, 42),
                Arrays.copyOf(points, 42),
                3,
                2,
                new Vec2(1.0F, 1.0F),
                new Vec2(1.0F, 1.0F),
                new Vec2(p.getLeftCornerX(), p.getCornerY()),
                new Vec2(p.getRightCornerX(), p.getCornerY()),
                new Vec2(p.getCenterX(), p.getCupidBowY()),
                new Vec2(p.getCenterX(), p.getLowerCenterY()),
                new Vec2(p.getCenterX(), p.getUpperHighlightY()),
                new Vec2(p.getCenterX(), p.getLowerCenterY()),
                new Vec2(
                        Math.max(p.getMouthWidth() * 0.065F, 0.0001F) * LIP_SCALE,
                        Math.max(p.getMouthWidth() * 0.03F, Math.max(p.getMouthHeight() * 0.1F, 0.0001F)) * LIP_SCALE
                ),
                new Vec2(
                        Math.max(p.getMouthWidth() * 0.13F, 0.0001F) * LIP_SCALE,
                        Math.max(p.getMouthWidth() * 0.0286F, Math.max(p.getMouthHeight() * 0.12F, 0.0001F)) * LIP_SCALE
                ),
                Math.max(p.getMouthWidth() * 2.8F, 0.0001F),
                Math.max(p.getMouthWidth(), 0.0001F),
                Math.max(p.getMouthHeight(), 0.0001F),
                Math.max(p.getMouthWidth() * 0.12F, 0.0001F),
                Math.max(p.getMouthWidth() * 0.02F, 0.0001F),
                Math.max(p.getMouthWidth() * 0.03F, 0.0001F),
                Math.max(p.getMouthWidth() * 0.15F, 0.0001F)
        );

        // The material is always built first; classic only swaps its texture list afterwards, so
        // its uniforms match a direct buildUniforms call.
        LipMaterial material = buildUniforms(l, outline);

        if (l.getStyle() != LipStyle.CLASSIC) {
            return material;
        }

        // Classic needs the coverage texture, bound under the uniform name uCoverageMask.
        TextureRequirement textureRequirement = TextureRequirement.COVERAGE;

        String name = "uCoverageMask";

        // Every other parameter keeps the material's own value, so only the texture list and its
        // name binding change.
        return material.copy(
                material.getStyle(),
                material.getFragmentShader(),
                CollectionsKt.listOf(textureRequirement),
                MapsKt.mapOf(TuplesKt.to(name, textureRequirement)),
                material.getScalarUniforms(),
                material.getIntUniforms(),
                material.getVec2Uniforms(),
                material.getVec2ArrayUniforms(),
                material.getColorUniforms()
        );
    }

    /** 把样式参数和几何统一映射为渲染层 uniform。 */
    @JvmStatic
    @NonNull2
    public static final LipMaterial buildUniforms(
            @NonNull2 LipStyleConfig config,
            @NonNull2 FaceOutline outline
    ) {
        LipStyleConfig l = config;
        FaceOutline p = outline;

        // Detail retention is floored at 0.4, then reshaped per style. Classic keeps it, velvet
        // takes max(r × 0.9, 0.42) and every other style takes max(r, 0.54), both clamped to 0..1.
        // With r = 0.5 this gives 0.5, 0.45 and 0.54. Only classic has no upper clamp, so r = 1.2
        // stays 1.2.
        float localDetailRetention = Math.max(l.getDetailRetention(), 0.4F);
        switch (l.getStyle()) {
            case CLASSIC:
                // classic 保持基础唇妆语义，不额外加强细节保护。
                break;
            case VELVET:
                localDetailRetention =
                        RangesKt.coerceIn(Math.max(localDetailRetention * 0.9F, 0.42F), 0.0F, 1.0F);
                break;
            default:
                localDetailRetention =
                        RangesKt.coerceIn(Math.max(localDetailRetention, 0.54F), 0.0F, 1.0F);
                break;
        }

        float opacity;

        // Classic uses the raw, unclamped intensity; velvet scales it by 0.82 and the others by
        // 0.86, both clamped to 0..1. Intensity 0.8 gives 0.8, 0.656 and 0.688.
        switch (l.getStyle()) {
            case CLASSIC:
                opacity = l.getIntensity();
                break;
            case VELVET:
                opacity = RangesKt.coerceIn(l.getIntensity() * 0.82F, 0.0F, 1.0F);
                break;
            default:
                opacity = RangesKt.coerceIn(l.getIntensity() * 0.86F, 0.0F, 1.0F);
                break;
        }

        // The width stays at least 0.0001 even when the scale is zero or negative.
        float localLinerWidth =
                RangesKt.coerceAtLeast(p.getLinerWidth() * l.getLinerWidthScale(), 0.0001F);
        // Only the liner style widens softness, by featherScale + 0.35; featherScale 1 gives
        // softness × 1.35.
        float localLinerSoftness = l.getStyle() == LipStyle.LIP_LINER
                ? p.getLinerSoftness() * (l.getFeatherScale() + 0.35F)
                : p.getLinerSoftness();

        // The liner shifts by its full width plus half its softness, times linerPosition. Width 4,
        // softness 2 and position 0.5 give (4 + 1) × 0.5 = 2.5 px; every other style gets 0.
        float localLinerPositionOffset = l.getStyle() == LipStyle.LIP_LINER
                ? (localLinerWidth + localLinerSoftness * 0.5F) * l.getLinerPosition()
                : 0.0F;
        // Feather width is 3% of the mouth width times featherScale, floored at 0, so 200 px with
        // scale 1 gives 6. A zero or negative scale yields 0, which also sets uEdgeFeatherEnabled
        // to 0.
        float localFeatherWidth =
                RangesKt.coerceAtLeast(
                        p.getMouthWidthPx() * 0.03F * l.getFeatherScale(),
                        0.0F
                );
        // Both plump terms need the plump style and a positive fullness. Expansion is 12% of mouth
        // width times strength, and the centre boost is 10% of strength capped at 0.1. At 200 px
        // and strength 0.5 they are 12 px and 0.05.
        float localPlumpExpansion = l.getStyle() == LipStyle.PLUMP && l.getFullnessStrength() > 0.0F
                ? p.getMouthWidthPx() * l.getFullnessStrength() * 0.12F
                : 0.0F;

        float localPlumpCenterBoost = l.getStyle() == LipStyle.PLUMP && l.getFullnessStrength() > 0.0F
                ? RangesKt.coerceIn(l.getFullnessStrength() * 0.1F, 0.0F, 0.1F)
                : 0.0F;

        // Highlight strengths from 0 to 4 map linearly onto 0 to 1, and the square root then lifts
        // low values: strength 1 gives 0.25 and a curve of 0.5. Non-glossy styles get 0, which
        // zeroes both highlights.
        float glossNormalized = l.getStyle() == LipStyle.GLOSSY
                ? RangesKt.coerceIn(l.getHighlightStrength() / 4.0F, 0.0F, 1.0F)
                : 0.0F;

        float glossCurve = (float) Math.sqrt(glossNormalized);

        // With intensity 0.8 and curve 0.5 the lower highlight is 0.136 (capped at 0.38), and the
        // upper is 0.136 × 0.66 ≈ 0.09 (capped at 0.25).
        float lowerHighlight = l.getStyle() == LipStyle.GLOSSY
                ? RangesKt.coerceIn(l.getIntensity() * 0.34F * glossCurve, 0.0F, 0.38F)
                : 0.0F;

        float upperHighlight = l.getStyle() == LipStyle.GLOSSY
                ? RangesKt.coerceIn(lowerHighlight * 0.66F, 0.0F, 0.25F)
                : 0.0F;

        // At normalized gloss 0.25, brightness is 1.08, size scale 0.9625 and saturation retention
        // 0.90. Non-glossy styles get 1.04, 1.0 and 1.0.
        float localGlossBrightness = l.getStyle() == LipStyle.GLOSSY
                ? 1.04F + glossNormalized * 0.16F
                : 1.04F;

        float localGlossSizeScale = l.getStyle() == LipStyle.GLOSSY
                ? 0.75F + glossNormalized * 0.85F
                : 1.0F;

        float localGlossSaturationRetention = l.getStyle() == LipStyle.GLOSSY
                ? 0.88F + glossNormalized * 0.08F
                : 1.0F;

        // The velvet, liner-darken, corner-darken and plump-darken values are fixed constants
        // here, not derived from the config.
        Pair[] arrays = new Pair[]{

                TuplesKt.to("uOpacity", opacity),
                TuplesKt.to("uDetailRetention", localDetailRetention),
                TuplesKt.to("uMouthWidthPx", p.getMouthWidthPx()),
                TuplesKt.to("uMouthHeightPx", p.getMouthHeightPx()),
                TuplesKt.to("uCornerFadeRadius", p.getCornerFadeRadius()),
                TuplesKt.to("uGradientExponent", l.getGradientExponent()),
                TuplesKt.to("uLowerHighlightOpacity", lowerHighlight),
                TuplesKt.to("uUpperHighlightOpacity", upperHighlight),
                TuplesKt.to("uGlossVisibility", glossNormalized),
                TuplesKt.to("uGlossBrightnessBoost", localGlossBrightness),
                TuplesKt.to("uGlossSizeScale", localGlossSizeScale),
                TuplesKt.to("uGlossSaturationRetention", localGlossSaturationRetention),
                TuplesKt.to("uVelvetHighlightReduction", l.getStyle() == LipStyle.VELVET ? 0.34F : 0.0F),
                TuplesKt.to("uVelvetNoiseStrength", l.getStyle() == LipStyle.VELVET ? 0.0035F : 0.0F),
                TuplesKt.to("uLinerWidth", localLinerWidth),
                TuplesKt.to("uLinerSoftness", localLinerSoftness),
                TuplesKt.to("uLinerDarken", 0.16F),
                TuplesKt.to("uLinerIntensity", l.getLinerIntensity()),
                TuplesKt.to("uLinerPositionOffsetPx", localLinerPositionOffset),
                TuplesKt.to("uCupidBowBoost", p.getCupidBowBoost()),
                TuplesKt.to("uCornerLinerDarken", 1.1F),
                TuplesKt.to("uEdgeFeatherWidth", localFeatherWidth),
                TuplesKt.to("uEdgeFeatherEnabled", localFeatherWidth > 0.0F ? 1.0F : 0.0F),
                TuplesKt.to("uPlumpExpansionPx", localPlumpExpansion),
                TuplesKt.to("uPlumpCenterBoost", localPlumpCenterBoost),
                TuplesKt.to("uPlumpExtensionDarken", l.getStyle() == LipStyle.PLUMP ? 0.1F : 0.0F)
        };

        // A linked map keeps the uniforms in the order listed above.
        LinkedHashMap map = MapsKt.linkedMapOf(arrays);

        LipStyle localValue = l.getStyle();
        String value;

        // Each style has its own shader. A style outside these six reaches noBranchMatched, and
        // null is returned only if that call returns.
        switch (l.getStyle()) {
            case CLASSIC:
                value = LipShaders.instance.basicShader();
                break;
            case VELVET:
                value = LipShaders.instance.velvetShader();
                break;
            case LIP_LINER:
                value = LipShaders.instance.linerShader();
                break;
            case PLUMP:
                value = LipShaders.instance.plumpShader();
                break;
            case GRADIENT:
                value = LipShaders.instance.gradientShader();
                break;
            case GLOSSY:
                value = LipShaders.instance.glossShader();
                break;
            default:
                WhenErrors.noBranchMatched();
                return null;
        }

        // No textures are set here; fromConfig adds the coverage mask for classic.
        List textures = CollectionsKt.emptyList();
        Map textureBindings = MapsKt.emptyMap();
        Map intUniforms = MapsKt.mapOf(
                TuplesKt.to("uContourPointCount", p.getContourPointCount()),
                TuplesKt.to("uInnerLinePointCount", p.getInnerLinePointCount())
        );

        // Vectors and point arrays pass through from the outline unchanged.
        Map vectorUniforms = MapsKt.mapOf(
                TuplesKt.to("uViewportSize", p.getViewportSize()),
                TuplesKt.to("uTexelSize", p.getTexelSize()),
                TuplesKt.to("uLeftCorner", p.getLeftCorner()),
                TuplesKt.to("uRightCorner", p.getRightCorner()),
                TuplesKt.to("uCupidBow", p.getCupidBow()),
                TuplesKt.to("uLowerCenter", p.getLowerCenter()),
                TuplesKt.to("uUpperHighlightCenter", p.getUpperHighlightCenter()),
                TuplesKt.to("uLowerHighlightCenter", p.getLowerHighlightCenter()),
                TuplesKt.to("uUpperHighlightRadius", p.getUpperHighlightRadius()),
                TuplesKt.to("uLowerHighlightRadius", p.getLowerHighlightRadius())
        );

        Map arrayUniforms = MapsKt.mapOf(
                TuplesKt.to("uOuterContour", p.getOuterContour()),
                TuplesKt.to("uInnerContour", p.getInnerContour()),
                TuplesKt.to("uInnerLine", p.getInnerLine())
        );

        Map colorUniforms = MapsKt.mapOf(
                TuplesKt.to("uLipColor", l.getColor())
        );

        // The argument order matches the copy call in fromConfig: style, shader, textures,
        // bindings, then the scalar, int, vector, vector-array and color uniforms.
        return new LipMaterial(
                localValue,
                value,
                textures,
                textureBindings,
                map,
                intUniforms,
                vectorUniforms,
                arrayUniforms,
                colorUniforms
        );
    }
}
