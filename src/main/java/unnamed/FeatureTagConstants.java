/*
 * Defines string identifiers for app features and for the tools inside them. Each identifier is
 * kept twice: once as a field of this annotation interface and once as a static field of the
 * nested FeatureTagValues class. Both retention settings are SOURCE, so the annotation leaves
 * nothing in class files, while its String fields are compile-time constants that the compiler
 * inlines at every use. The Feature-named outer fields repeat their text as literals. The other
 * outer fields read the nested class, so those pairs stay equal on their own. Values fall into
 * groups by shared prefix.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

/**
 * With SOURCE retention for both Java and Kotlin, this annotation exists only while compiling, and
 * reflection cannot find it at run time.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface FeatureTagConstants {

    /**
     * 常量值定义
     */
    @NonNull
    FeatureTagValues tagValues = FeatureTagValues.INSTANCE;

    /**
     * All its members are static, so the INSTANCE created below holds no state of its own; it only
     * gives tagValues an object to point at.
     */
    static final class FeatureTagValues {

        /**
         * Entries are not kept in group order, so a value's prefix, not its position here, shows
         * which group it belongs to.
         */
        @NonNull
        public static final String EraseCloneStampTag = "ESMCBTIATag_CloneStamp";

        /**
         * One of the five values with the RemoveVideoWatermarkTabEnum prefix; the outer
         * WatermarkTab fields read these five.
         */
        @NonNull
        public static final String WatermarkTabTimeTag = "RemoveVideoWatermarkTabEnumTime";

        @NonNull
        public static final String EraseLineErasureTag = "ESMCBTIATag_LineErasure";

        /**
         * 特效
         */
        @NonNull
        public static final String EraseEffectTag = "ESMCBTIATag_Effect";

        /**
         * 美白
         */
        @NonNull
        public static final String EraseWhitenTag = "ESMCBTIATag_Whiten";

        @NonNull
        public static final String EraseBuffingTag = "ESMCBTIATag_Buffing";

        /**
         * 还原
         */
        @NonNull
        public static final String EraseRestoreTag = "ESMCBTIATag_Restore";

        /**
         * 水印
         */
        @NonNull
        public static final String EraseWatermarkTag = "ESMCBTIATag_Watermark";

        /**
         * 人脸
         */
        @NonNull
        public static final String EraseFaceFilterTag = "ESMCBTIATag_FaceFilter";

        /**
         * 场景
         */
        @NonNull
        public static final String EraseSceneFilterTag = "ESMCBTIATag_SceneFilter";

        /**
         * 马赛克
         */
        @NonNull
        public static final String EraseMosaicTag = "ESMCBTIATag_Mosaic";

        /**
         * 一键修图
         */
        @NonNull
        public static final String EraseOneClickPhotoshopTag = "ESMCBTIATag_OneClickPhotoshop";

        /**
         * 去文字
         */
        @NonNull
        public static final String EraseRemoveTextTag = "ESMCBTIATag_RemoveText";

        /**
         * 贴纸
         */
        @NonNull
        public static final String EraseStickerTag = "ESMCBTIATag_Sticker";

        /**
         * 美化
         */
        @NonNull
        public static final String EraseLooksTag = "ESMCBTIATag_Looks";

        @NonNull
        public static final String EraseReplaceRemoveTag = "ESMCBTIATag_ReplaceRemove";

        /**
         * 裁剪
         */
        @NonNull
        public static final String EraseCropTag = "ESMCBTIATag_Crop";

        /**
         * 加水印
         */
        @NonNull
        public static final String EraseWatermarkingTag = "ESMCBTIATag_Watermarking";

        /**
         * Photo tool tags share the PFMCBTIATag_ prefix, while the erase tags above use
         * ESMCBTIATag_.
         */
        @NonNull
        public static final String PhotoAdjustmentTag = "PFMCBTIATag_Adjustment";

        @NonNull
        public static final String PhotoLiquefactionTag = "PFMCBTIATag_Liquefacty";

        @NonNull
        public static final String PhotoSmoothTag = "PFMCBTIATag_Smooth";

        @NonNull
        public static final String PhotoLightSourceTag = "PFMCBTIATag_LightSource";

        @NonNull
        public static final String PhotoColorSaturateTag = "PFMCBTIATag_ColorSaturate";

        @NonNull
        public static final String PhotoOptimizeTag = "PFMCBTIATag_Optimize";

        @NonNull
        public static final String PhotoDarkAngleTag = "PFMCBTIATag_DarkAngle";

        @NonNull
        public static final String PhotoMaskTag = "PFMCBTIATag_Mask";

        @NonNull
        public static final String PhotoDrawTag = "PFMCBTIATag_Draw";

        @NonNull
        public static final String PhotoFocusTag = "PFMCBTIATag_Focus";

        @NonNull
        public static final String EmptyTag = "";

        @NonNull
        public static final String PhotoToneTag = "PFMCBTIATag_Tone";

        /**
         * Values starting with MainFeature are interleaved with the beauty tags from here on, and
         * the outer interface repeats each of them as a separate literal, so an edit here must be
         * copied there.
         */
        @NonNull
        public static final String PhotoEraserFeature = "MainFeaturePhotoEraser";

        @NonNull
        public static final String PhotoStickerTag = "PFMCBTIATag_Sticker";

        @NonNull
        public static final String PhotoFixFeature = "MainFeaturePhotoFix";

        @NonNull
        public static final String PhotoBackgroundTag = "PFMCBTIATag_Background";

        @NonNull
        public static final String FaceReshapeFeature = "MainFeatureFaceReshape";

        @NonNull
        public static final String PhotoCorrectionTag = "PFMCBTIATag_Correction";

        @NonNull
        public static final String BodyReshapeFeature = "MainFeatureBodyReshape";

        /**
         * Beauty tool tags share the BFMCBTIATag_ prefix.
         */
        @NonNull
        public static final String BeautyOneKeyTag = "BFMCBTIATag_OneKeyBeauty";

        @NonNull
        public static final String ColorizationFeature = "MainFeatureColorization";

        @NonNull
        public static final String BeautyFaceTag = "BFMCBTIATag_FaceBeauty";

        @NonNull
        public static final String ClarityRestorationFeature = "MainFeatureClarityRestoration";

        @NonNull
        public static final String BeautySkinTag = "BFMCBTIATag_BeautySkin";

        @NonNull
        public static final String SuperResolutionFeature = "MainFeatureSuperResolution";

        @NonNull
        public static final String BeautyRemoveSpotTag = "BFMCBTIATag_RemoveSpot";

        @NonNull
        public static final String VideoEraserFeature = "MainFeatureVideoEraser";

        @NonNull
        public static final String BeautyWhitenTag = "BFMCBTIATag_Whiten";

        @NonNull
        public static final String VideoFaceCodingFeature = "MainFeatureVideoFaceCoding";

        @NonNull
        public static final String BeautyRemoveWrinkleTag = "BFMCBTIATag_RemoveWrinkle";

        @NonNull
        public static final String VideoTrackingDeleteFeature = "MainFeatureVideoTrackingDelete";

        @NonNull
        public static final String BeautyPushFaceTag = "BFMCBTIATag_PushFace";

        @NonNull
        public static final String ImageExpertsFeature = "MainFeatureImageExperts";

        @NonNull
        public static final String BeautyFilterTag = "BFMCBTIATag_Filter";

        /**
         * Matched by the outer BeautyCameraFeature literal; keep both texts identical.
         */
        @NonNull
        public static final String BeautyCameraFeature = "MainFeatureBeautyCamera";

        @NonNull
        public static final String BeautyMuscleTag = "BFMCBTIATag_Muscle";

        @NonNull
        public static final String HairStyleFeature = "MainFeatureHairStyle";

        @NonNull
        public static final String BeautyBreastsTag = "BFMCBTIATag_Breasts";

        /**
         * Matched by the outer RemoveBackgroundFeature literal; keep both texts identical.
         */
        @NonNull
        public static final String RemoveBackgroundFeature = "MainFeatureRemoveBG";

        @NonNull
        public static final String BeautyLegLengthTag = "BFMCBTIATag_LegLength";

        @NonNull
        public static final String AiArtFeature = "MainFeatureAIArt";

        @NonNull
        public static final String BeautyThinBodyTag = "BFMCBTIATag_ThinBody";

        @NonNull
        public static final String AiExpandFeature = "MainFeatureAIExpand";

        @NonNull
        public static final String BeautyHairAdjustTag = "BFMCBTIATag_HairAdjust";

        @NonNull
        public static final String CollageFeature = "MainFeatureCollage";

        @NonNull
        public static final String BeautyMakeupTag = "BFMCBTIATag_Makeup";

        @NonNull
        public static final String PuzzleFeature = "MainFeaturePuzzle";

        @NonNull
        public static final String BeautySkinToneTag = "BFMCBTIATag_SkinTone";

        @NonNull
        public static final String AiHairFeature = "MainFeatureAIHair";

        @NonNull
        public static final String BeautyFaceAdjustmentTag = "BFMCBTIATag_FaceAdjustment";

        @NonNull
        public static final String AiFaceMosaicFeature = "MainFeatureAIFaceMosaic";

        @NonNull
        public static final String BeautyReshapeTag = "BFMCBTIATag_Reshape";

        @NonNull
        public static final String EraseRemoveObjectTag = "ESMCBTIATag_RemoveObject";

        @NonNull
        public static final String WatermarkTabEraserTag = "RemoveVideoWatermarkTabEnumEraser";

        @NonNull
        public static final String EraseRepairTag = "ESMCBTIATag_Repair";

        @NonNull
        public static final String WatermarkTabTextTag = "RemoveVideoWatermarkTabEnumText";

        @NonNull
        public static final String EraseBlurTag = "ESMCBTIATag_Blur";

        @NonNull
        public static final String WatermarkTabFilterTag = "RemoveVideoWatermarkTabEnumFilter";

        @NonNull
        public static final String EraseCopyCloneTag = "ESMCBTIATag_CopyClone";

        @NonNull
        public static final String WatermarkTabSoundTag = "RemoveVideoWatermarkTabEnumSound";

        /**
         * Created when FeatureTagValues is initialized, which first reading tagValues triggers.
         */
        public static final FeatureTagValues INSTANCE = new FeatureTagValues();
    }

    /**
     * features tag 主要功能
     */
    @NonNull
    String BeautyCameraFeature = "MainFeatureBeautyCamera";

    /**
     * Literal copy of FeatureTagValues.HairStyleFeature, so change both together.
     */
    @NonNull
    String HairStyleFeature = "MainFeatureHairStyle";

    /**
     * Literal copy of the nested ColorizationFeature; both must change together.
     */
    @NonNull
    String ColorizationFeature = "MainFeatureColorization";

    /**
     * Literal copy of the nested ClarityRestorationFeature; both must change together.
     */
    @NonNull
    String ClarityRestorationFeature = "MainFeatureClarityRestoration";

    /**
     * Literal copy of the nested SuperResolutionFeature; both must change together.
     */
    @NonNull
    String SuperResolutionFeature = "MainFeatureSuperResolution";

    /**
     * Placed among the feature ids, but it reads a BFMCBTIATag_ tool value from the nested class.
     */
    @NonNull
    String BeautyFaceTag = FeatureTagValues.BeautyFaceTag;

    /**
     * Literal copy of the nested PhotoEraserFeature; both must change together.
     */
    @NonNull
    String PhotoEraserFeature = "MainFeaturePhotoEraser";

    /**
     * Literal copy of the nested PhotoFixFeature; both must change together.
     */
    @NonNull
    String PhotoFixFeature = "MainFeaturePhotoFix";

    /**
     * Literal copy of the nested FaceReshapeFeature; both must change together.
     */
    @NonNull
    String FaceReshapeFeature = "MainFeatureFaceReshape";

    /**
     * Literal copy of the nested BodyReshapeFeature; both must change together.
     */
    @NonNull
    String BodyReshapeFeature = "MainFeatureBodyReshape";

    /**
     * Literal copy of the nested VideoEraserFeature; both must change together.
     */
    @NonNull
    String VideoEraserFeature = "MainFeatureVideoEraser";

    /**
     * Literal copy of the nested VideoFaceCodingFeature; both must change together.
     */
    @NonNull
    String VideoFaceCodingFeature = "MainFeatureVideoFaceCoding";

    /**
     * Literal copy of the nested VideoTrackingDeleteFeature; both must change together.
     */
    @NonNull
    String VideoTrackingDeleteFeature = "MainFeatureVideoTrackingDelete";

    /**
     * Literal copy of the nested ImageExpertsFeature; both must change together.
     */
    @NonNull
    String ImageExpertsFeature = "MainFeatureImageExperts";

    /**
     * Literal copy of the nested CollageFeature; both must change together.
     */
    @NonNull
    String CollageFeature = "MainFeatureCollage";

    /**
     * Literal copy of the nested PuzzleFeature; both must change together.
     */
    @NonNull
    String PuzzleFeature = "MainFeaturePuzzle";

    /**
     * 去背景
     */
    @NonNull
    String RemoveBackgroundFeature = "MainFeatureRemoveBG";

    /**
     * Literal copy of the nested AiArtFeature; both must change together.
     */
    @NonNull
    String AiArtFeature = "MainFeatureAIArt";

    /**
     * Literal copy of the nested AiExpandFeature; both must change together.
     */
    @NonNull
    String AiExpandFeature = "MainFeatureAIExpand";

    /**
     * Literal copy of the nested AiHairFeature; both must change together.
     */
    @NonNull
    String AiHairFeature = "MainFeatureAIHair";

    /**
     * Literal copy of the nested AiFaceMosaicFeature; both must change together.
     */
    @NonNull
    String AiFaceMosaicFeature = "MainFeatureAIFaceMosaic";

    /**
     * features tag point
     */
    @NonNull
    String EraseRemoveObjectTag = FeatureTagValues.EraseRemoveObjectTag;

    /**
     * Reading the nested constant keeps both copies in step. Because that field is a compile-time
     * constant, this one is too and is inlined into callers, so classes that use it must be
     * recompiled after a value changes.
     */
    @NonNull
    String EraseRepairTag = FeatureTagValues.EraseRepairTag;

    @NonNull
    String EraseBlurTag = FeatureTagValues.EraseBlurTag;

    @NonNull
    String EraseCopyCloneTag = FeatureTagValues.EraseCopyCloneTag;

    @NonNull
    String EraseCloneStampTag = FeatureTagValues.EraseCloneStampTag;

    @NonNull
    String EraseLineErasureTag = FeatureTagValues.EraseLineErasureTag;

    @NonNull
    String EraseEffectTag = FeatureTagValues.EraseEffectTag;

    @NonNull
    String EraseWhitenTag = FeatureTagValues.EraseWhitenTag;

    @NonNull
    String EraseBuffingTag = FeatureTagValues.EraseBuffingTag;

    @NonNull
    String EraseRestoreTag = FeatureTagValues.EraseRestoreTag;

    @NonNull
    String EraseWatermarkTag = FeatureTagValues.EraseWatermarkTag;

    @NonNull
    String EraseFaceFilterTag = FeatureTagValues.EraseFaceFilterTag;

    @NonNull
    String EraseSceneFilterTag = FeatureTagValues.EraseSceneFilterTag;

    @NonNull
    String EraseMosaicTag = FeatureTagValues.EraseMosaicTag;

    @NonNull
    String EraseOneClickPhotoshopTag = FeatureTagValues.EraseOneClickPhotoshopTag;

    @NonNull
    String EraseRemoveTextTag = FeatureTagValues.EraseRemoveTextTag;

    @NonNull
    String EraseStickerTag = FeatureTagValues.EraseStickerTag;

    @NonNull
    String EraseLooksTag = FeatureTagValues.EraseLooksTag;

    @NonNull
    String EraseReplaceRemoveTag = FeatureTagValues.EraseReplaceRemoveTag;

    @NonNull
    String EraseCropTag = FeatureTagValues.EraseCropTag;

    @NonNull
    String EraseWatermarkingTag = FeatureTagValues.EraseWatermarkingTag;

    /**
     * The photo tool references start here, all with the PFMCBTIATag_ prefix.
     */
    @NonNull
    String PhotoAdjustmentTag = FeatureTagValues.PhotoAdjustmentTag;

    @NonNull
    String PhotoLiquefactionTag = FeatureTagValues.PhotoLiquefactionTag;

    @NonNull
    String PhotoSmoothTag = FeatureTagValues.PhotoSmoothTag;

    @NonNull
    String PhotoLightSourceTag = FeatureTagValues.PhotoLightSourceTag;

    @NonNull
    String PhotoColorSaturateTag = FeatureTagValues.PhotoColorSaturateTag;

    @NonNull
    String PhotoOptimizeTag = FeatureTagValues.PhotoOptimizeTag;

    @NonNull
    String PhotoDarkAngleTag = FeatureTagValues.PhotoDarkAngleTag;

    @NonNull
    String PhotoMaskTag = FeatureTagValues.PhotoMaskTag;

    @NonNull
    String PhotoDrawTag = FeatureTagValues.PhotoDrawTag;

    @NonNull
    String PhotoFocusTag = FeatureTagValues.PhotoFocusTag;

    @NonNull
    String PhotoToneTag = FeatureTagValues.PhotoToneTag;

    @NonNull
    String PhotoStickerTag = FeatureTagValues.PhotoStickerTag;

    @NonNull
    String PhotoBackgroundTag = FeatureTagValues.PhotoBackgroundTag;

    @NonNull
    String PhotoCorrectionTag = FeatureTagValues.PhotoCorrectionTag;

    /**
     * The beauty tool references start here, all with the BFMCBTIATag_ prefix.
     */
    @NonNull
    String BeautyOneKeyTag = FeatureTagValues.BeautyOneKeyTag;

    @NonNull
    String BeautySkinTag = FeatureTagValues.BeautySkinTag;

    @NonNull
    String BeautyRemoveSpotTag = FeatureTagValues.BeautyRemoveSpotTag;

    @NonNull
    String BeautyWhitenTag = FeatureTagValues.BeautyWhitenTag;

    @NonNull
    String BeautyRemoveWrinkleTag = FeatureTagValues.BeautyRemoveWrinkleTag;

    @NonNull
    String BeautyPushFaceTag = FeatureTagValues.BeautyPushFaceTag;

    @NonNull
    String BeautyFilterTag = FeatureTagValues.BeautyFilterTag;

    @NonNull
    String BeautyMuscleTag = FeatureTagValues.BeautyMuscleTag;

    @NonNull
    String BeautyBreastsTag = FeatureTagValues.BeautyBreastsTag;

    @NonNull
    String BeautyLegLengthTag = FeatureTagValues.BeautyLegLengthTag;

    @NonNull
    String BeautyThinBodyTag = FeatureTagValues.BeautyThinBodyTag;

    @NonNull
    String BeautyHairAdjustTag = FeatureTagValues.BeautyHairAdjustTag;

    @NonNull
    String BeautyMakeupTag = FeatureTagValues.BeautyMakeupTag;

    @NonNull
    String BeautySkinToneTag = FeatureTagValues.BeautySkinToneTag;

    @NonNull
    String BeautyFaceAdjustmentTag = FeatureTagValues.BeautyFaceAdjustmentTag;

    @NonNull
    String BeautyReshapeTag = FeatureTagValues.BeautyReshapeTag;

    /**
     * These five watermark-tab references all carry the RemoveVideoWatermarkTabEnum prefix.
     */
    @NonNull
    String WatermarkTabEraserTag = FeatureTagValues.WatermarkTabEraserTag;

    @NonNull
    String WatermarkTabTextTag = FeatureTagValues.WatermarkTabTextTag;

    @NonNull
    String WatermarkTabFilterTag = FeatureTagValues.WatermarkTabFilterTag;

    @NonNull
    String WatermarkTabSoundTag = FeatureTagValues.WatermarkTabSoundTag;

    @NonNull
    String WatermarkTabTimeTag = FeatureTagValues.WatermarkTabTimeTag;

    @NonNull
    String EmptyTag = FeatureTagValues.EmptyTag;
}
