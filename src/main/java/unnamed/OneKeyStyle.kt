/*
 * Builds the fixed set of one-key beauty style presets. createStyleParameters walks style ids -1
 * through 6. styleFunction maps each id to a private preset function, and a StyleParameterFactory
 * turns the id and that function into a StyleParameter. Each preset fills a StyleParameterBuilder
 * group by group, handing each group's object to a small apply helper. Lip, skin, hair-group and
 * eye-group helpers set values as offsets from DEFAULT_LEVEL, while face helpers set fixed signed
 * amounts.
 */
package unnamed

import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter
import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameterBuilder

/**
 * 清透风格参数
 */
private fun clear(builder: StyleParameterBuilder) {
    // All five groups are added. The skin group uses applyColorMild, the same helper warm uses, so
    // editing that helper changes both styles.
    builder.addLipGroup {
        applyToneWarm(it)
    }
    builder.addSkinGroup {
        applyColorMild(it)
    }
    builder.addHairGroup {
        applyGlowLight(it)
    }
    builder.addEyeGroup {
        applySkinMild(it)
    }
    builder.addFaceGroup {
        applyLightShadow(it)
    }
}

/**
 * 按风格编号返回对应的参数配置函数
 */
private fun styleFunction(style: Int): ((StyleParameterBuilder) -> Unit)? {
    // Ids -1 to 6 each map to one preset function. Any other id logs a warning and returns null.
    // Every id in createStyleParameters has a branch here, so the null result is never produced
    // from that path.
    return when (style) {
        -1 -> ::none
        0 -> ::natural
        1 -> ::complexion
        2 -> ::exquisite
        3 -> ::clear
        4 -> ::vivid
        5 -> ::warm
        6 -> ::texture
        else -> {
            Logger2.warning("Unsupported style: $style")
            null
        }
    }
}

/**
 * 配置原图美化参数
 */
private fun none(builder: StyleParameterBuilder) {

}

/**
 * Returns eight parameters in the order -1, 0, 1, …, 6, fixed by the list literal. Id -1 gets
 * none, which adds no groups at all.
 */
fun createStyleParameters(): List<StyleParameter> {
    val factory = StyleParameterFactory()

    return listOf(-1, 0, 1, 2, 3, 4, 5, 6).map {
        // The same factory instance creates all eight entries, each from the id and its preset
        // function.
        factory.create(it, styleFunction(it))
    }
}


/**
 * 自然基础风格参数
 */
private fun natural(builder: StyleParameterBuilder) {
    // Only four groups are added. Natural is the one preset other than none that has no face
    // group.
    builder.addLipGroup {
        applyToneMild(it)
    }
    builder.addSkinGroup {
        applyColorCool(it)
    }
    builder.addHairGroup {
        applyGlowSoft(it)
    }
    builder.addEyeGroup {
        applySkinSoft(it)
    }
}


/**
 * 气色美人样式参数
 */
private fun complexion(builder: StyleParameterBuilder) {
    builder.addLipGroup {
        applyToneSoft(it)
    }
    builder.addSkinGroup {
        applyColorFresh(it)
    }
    builder.addHairGroup {
        applyGlowBroad(it)
    }
    builder.addEyeGroup {
        applySkinLight(it)
    }
    builder.addFaceGroup {
        applyLightCurve(it)
    }
}

/**
 * 质感风格参数
 */
private fun texture(builder: StyleParameterBuilder) {
    // Texture is the only preset that calls setEnabled; the others do not touch that flag.
    builder.setEnabled(true)
    builder.addLipGroup {
        applyToneBright(it)
    }
    builder.addSkinGroup {
        applyColorBright(it)
    }
    builder.addHairGroup {
        applyGlowMid(it)
    }
    builder.addEyeGroup {
        applySkinRefine(it)
    }
    builder.addFaceGroup {
        applyLightComplex(it)
    }
}

/**
 * 精致风格参数
 */
