/*
 * Builds render task parameters from the effect data, giving each task a copied config so later
 * assignments to the effect data's config fields do not reach it.
 */
package com.ralbenex.bodybeautify.controller.skintone

import unnamed.SkinToneDetector
import unnamed.SkinToneTaskParam

internal class ResultMapper(
    private val effectData: SkinToneEffect.EffectData,
) : SkinToneDetector {
    override suspend fun detectSkinTone(result: SkinToneResult): SkinToneTaskParam {
        return SkinToneTaskParam(
            config = this@ResultMapper.effectData.config.copy(),
        )
    }
}
