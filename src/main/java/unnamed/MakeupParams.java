/*
 * Holds every makeup setting for one beauty module and mirrors each change to the module as soon
 * as it is made. Each setter stores its value in a field and then pushes it under a fixed string
 * key, through updateAttributesBackground for numbers and colors or updateTexture for texture
 * bundles; flags travel as 1.0 or 0.0 and colors as toParamValue(). buildParams reads the same
 * fields back into one ordered map under the same keys, so a key renamed in a setter must also
 * change there. setCombinationAndReset applies a combination bundle and then either restores
 * defaults through reset or re-sends the whole current map as one update.
 */
package unnamed;

import java.util.LinkedHashMap;

/**
 * 美妆参数
 */
public final class MakeupParams extends BeautyModule {
    /**
     * These fields are public, so assigning one directly skips the update call its setter makes,
     * while buildParams still picks up the new value on its next call.
     */
    public int lipType;
    public boolean twoColor;
    public boolean lipHighlightEnable;
    public double lipHighlightStrength;
    public boolean browWarp;
    public int browWarpType;
    /**
     * Only setRendererEnabled passes this on, to the renderer; buildParams never puts it in the
     * map and reset never changes it.
     */
    public boolean rendererEnabled;
    /**
     * Per-area intensities, each sent unchanged under its own makeup_intensity_ key; reset sets
     * every one of them to 0.0.
     */
    public double lipIntensity;
    public double eyeLinerIntensity;
    public double blusherIntensity;
    public double pupilIntensity;
    public double eyeBrowIntensity;
    public double eyeIntensity;
    public double eyelashIntensity;
    public double foundationIntensity;
    public double highlightIntensity;
    public double shadowIntensity;
    /**
     * Texture bundles for each makeup area; null means no texture, and buildParams leaves a null
     * slot's tex_ key out of the map instead of sending null.
     */
    @Nullable
    public BundleInfo lipTexture;
    @Nullable
    public BundleInfo browTexture;
    @Nullable
    public BundleInfo eyeTexture;
    @Nullable
    public BundleInfo eye2Texture;
    @Nullable
    public BundleInfo eye3Texture;
    @Nullable
    public BundleInfo eye4Texture;
    @Nullable
    public BundleInfo pupilTexture;
    @Nullable
    public BundleInfo eyeLashTexture;
    @Nullable
    public BundleInfo eyeLinerTexture;
    @Nullable
    public BundleInfo blusherTexture;
    @Nullable
    public BundleInfo blusher2Texture;
    @Nullable
    public BundleInfo foundationTexture;
    @Nullable
    public BundleInfo highlightTexture;
    @Nullable
    public BundleInfo shadowTexture;
    /**
     * Colors start as all-zero RGBA, the same value reset restores; buildParams converts each one
     * with toParamValue() every time it runs, so they are always present in the map.
     */
    @NonNull
    public ColorRgbaData lipColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData lipColorV2 = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData lipColor2 = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData eyeLinerColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData eyelashColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData blusherColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData blusherColor2 = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData foundationColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData highlightColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData shadowColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData eyeBrowColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData pupilColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData eyeColor = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData eyeColor2 = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData eyeColor3 = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    @NonNull
    public ColorRgbaData eyeColor4 = new ColorRgbaData(0.0, 0.0, 0.0, 0.0);
    /**
     * Blend modes for the textures of the same name, sent as boxed ints under blend_type_tex_
     * keys; all default to 0 except pupilBlend.
     */
    public int eyeBlend;
    public int eye2Blend;
    public int eye3Blend;
    public int eye4Blend;
    public int eyeLashBlend;
    public int eyeLinerBlend;
    public int blusherBlend;
    public int blusher2Blend;
    /**
     * pupilBlend alone starts at 1, and reset sets it back to 1 so a reset object matches a
     * freshly built one.
     */
    public int pupilBlend = 1;

    /**
     * Hands the bundle to BeautyModule; the field values come from the initializers above, and
     * this constructor itself makes no update call.
     */
    public MakeupParams(@NonNull BundleInfo params) {
        super(params);
    }

    public int getLipType() {
        return lipType;
    }