private fun exquisite(builder: StyleParameterBuilder) {
    builder.addLipGroup {
        applyToneDeep(it)
    }
    builder.addSkinGroup {
        applyColorRich(it)
    }
    builder.addHairGroup {
        applyGlowFull(it)
    }
    builder.addEyeGroup {
        applySkinStrong(it)
    }
    builder.addFaceGroup {
        applyLightSoft(it)
    }
}

/**
 * 鲜艳风格参数
 */
private fun vivid(builder: StyleParameterBuilder) {
    builder.addLipGroup {
        applyToneMedium(it)
    }
    builder.addSkinGroup {
        applyColorMedium(it)
    }
    builder.addHairGroup {
        applyGlowClear(it)
    }
    builder.addEyeGroup {
        applySkinFull(it)
    }
    builder.addFaceGroup {
        applyLightHigh(it)
    }
}

/**
 * 暖调风格参数
 */
private fun warm(builder: StyleParameterBuilder) {
    builder.addLipGroup {
        applyToneStrong(it)
    }
    builder.addSkinGroup {
        applyColorMild(it)
    }
    builder.addHairGroup {
        applyGlowStrong(it)
    }
    builder.addEyeGroup {
        applySkinMedium(it)
    }
    builder.addFaceGroup {
        applyLightFull(it)
    }
}

/**
 * Base level for the lip, skin, hair-group and eye-group helpers. For example, DEFAULT_LEVEL + 20
 * gives 70f and DEFAULT_LEVEL - 35 gives 15f. Across those helpers the results range from 15f to
 * 90f. Face helpers do not use it.
 */
const val DEFAULT_LEVEL: Float = 50f

private fun applyToneWarm(item: OneKeyRangeItem) {
    // Sets only the first range, to 70f. applyToneMedium sets exactly the same value.
    item.setFirstRange(value = DEFAULT_LEVEL + 20)
}

private fun applyToneMild(item: OneKeyRangeItem) {
    item.setFirstRange(value = DEFAULT_LEVEL + 10)
}

private fun applyToneDeep(item: OneKeyRangeItem) {
    // Deep and bright are the only tone helpers that also set a second range: here 80f first and
    // 40f second.
    item.setFirstRange(value = DEFAULT_LEVEL + 30)
    item.setSecondRange(value = DEFAULT_LEVEL - 10)
}

private fun applyToneBright(item: OneKeyRangeItem) {
    item.setFirstRange(value = DEFAULT_LEVEL + 20)
    item.setSecondRange(value = DEFAULT_LEVEL + 30)
}

private fun applyToneMedium(item: OneKeyRangeItem) {
    item.setFirstRange(value = DEFAULT_LEVEL + 20)
}

private fun applyToneSoft(item: OneKeyRangeItem) {
    // The softest tone: the first range is set to the base level itself, 50f.
    item.setFirstRange(value = DEFAULT_LEVEL)
}

private fun applyToneStrong(item: OneKeyRangeItem) {
    item.setFirstRange(value = DEFAULT_LEVEL + 30)
}

/**
 * Every color helper sets intensity to 60f except applyColorRich, which sets 80f.
 */
private fun applyColorCool(skin: SkinGroupParameter) {
    skin.setIntensity(value = DEFAULT_LEVEL + 10)
}

private fun applyColorFresh(skin: SkinGroupParameter) {
    skin.setIntensity(value = DEFAULT_LEVEL + 10)
}

private fun applyColorMedium(skin: SkinGroupParameter) {
    skin.setIntensity(value = DEFAULT_LEVEL + 10)
}

private fun applyColorBright(skin: SkinGroupParameter) {
    skin.setIntensity(value = DEFAULT_LEVEL + 10)
}

private fun applyColorRich(skin: SkinGroupParameter) {
    skin.setIntensity(value = DEFAULT_LEVEL + 30)
}

private fun applyColorMild(skin: SkinGroupParameter) {
    skin.setIntensity(value = DEFAULT_LEVEL + 10)
}

