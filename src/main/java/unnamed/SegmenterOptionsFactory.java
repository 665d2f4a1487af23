/*
 * Static factories for SkinColorSegmenter, SkinColorConfig and SkinToneRenderer. Each segmenter
 * family (mode only, source, asset, file path, URI) funnels into one full-argument method, and
 * shorter overloads fill missing trailing arguments through a WithDefaults helper driven by a
 * bitmask. Defaults are mode 0, policy BALANCED and, for assets, a bundled model name; the
 * trailing marker argument is ignored.
 */
package unnamed;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.JvmStatic;

public final class SegmenterOptionsFactory {
    @NonNull2
    public final static SegmenterOptionsFactory INSTANCE = new SegmenterOptionsFactory();

    @JvmStatic
    @NonNull2
    public static final SkinColorConfig defaultOptions() {
        // Each call builds a new object; nothing is cached.
        return new SkinColorConfig();
    }

    @JvmStatic
    @NonNull2
    public static final SkinToneRenderer newSettings() {
        return new SkinToneRenderer();
    }

    @JvmStatic
    @NonNull2
    public static final SkinColorSegmenter newEmptyOptions() {
        return new SkinColorSegmenter();
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter forMode(int mode) {
        // Mask 2 marks the policy, so the null passed here is replaced by BALANCED.
        return forModeAndPolicyWithDefaults(mode, null, 2, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter forModeAndPolicy(int mode, @NonNull2 SkinColorSegmenter.Policy policy) {
        // The segmenter is built with a null source; only mode and policy are given.
        return new SkinColorSegmenter(null, mode, policy);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter forSource(@NonNull2 SkinColorSegmenter.Source source) {
        // Mask 6 sets bits 2 and 4, so mode and policy both take defaults, 0 and BALANCED; the
        // values passed here are placeholders.
        return forSourceModeAndPolicyWithDefaults(source, 0, null, 6, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter forSourceAndMode(@NonNull2 SkinColorSegmenter.Source source, int mode) {
        // Mask 4 defaults only the policy; the given mode is kept.
        return forSourceModeAndPolicyWithDefaults(source, mode, null, 4, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter forSourceModeAndPolicy(@NonNull2 SkinColorSegmenter.Source source, int mode, @NonNull2 SkinColorSegmenter.Policy policy) {
        return new SkinColorSegmenter(source, mode, policy);
    }

    // Bits set in mask select the default for the matching argument.
    public static SkinColorSegmenter forModeAndPolicyWithDefaults(int mode, SkinColorSegmenter.Policy policy, int mask, Object marker) {
        // Bit 2 stands for the policy argument; the mode has no bit tested, so it is always used
        // as given.
        if ((mask & 2) != 0) {
            policy = SkinColorSegmenter.Policy.BALANCED;
        }
        return forModeAndPolicy(mode, policy);
    }

    // Bits set in mask select the default for the matching argument.
    public static SkinColorSegmenter forSourceModeAndPolicyWithDefaults(SkinColorSegmenter.Source source, int mode, SkinColorSegmenter.Policy policy, int mask, Object marker) {
        // Bit 2 maps to mode and bit 4 to policy; the source has no bit and is always passed
        // through.
        if ((mask & 2) != 0) {
            mode = 0;
        }
        if ((mask & 4) != 0) {
            policy = SkinColorSegmenter.Policy.BALANCED;
        }
        return forSourceModeAndPolicy(source, mode, policy);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromAsset(@NonNull2 String assetPath) {
        // Mask 14 is 2 plus 4 plus 8, so asset name, mode and policy all take defaults and the
        // arguments passed here are replaced.
        return fromAssetNameModeAndPolicyWithDefaults(assetPath, null, 0, null, 14, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromAssetAndName(@NonNull2 String assetPath, @NonNull2 String assetName) {
        // Mask 12 is 4 plus 8: mode becomes 0 and policy BALANCED while the given asset name
        // stays.
        return fromAssetNameModeAndPolicyWithDefaults(assetPath, assetName, 0, null, 12, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromAssetNameAndMode(@NonNull2 String assetPath, @NonNull2 String assetName, int mode) {
        // Mask 8 defaults only the policy.
        return fromAssetNameModeAndPolicyWithDefaults(assetPath, assetName, mode, null, 8, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromAssetNameModeAndPolicy(@NonNull2 String assetPath, @NonNull2 String assetName, int mode, @NonNull2 SkinColorSegmenter.Policy policy) {
        // The Source factory turns asset path and name into the segmenter's model source.
        return new SkinColorSegmenter(SkinColorSegmenter.Source.FACTORY.asset(assetPath, assetName), mode, policy);
    }

    // Bits set in mask select the default for the matching argument.
    public static SkinColorSegmenter fromAssetNameModeAndPolicyWithDefaults(String assetPath, String assetName, int mode, SkinColorSegmenter.Policy policy, int mask, Object marker) {
        if ((mask & 2) != 0) {
            // Bit 2 replaces the asset name with the bundled default model file; the asset path
            // has no bit and is always kept.
            assetName = "model/selfie_multiclass_256x256.tflite";
        }
        if ((mask & 4) != 0) {
            mode = 0;
        }
        if ((mask & 8) != 0) {
            policy = SkinColorSegmenter.Policy.BALANCED;
        }
        return fromAssetNameModeAndPolicy(assetPath, assetName, mode, policy);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromPath(@NonNull2 String path) {
        // Mask 6 defaults both mode and policy, as in the source family.
        return fromPathModeAndPolicyWithDefaults(path, 0, null, 6, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromPathAndMode(@NonNull2 String path, int mode) {
        // Mask 4 keeps the given mode and defaults the policy to BALANCED.
        return fromPathModeAndPolicyWithDefaults(path, mode, null, 4, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromPathModeAndPolicy(@NonNull2 String path, int mode, @NonNull2 SkinColorSegmenter.Policy policy) {
        return new SkinColorSegmenter(SkinColorSegmenter.Source.FACTORY.path(path), mode, policy);
    }

    // Bits set in mask select the default for the matching argument.
    public static SkinColorSegmenter fromPathModeAndPolicyWithDefaults(String path, int mode, SkinColorSegmenter.Policy policy, int mask, Object marker) {
        if ((mask & 2) != 0) {
            mode = 0;
        }
        if ((mask & 4) != 0) {
            policy = SkinColorSegmenter.Policy.BALANCED;
        }
        return fromPathModeAndPolicy(path, mode, policy);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromUri(@NonNull2 String pathOrUri) {
        // Same masks as the path family: 6 defaults mode and policy.
        return fromUriModeAndPolicyWithDefaults(pathOrUri, 0, null, 6, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromUriAndMode(@NonNull2 String pathOrUri, int mode) {
        // Mask 4 keeps the given mode and defaults only the policy.
        return fromUriModeAndPolicyWithDefaults(pathOrUri, mode, null, 4, null);
    }

    @JvmStatic
    @NonNull2
    @JvmOverloads
    public static final SkinColorSegmenter fromUriModeAndPolicy(@NonNull2 String pathOrUri, int mode, @NonNull2 SkinColorSegmenter.Policy policy) {
        return new SkinColorSegmenter(SkinColorSegmenter.Source.FACTORY.uri(pathOrUri), mode, policy);
    }

    // Bits set in mask select the default for the matching argument.
    public static SkinColorSegmenter fromUriModeAndPolicyWithDefaults(String pathOrUri, int mode, SkinColorSegmenter.Policy policy, int mask, Object marker) {
        if ((mask & 2) != 0) {
            mode = 0;
        }
        if ((mask & 4) != 0) {
            policy = SkinColorSegmenter.Policy.BALANCED;
        }
        return fromUriModeAndPolicy(pathOrUri, mode, policy);
    }
}