    /**
     * Sent as a boxed int, unlike the on/off flags, which go out as doubles.
     */
    public void setLipType(int lipType) {
        this.lipType = lipType;
        updateAttributesBackground("lip_type", lipType);
    }

    public boolean isTwoColor() {
        return twoColor;
    }

    /**
     * The flag goes out as 1.0 or 0.0, the same encoding buildParams uses for is_two_color, so
     * single updates and full rebuilds agree.
     */
    public void setTwoColor(boolean twoColor) {
        this.twoColor = twoColor;
        updateAttributesBackground("is_two_color", twoColor ? 1.0 : 0.0);
    }

    public boolean isLipHighlightEnable() {
        return lipHighlightEnable;
    }

    public void setLipHighlightEnable(boolean lipHighlightEnable) {
        this.lipHighlightEnable = lipHighlightEnable;
        updateAttributesBackground("makeup_lip_highlight_enable", lipHighlightEnable ? 1.0 : 0.0);
    }

    public double getLipHighlightStrength() {
        return lipHighlightStrength;
    }

    /**
     * The strength is passed through unchecked; any double, negative or above 1, reaches the
     * module as given.
     */
    public void setLipHighlightStrength(double lipHighlightStrength) {
        this.lipHighlightStrength = lipHighlightStrength;
        updateAttributesBackground("makeup_lip_highlight_strength", lipHighlightStrength);
    }

    public boolean isBrowWarp() {
        return browWarp;
    }

    /**
     * Like the other flags, true becomes 1.0 and false 0.0 under brow_warp.
     */
    public void setBrowWarp(boolean browWarp) {
        this.browWarp = browWarp;
        updateAttributesBackground("brow_warp", browWarp ? 1.0 : 0.0);
    }

    public int getBrowWarpType() {
        return browWarpType;
    }

    /**
     * Stored and sent as an int under brow_warp_type, the same key buildParams writes.
     */
    public void setBrowWarpType(int browWarpType) {
        this.browWarpType = browWarpType;
        updateAttributesBackground("brow_warp_type", browWarpType);
    }

    public double getLipIntensity() {
        return lipIntensity;
    }

    /**
     * Each intensity setter stores first and then pushes under the key buildParams uses, so
     * setLipIntensity(0.6) sends makeup_intensity_lip = 0.6 and a later buildParams returns 0.6
     * for that key too.
     */
    public void setLipIntensity(double lipIntensity) {
        this.lipIntensity = lipIntensity;
        updateAttributesBackground("makeup_intensity_lip", lipIntensity);
    }

    public double getEyeLinerIntensity() {
        return eyeLinerIntensity;
    }

    public void setEyeLinerIntensity(double eyeLinerIntensity) {
        this.eyeLinerIntensity = eyeLinerIntensity;
        updateAttributesBackground("makeup_intensity_eyeLiner", eyeLinerIntensity);
    }

    public double getBlusherIntensity() {
        return blusherIntensity;
    }

    public void setBlusherIntensity(double blusherIntensity) {
        this.blusherIntensity = blusherIntensity;
        updateAttributesBackground("makeup_intensity_blusher", blusherIntensity);
    }

    public double getPupilIntensity() {
        return pupilIntensity;
    }

    public void setPupilIntensity(double pupilIntensity) {
        this.pupilIntensity = pupilIntensity;
        updateAttributesBackground("makeup_intensity_pupil", pupilIntensity);
    }

    public double getEyeBrowIntensity() {
        return eyeBrowIntensity;
    }

    public void setEyeBrowIntensity(double eyeBrowIntensity) {
        this.eyeBrowIntensity = eyeBrowIntensity;
        updateAttributesBackground("makeup_intensity_eyeBrow", eyeBrowIntensity);
    }

    public double getEyeIntensity() {
        return eyeIntensity;
    }

    public void setEyeIntensity(double eyeIntensity) {
        this.eyeIntensity = eyeIntensity;
        updateAttributesBackground("makeup_intensity_eye", eyeIntensity);
    }

    public double getEyelashIntensity() {
        return eyelashIntensity;
    }