private fun applyGlowLight(adjust: OneKeyBeautyAdjust) {
    adjust.setTint(value = DEFAULT_LEVEL)
    adjust.setContrast(value = DEFAULT_LEVEL + 30)
    // Setters called without a value use their own default argument, not a level from this file.
    adjust.setBlush()
    adjust.setBrightness()
}

private fun applyGlowSoft(adjust: OneKeyBeautyAdjust) {
    adjust.setTint(value = DEFAULT_LEVEL - 10)
    adjust.setContrast()
    adjust.setBlush()
    adjust.setBrightness()
}

private fun applyGlowBroad(adjust: OneKeyBeautyAdjust) {
    adjust.setTint(value = DEFAULT_LEVEL)
    // Only applyGlowBroad sets smooth, here to 35f.
    adjust.setSmooth(value = DEFAULT_LEVEL - 15)
    adjust.setContrast(value = DEFAULT_LEVEL + 30)
    adjust.setBlush()
    adjust.setBrightness()
}

private fun applyGlowMid(adjust: OneKeyBeautyAdjust) {
    // Tint 80f is the highest tint of any hair-group helper. Only this helper and applyGlowFull
    // set vignette and sharpen.
    adjust.setTint(value = DEFAULT_LEVEL + 30)
    adjust.setContrast(value = DEFAULT_LEVEL + 30)
    adjust.setVignette(value = DEFAULT_LEVEL)
    adjust.setSharpen(value = DEFAULT_LEVEL + 10)
    adjust.setBlush()
    adjust.setBrightness()
    adjust.setSaturation()
}

private fun applyGlowFull(adjust: OneKeyBeautyAdjust) {
    adjust.setTint(value = DEFAULT_LEVEL + 20)
    // Only applyGlowFull sets whiten, to 70f.
    adjust.setWhiten(value = DEFAULT_LEVEL + 20)
    adjust.setVignette(value = DEFAULT_LEVEL - 10)
    adjust.setSharpen(value = DEFAULT_LEVEL + 30)
    adjust.setContrast(value = DEFAULT_LEVEL + 30)
    adjust.setBlush()
    adjust.setBrightness()
    adjust.setSaturation(value = DEFAULT_LEVEL + 30)
}

private fun applyGlowStrong(adjust: OneKeyBeautyAdjust) {
    adjust.setTint(value = DEFAULT_LEVEL + 20)
    adjust.setContrast(value = DEFAULT_LEVEL + 30)
    // Blush 90f here is the one explicit blush value; the other hair-group helpers use the
    // default.
    adjust.setBlush(value = DEFAULT_LEVEL + 40)
    adjust.setBrightness(value = DEFAULT_LEVEL + 10)
    adjust.setSaturation(value = DEFAULT_LEVEL + 20)
}

/**
 * Sets exactly the same values as applyGlowLight: tint 50f, contrast 80f, and default blush and
 * brightness.
 */
private fun applyGlowClear(adjust: OneKeyBeautyAdjust) {
    adjust.setTint(value = DEFAULT_LEVEL)
    adjust.setContrast(value = DEFAULT_LEVEL + 30)
    adjust.setBlush()
    adjust.setBrightness()
}

private fun applySkinMild(eye: EyeGroupParameter) {
    // Lid height 30f and glow 20f.
    eye.setLidHeight(value = DEFAULT_LEVEL - 20)
    eye.setEyeGlow(value = DEFAULT_LEVEL - 30)
}

private fun applySkinSoft(eye: EyeGroupParameter) {
    eye.setLidHeight(value = DEFAULT_LEVEL)
}

private fun applySkinStrong(eye: EyeGroupParameter) {
    eye.setLidHeight(value = DEFAULT_LEVEL + 30)
    eye.setCornerLift(value = DEFAULT_LEVEL + 20)
    eye.setLidWidth(value = DEFAULT_LEVEL + 20)
    eye.setBrowWidth(value = DEFAULT_LEVEL + 30)
    eye.setEyeGlow(value = DEFAULT_LEVEL + 10)
}

