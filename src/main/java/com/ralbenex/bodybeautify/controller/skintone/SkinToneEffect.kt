/*
 * Applies a skin tone adjustment to the working bitmap as one layer of a LayeredCache pipeline.
 * onDealWith skips settings that have no effect, loads the mask bitmap from the disk cache by its
 * stored key, and runs a SkinToneRenderTask whose inputs come from TaskFactory and whose
 * parameters come from ResultMapper. On success the rendered bitmap becomes both the operation
 * result and the canvas target. EffectData holds the settings and mask key and saves them to a
 * Parcel.
 */
package com.ralbenex.bodybeautify.controller.skintone

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import unnamed.LayeredCache
import unnamed.OperateContext
import unnamed.SkinColorConfig

/**
 * 皮肤色调算子。
 */
class SkinToneEffect : LayeredCache<SkinToneEffect, SkinToneEffect.EffectData>() {

    override val maxSize: Int
        get() = defaultSize

    override fun newEntry(): EffectData = EffectData()
    /**
     * Sizes pass through unchanged in both directions, so this effect never rescales the image.
     */
    override suspend fun applySize(size: IntSize): IntSize = size
    override suspend fun fetchSize(size: IntSize) = size
    override suspend fun onDealWith(
        context: OperateContext,
        canvas: Canvas,
        paint: Paint,
        data: EffectData,
    ) = context.run {
        // Disabled settings, or intensity at or below 0.001, leave the canvas untouched. For
        // example, intensity 0.0005 returns here without loading a mask.
        if (!data.isEffective()) return@run
        val inputBitmap = bitmap
        val maskBmp = loadMask(data.maskKey)
        // loadMask also returns null for a null or empty key, so an effective config with no
        // cached mask fails with IllegalStateException and does not render unmasked.
        if (maskBmp == null) {
            error("SkinToneOperate: mask is null, maskKey=${data.maskKey}")
        }

        val task = SkinToneRenderTask(
            TaskFactory(
                context,
                inputBitmap,
                maskBmp
            ),
            ResultMapper(data),
        )
        try {
            // Both failure shapes are rethrown, so the caller gets the task's own exception and
            // not a generic one.
            when (val taskResult = task.runOne()) {
                is CoroutineConflateCycleTask.TaskSuccessResult -> {
                    setResult(taskResult.result.bitmap)
                    canvas.setBitmap(taskResult.result.bitmap)
                }
                is CoroutineConflateCycleTask.TaskFailureResult -> throw taskResult.exception
                is CoroutineConflateCycleTask.TaskDead -> throw taskResult.throwable
            }
        } finally {
            // Stopping in finally releases the task whether the run succeeded or threw.
            task.stop()
        }
    }

    /**
     * 从 [diskCache] 加载遮罩 Bitmap。
     */
    private fun loadMask(maskKey: String?): Bitmap? {
        // Null or empty keys return early and never reach the disk cache.
        if (maskKey.isNullOrEmpty()) return null
        return diskCache.loadBitmap(maskKey)
    }

    /**
     * 将遮罩 Bitmap 写入 [diskCache]，返回缓存 key。
     */
    private fun cacheBitmap(bitmap: Bitmap?): String? {
        // A null bitmap produces a null key with no write, which loadMask later reads as no mask.
        if (bitmap == null) return null
        val key = generateKey()
        diskCache.saveBitmap(key, bitmap)
        return key
    }

    /**
     * 持久化数据模型。
     *
     * - [config] 存储皮肤色调配置参数
     * - [maskKey] 存储遮罩的缓存 key
     */
    data class EffectData(
        var config: SkinColorConfig = SkinColorConfig(),
        var maskKey: String? = null,
    ) : LayeredCache.ParcelCodec {

        /**
         * Both conditions must hold, and onDealWith uses this as its only gate before rendering.
         */
        fun isEffective(): Boolean = config.enabled && config.intensity > 0.001f

        override fun toString(): String {
            return "SkinToneEffectData(config=$config, maskKey=$maskKey)"
        }

        override suspend fun writeToParcel(parcel: Parcel) {
            // The write order must match readFromParcel field for field. enabled is stored as 1 or
            // 0 because the read side decodes it with != 0.
            parcel.writeInt(if (config.enabled) 1 else 0)
            parcel.writeInt(config.targetColor)
            parcel.writeFloat(config.intensity)
            parcel.writeFloat(config.warmth)
            parcel.writeFloat(config.brightness)
            parcel.writeFloat(config.preserveDetail)
            // maskKey is written last and may be null.
            parcel.writeString(maskKey)
        }

        /**
         * Reads fields in the order writeToParcel wrote them, into a fresh SkinColorConfig that
         * replaces the current config. A null maskKey comes back as null.
         */
        override suspend fun readFromParcel(parcel: Parcel) {
            config = SkinColorConfig().also {
                it.enabled = parcel.readInt() != 0
                it.targetColor = parcel.readInt()
                it.intensity = parcel.readFloat()
                it.warmth = parcel.readFloat()
                it.brightness = parcel.readFloat()
                it.preserveDetail = parcel.readFloat()
            }
            maskKey = parcel.readString()
        }
    }

    private val defaultSize = 4500
}