    public void setEyelashIntensity(double eyelashIntensity) {
        this.eyelashIntensity = eyelashIntensity;
        updateAttributesBackground("makeup_intensity_eyelash", eyelashIntensity);
    }

    public double getFoundationIntensity() {
        return foundationIntensity;
    }

    public void setFoundationIntensity(double foundationIntensity) {
        this.foundationIntensity = foundationIntensity;
        updateAttributesBackground("makeup_intensity_foundation", foundationIntensity);
    }

    public double getHighlightIntensity() {
        return highlightIntensity;
    }

    public void setHighlightIntensity(double highlightIntensity) {
        this.highlightIntensity = highlightIntensity;
        updateAttributesBackground("makeup_intensity_highlight", highlightIntensity);
    }

    public double getShadowIntensity() {
        return shadowIntensity;
    }

    public void setShadowIntensity(double shadowIntensity) {
        this.shadowIntensity = shadowIntensity;
        updateAttributesBackground("makeup_intensity_shadow", shadowIntensity);
    }

    @Nullable
    public BundleInfo getLipTexture() {
        return lipTexture;
    }

    /**
     * updateTexture runs before the field is written, so if it throws, getLipTexture still returns
     * the old bundle; a null bundle is passed to updateTexture as it is.
     */
    public void setLipTexture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_lip", bundleInfo);
        this.lipTexture = bundleInfo;
    }

    @Nullable
    public BundleInfo getBrowTexture() {
        return browTexture;
    }

    public void setBrowTexture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_brow", bundleInfo);
        this.browTexture = bundleInfo;
    }

    @Nullable
    public BundleInfo getEyeTexture() {
        return eyeTexture;
    }

    public void setEyeTexture(@Nullable BundleInfo bundleInfo) {
        // Same order as the lip setter: the module is told first, and the field changes only after
        // updateTexture returns.
        updateTexture("tex_eye", bundleInfo);
        this.eyeTexture = bundleInfo;
    }

    @Nullable
    public BundleInfo getEye2Texture() {
        return eye2Texture;
    }

    public void setEye2Texture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_eye2", bundleInfo);
        this.eye2Texture = bundleInfo;
    }

    @Nullable
    public BundleInfo getEye3Texture() {
        return eye3Texture;
    }

    public void setEye3Texture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_eye3", bundleInfo);
        this.eye3Texture = bundleInfo;
    }

    @Nullable
    public BundleInfo getEye4Texture() {
        return eye4Texture;
    }

    public void setEye4Texture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_eye4", bundleInfo);
        this.eye4Texture = bundleInfo;
    }

    @Nullable
    public BundleInfo getPupilTexture() {
        return pupilTexture;
    }

    public void setPupilTexture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_pupil", bundleInfo);
        this.pupilTexture = bundleInfo;
    }

    @Nullable
    public BundleInfo getEyeLashTexture() {
        return eyeLashTexture;
    }

    public void setEyeLashTexture(@Nullable BundleInfo bundleInfo) {
        // The key keeps the capital L of tex_eyeLash, matching buildParams; keys are compared
        // exactly, so changing the case here alone would split the two paths.
        updateTexture("tex_eyeLash", bundleInfo);
        this.eyeLashTexture = bundleInfo;
    }

    @Nullable
    public BundleInfo getEyeLinerTexture() {
        return eyeLinerTexture;
    }

    public void setEyeLinerTexture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_eyeLiner", bundleInfo);
        this.eyeLinerTexture = bundleInfo;
    }

    @Nullable
    public BundleInfo getBlusherTexture() {
        return blusherTexture;
    }

    public void setBlusherTexture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_blusher", bundleInfo);
        this.blusherTexture = bundleInfo;
    }

    @Nullable
    public BundleInfo getBlusher2Texture() {
        return blusher2Texture;
    }

    public void setBlusher2Texture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_blusher2", bundleInfo);
        this.blusher2Texture = bundleInfo;
    }

    @Nullable
    public BundleInfo getFoundationTexture() {
        return foundationTexture;
    }

    public void setFoundationTexture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_foundation", bundleInfo);
        this.foundationTexture = bundleInfo;
    }

    @Nullable
    public BundleInfo getHighlightTexture() {
        return highlightTexture;
    }

    public void setHighlightTexture(@Nullable BundleInfo bundleInfo) {
        updateTexture("tex_highlight", bundleInfo);
        this.highlightTexture = bundleInfo;
    }

    @Nullable
    public BundleInfo getShadowTexture() {
        return shadowTexture;
    }

    /**
     * Here the field is written before updateTexture, the reverse of the other texture setters, so
     * shadowTexture holds the new bundle even if updateTexture throws.
     */
    public void setShadowTexture(@Nullable BundleInfo bundleInfo) {
        this.shadowTexture = bundleInfo;
        updateTexture("tex_shadow", bundleInfo);
    }

    @NonNull
    public ColorRgbaData getLipColor() {
        return lipColor;
    }

    /**
     * The reference is stored as given; the update sends the toParamValue() result computed at
     * this moment, while buildParams recomputes it from the stored object each time.
     */
    public void setLipColor(@NonNull ColorRgbaData value) {
        lipColor = value;
        updateAttributesBackground("makeup_lip_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getLipColorV2() {
        return lipColorV2;
    }

    /**
     * A separate key from makeup_lip_color, so the two lip colors are set and sent independently.
     */
    public void setLipColorV2(@NonNull ColorRgbaData value) {
        lipColorV2 = value;
        updateAttributesBackground("makeup_lip_color_v2", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getLipColor2() {
        return lipColor2;
    }

    public void setLipColor2(@NonNull ColorRgbaData value) {
        lipColor2 = value;
        updateAttributesBackground("makeup_lip_color2", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getEyeLinerColor() {
        return eyeLinerColor;
    }

    public void setEyeLinerColor(@NonNull ColorRgbaData value) {
        eyeLinerColor = value;
        updateAttributesBackground("makeup_eyeLiner_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getEyelashColor() {
        return eyelashColor;
    }

    public void setEyelashColor(@NonNull ColorRgbaData value) {
        eyelashColor = value;
        updateAttributesBackground("makeup_eyelash_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getBlusherColor() {
        return blusherColor;
    }

    public void setBlusherColor(@NonNull ColorRgbaData value) {
        blusherColor = value;
        updateAttributesBackground("makeup_blusher_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getBlusherColor2() {
        return blusherColor2;
    }

    public void setBlusherColor2(@NonNull ColorRgbaData value) {
        blusherColor2 = value;
        updateAttributesBackground("makeup_blusher_color2", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getFoundationColor() {
        return foundationColor;
    }

    public void setFoundationColor(@NonNull ColorRgbaData value) {
        foundationColor = value;
        updateAttributesBackground("makeup_foundation_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(@NonNull ColorRgbaData value) {
        highlightColor = value;
        updateAttributesBackground("makeup_highlight_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(@NonNull ColorRgbaData value) {
        shadowColor = value;
        updateAttributesBackground("makeup_shadow_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getEyeBrowColor() {
        return eyeBrowColor;
    }

    public void setEyeBrowColor(@NonNull ColorRgbaData value) {
        eyeBrowColor = value;
        updateAttributesBackground("makeup_eyeBrow_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getPupilColor() {
        return pupilColor;
    }

    public void setPupilColor(@NonNull ColorRgbaData value) {
        pupilColor = value;
        updateAttributesBackground("makeup_pupil_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(@NonNull ColorRgbaData value) {
        eyeColor = value;
        updateAttributesBackground("makeup_eye_color", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getEyeColor2() {
        return eyeColor2;
    }

    public void setEyeColor2(@NonNull ColorRgbaData value) {
        eyeColor2 = value;
        updateAttributesBackground("makeup_eye_color2", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getEyeColor3() {
        return eyeColor3;
    }

    public void setEyeColor3(@NonNull ColorRgbaData value) {
        eyeColor3 = value;
        updateAttributesBackground("makeup_eye_color3", value.toParamValue());
    }

    @NonNull
    public ColorRgbaData getEyeColor4() {
        return eyeColor4;
    }

    public void setEyeColor4(@NonNull ColorRgbaData value) {
        eyeColor4 = value;
        updateAttributesBackground("makeup_eye_color4", value.toParamValue());
    }

    public int getEyeBlend() {
        return eyeBlend;
    }

    /**
     * Blend values are not checked; any int, for example 5 or -1, is stored and sent as it is.
     */
    public void setEyeBlend(int eyeBlend) {
        this.eyeBlend = eyeBlend;
        updateAttributesBackground("blend_type_tex_eye", eyeBlend);
    }

    public int getEye2Blend() {
        return eye2Blend;
    }

    public void setEye2Blend(int eye2Blend) {
        this.eye2Blend = eye2Blend;
        updateAttributesBackground("blend_type_tex_eye2", eye2Blend);
    }

    public int getEye3Blend() {
        return eye3Blend;
    }

    public void setEye3Blend(int eye3Blend) {
        this.eye3Blend = eye3Blend;
        updateAttributesBackground("blend_type_tex_eye3", eye3Blend);
    }

    public int getEye4Blend() {
        return eye4Blend;
    }

    public void setEye4Blend(int eye4Blend) {
        this.eye4Blend = eye4Blend;
        updateAttributesBackground("blend_type_tex_eye4", eye4Blend);
    }

    public int getEyeLashBlend() {
        return eyeLashBlend;
    }

    public void setEyeLashBlend(int eyeLashBlend) {
        this.eyeLashBlend = eyeLashBlend;
        updateAttributesBackground("blend_type_tex_eyeLash", eyeLashBlend);
    }

    public int getEyeLinerBlend() {
        return eyeLinerBlend;
    }

    public void setEyeLinerBlend(int eyeLinerBlend) {
        this.eyeLinerBlend = eyeLinerBlend;
        updateAttributesBackground("blend_type_tex_eyeLiner", eyeLinerBlend);
    }

    public int getBlusherBlend() {
        return blusherBlend;
    }

    public void setBlusherBlend(int blusherBlend) {
        this.blusherBlend = blusherBlend;
        updateAttributesBackground("blend_type_tex_blusher", blusherBlend);
    }

    public int getBlusher2Blend() {
        return blusher2Blend;
    }

    public void setBlusher2Blend(int blusher2Blend) {
        this.blusher2Blend = blusher2Blend;
        updateAttributesBackground("blend_type_tex_blusher2", blusher2Blend);
    }

    public int getPupilBlend() {
        return pupilBlend;
    }

    public void setPupilBlend(int pupilBlend) {
        this.pupilBlend = pupilBlend;
        updateAttributesBackground("blend_type_tex_pupil", pupilBlend);
    }

    public boolean isRendererEnabled() {
        return rendererEnabled;
    }

    /**
     * Goes straight to the object from getRenderer() rather than through
     * updateAttributesBackground, so the module's parameter map never carries this flag.
     */
    public void setRendererEnabled(boolean rendererEnabled) {
        this.rendererEnabled = rendererEnabled;
        getRenderer().setEnabled(rendererEnabled);
    }

    /**
     * Restores the initializer defaults through the setters, so every value goes out as its own
     * update instead of as one map; any field added to buildParams needs a line here too, or a
     * stale value survives a reset. rendererEnabled is left as it is.
     */
    public void reset() {
        setLipType(0);
        setLipHighlightEnable(false);
        setLipHighlightStrength(0.0);
        setTwoColor(false);
        setBrowWarp(false);
        // machineLevel, makeupIntensity and filterLevel are inherited settings; unlike the
        // per-area intensities, the overall makeup and filter levels go back to 1.0, not 0.0.
        setMachineLevel(false);
        setBrowWarpType(0);
        setMakeupIntensity(1.0);
        setFilterLevel(1.0);
        setEyeLinerIntensity(0.0);
        setLipIntensity(0.0);
        setBlusherIntensity(0.0);
        setPupilIntensity(0.0);
        setEyeBrowIntensity(0.0);
        setEyeIntensity(0.0);
        setEyelashIntensity(0.0);
        setFoundationIntensity(0.0);
        setHighlightIntensity(0.0);
        setShadowIntensity(0.0);
        // updateTexture is called with null for each of the fourteen texture slots, so the module
        // is told about every slot, not only the fields.
        setLipTexture(null);
        setBrowTexture(null);
        setEyeTexture(null);
        setEye2Texture(null);
        setEye3Texture(null);
        setEye4Texture(null);
        setPupilTexture(null);
        setEyeLashTexture(null);
        setEyeLinerTexture(null);
        setBlusherTexture(null);
        setBlusher2Texture(null);
        setFoundationTexture(null);
        setHighlightTexture(null);
        setShadowTexture(null);
        // A fresh zero color for each setter, so no two color fields end up sharing one
        // ColorRgbaData instance.
        setLipColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setLipColorV2(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setLipColor2(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setEyeLinerColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setEyelashColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setBlusherColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setBlusherColor2(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setFoundationColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setHighlightColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setShadowColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setEyeBrowColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setPupilColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setEyeColor(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setEyeColor2(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setEyeColor3(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setEyeColor4(new ColorRgbaData(0.0, 0.0, 0.0, 0.0));
        setEyeBlend(0);
        setEye2Blend(0);
        setEye3Blend(0);
        setEye4Blend(0);
        setEyeLashBlend(0);
        setEyeLinerBlend(0);
        setBlusherBlend(0);
        setBlusher2Blend(0);
        // Back to 1, matching the pupilBlend initializer rather than the 0 used for the other
        // blends.
        setPupilBlend(1);
    }

    /**
     * Snapshots every setting into a new map whose insertion order follows the puts below, keyed
     * exactly as the setters push each value.
     */
    @NonNull
    @Override
    public LinkedHashMap<String, Object> buildParams() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();

        {
            // The combination comes from the inherited getter and, when present, is the first key
            // in the map.
            BundleInfo combination = getCombination();

            // A null combination leaves the Combination key out entirely.
            if (combination != null) {
                map.put("Combination", combination);
            }

            map.put("lip_type", lipType);
            map.put("is_two_color", twoColor ? 1.0 : 0.0);
            map.put("makeup_lip_highlight_enable", lipHighlightEnable? 1.0 : 0.0);
            map.put("makeup_lip_highlight_strength", lipHighlightStrength);
            map.put("brow_warp", browWarp ? 1.0 : 0.0);
            // machine_level is encoded as 1.0 or 0.0, the same as the other flags.
            boolean machineLevel = isMachineLevel();

            if (machineLevel) {
                map.put("machine_level", 1.0);
            } else {
                map.put("machine_level", 0.0);
            }

            map.put("brow_warp_type", browWarpType);
            // The overall makeup intensity and filter level come from inherited getters and are
            // always included.
            map.put("makeup_intensity", getMakeupIntensity());
            map.put("filter_level", getFilterLevel());

            map.put("makeup_intensity_lip", lipIntensity);
            map.put("makeup_intensity_eyeLiner", eyeLinerIntensity);
            map.put("makeup_intensity_blusher", blusherIntensity);
            map.put("makeup_intensity_pupil", pupilIntensity);
            map.put("makeup_intensity_eyeBrow", eyeBrowIntensity);
            map.put("makeup_intensity_eye", eyeIntensity);
            map.put("makeup_intensity_eyelash", eyelashIntensity);
            map.put("makeup_intensity_foundation", foundationIntensity);
            map.put("makeup_intensity_highlight", highlightIntensity);
            map.put("makeup_intensity_shadow", shadowIntensity);

            // One local reused for each texture check; null slots add no key, so with only lip and
            // brow textures set the map holds just tex_lip and tex_brow among the tex_ keys.
            BundleInfo bundleInfo;

            bundleInfo = lipTexture;
            if (bundleInfo != null) {
                map.put("tex_lip", bundleInfo);
            }

            bundleInfo = browTexture;
            if (bundleInfo != null) {
                map.put("tex_brow", bundleInfo);
            }

            bundleInfo = eyeTexture;
            if (bundleInfo != null) {
                map.put("tex_eye", bundleInfo);
            }

            bundleInfo = eye2Texture;
            if (bundleInfo != null) {
                map.put("tex_eye2", bundleInfo);
            }

            bundleInfo = eye3Texture;
            if (bundleInfo != null) {
                map.put("tex_eye3", bundleInfo);
            }

            bundleInfo = eye4Texture;
            if (bundleInfo != null) {
                map.put("tex_eye4", bundleInfo);
            }

            bundleInfo = pupilTexture;
            if (bundleInfo != null) {
                map.put("tex_pupil", bundleInfo);
            }

            bundleInfo = eyeLashTexture;
            if (bundleInfo != null) {
                map.put("tex_eyeLash", bundleInfo);
            }

            bundleInfo = eyeLinerTexture;
            if (bundleInfo != null) {
                map.put("tex_eyeLiner", bundleInfo);
            }

            bundleInfo = blusherTexture;
            if (bundleInfo != null) {
                map.put("tex_blusher", bundleInfo);
            }

            bundleInfo = blusher2Texture;
            if (bundleInfo != null) {
                map.put("tex_blusher2", bundleInfo);
            }

            bundleInfo = foundationTexture;
            if (bundleInfo != null) {
                map.put("tex_foundation", bundleInfo);
            }

            bundleInfo = highlightTexture;
            if (bundleInfo != null) {
                map.put("tex_highlight", bundleInfo);
            }

            bundleInfo = shadowTexture;
            if (bundleInfo != null) {
                map.put("tex_shadow", bundleInfo);
            }

            // Every color goes in, converted by toParamValue() on each call, so all sixteen color
            // keys are always present.
            map.put("makeup_lip_color", lipColor.toParamValue());
            map.put("makeup_lip_color_v2", lipColorV2.toParamValue());
            map.put("makeup_lip_color2", lipColor2.toParamValue());
            map.put("makeup_eyeLiner_color", eyeLinerColor.toParamValue());
            map.put("makeup_eyelash_color", eyelashColor.toParamValue());
            map.put("makeup_blusher_color", blusherColor.toParamValue());
            map.put("makeup_blusher_color2", blusherColor2.toParamValue());
            map.put("makeup_foundation_color", foundationColor.toParamValue());
            map.put("makeup_highlight_color", highlightColor.toParamValue());
            map.put("makeup_shadow_color", shadowColor.toParamValue());
            map.put("makeup_eyeBrow_color", eyeBrowColor.toParamValue());
            map.put("makeup_pupil_color", pupilColor.toParamValue());
            map.put("makeup_eye_color", eyeColor.toParamValue());
            map.put("makeup_eye_color2", eyeColor2.toParamValue());
            map.put("makeup_eye_color3", eyeColor3.toParamValue());
            map.put("makeup_eye_color4", eyeColor4.toParamValue());

            // Blend types go in as boxed Integers, unlike the flags, which go in as doubles.
            map.put("blend_type_tex_eye", eyeBlend);
            map.put("blend_type_tex_eye2", eye2Blend);
            map.put("blend_type_tex_eye3", eye3Blend);
            map.put("blend_type_tex_eye4", eye4Blend);
            map.put("blend_type_tex_eyeLash", eyeLashBlend);
            map.put("blend_type_tex_eyeLiner", eyeLinerBlend);
            map.put("blend_type_tex_blusher", blusherBlend);
            map.put("blend_type_tex_blusher2", blusher2Blend);
            map.put("blend_type_tex_pupil", pupilBlend);

            // A new map on every call, so callers may change it freely, as setCombinationAndReset
            // does when it removes Combination.
            return map;
        }
    }

    /**
     * applyCombination always runs first, so the combination is in place before values are reset
     * or re-sent.
     */
    public void setCombinationAndReset(@Nullable BundleInfo bundleInfo, boolean resetValues) {
        applyCombination(bundleInfo);

        // With resetValues true, reset pushes every default one key at a time.
        if (resetValues) {
            reset();
        } else {
            // Re-send the current values without replacing the combination bundle
            var params = buildParams();
            // Only the settings go out: the map, minus Combination, is sent in one update under
            // the key reset, for example {lip_type=0, is_two_color=0.0, ...}.
            params.remove("Combination");
            updateAttributesBackground("reset", params);
        }

    }

    /**
     * Overrides the inherited setter so that setting a combination here always resets every value
     * as well.
     */
    @Override
    public void setCombination(@Nullable BundleInfo bundleInfo) {
        setCombinationAndReset(bundleInfo, true);
    }
}