private fun applySkinFull(eye: EyeGroupParameter) {
    // Sets seven eye values, the most of any eye helper. Lid height 90f is the highest in the
    // file.
    eye.setLidHeight(value = DEFAULT_LEVEL + 40)
    eye.setLidWidth(value = DEFAULT_LEVEL + 20)
    eye.setCornerLift(value = DEFAULT_LEVEL + 20)
    eye.setBrowHeight(value = DEFAULT_LEVEL)
    eye.setBrowWidth(value = DEFAULT_LEVEL)
    eye.setLashLength(value = DEFAULT_LEVEL - 20)
    eye.setEyeGlow(value = DEFAULT_LEVEL - 30)
}

private fun applySkinMedium(eye: EyeGroupParameter) {
    eye.setLidHeight(value = DEFAULT_LEVEL + 20)
}

private fun applySkinRefine(eye: EyeGroupParameter) {
    eye.setLidHeight(value = DEFAULT_LEVEL + 30)
    // Uses the setter's default glow rather than an offset.
    eye.setEyeGlow()
    eye.setIrisSize(value = DEFAULT_LEVEL)
}

private fun applySkinLight(eye: EyeGroupParameter) {
    eye.setLidHeight(value = DEFAULT_LEVEL - 10)
    // Glow 15f is the lowest value derived from DEFAULT_LEVEL.
    eye.setEyeGlow(value = DEFAULT_LEVEL - 35)
}


private fun applyLightShadow(face: FaceGroupParameter) {
    // Face helpers pass signed amounts that are not tied to DEFAULT_LEVEL, so negatives such as
    // forehead -35f appear.
    face.setForehead(value = -35f)
    face.setNoseWidth(value = 3f)
    face.setEyeLine(value = 8f)
    face.setCheekbone(value = 5f)
    face.setChin(value = -10f)
    face.setMouthWidth(value = 15f)
}

private fun applyLightSoft(face: FaceGroupParameter) {
    face.setJawline(value = 10f)
    face.setNoseBridge(value = 8f)
    face.setEyeLine(value = 25f)
    face.setCheekbone(value = 15f)
    face.setChin(value = -15f)
    face.setMouthWidth(value = 20f)
}

private fun applyLightHigh(face: FaceGroupParameter) {
    face.setNoseBridge(value = 10f)
    face.setEyeLine(value = 15f)
    face.setCheekbone(value = 10f)
    face.setChin(value = -10f)
    face.setMouthWidth(value = 16f)
}

private fun applyLightFull(face: FaceGroupParameter) {
    face.setForehead(value = 10f)
    face.setJawline(value = 5f)
    face.setNoseWidth(value = 2f)
    face.setCheekbone(value = 6f)
    face.setChin(value = -3f)
    face.setMouthWidth(value = 6f)
    face.setEyeSize(value = 3f)
    face.setTemple(value = 3f)
}

private fun applyLightCurve(face: FaceGroupParameter) {
    // The only face helper with a positive chin amount, 10f; all the others set it negative.
    face.setJawline(value = 25f)
    face.setEyeLine(value = 10f)
    face.setCheekbone(value = 10f)
    face.setChin(value = 10f)
    face.setMouthWidth(value = 15f)
}

private fun applyLightComplex(face: FaceGroupParameter) {
    face.setForehead(value = -20f)
    face.setJawline(value = 30f)
    face.setNoseWidth(value = -4f)
    face.setNoseBridge(value = 4f)
    face.setEyeLine(value = 30f)
    face.setCheekbone(value = -20f)
    face.setChin(value = -30f)
    face.setMouthWidth(value = 20f)
    // Lower face and face width are set only by this helper. Face width 100f is the largest face
    // amount in the file.
    face.setLowerFace(value = 40f)
    face.setFaceWidth(value = 100f)
}
