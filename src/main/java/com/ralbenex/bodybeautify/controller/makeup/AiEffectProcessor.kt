/*
 * Renders makeup onto a layer's bitmap from cached face landmarks and per-key makeup configs, as
 * one layer of a LayeredCache. onDealWith builds a MakeupRenderTask from two parts: a
 * GpuTaskProvider that supplies the GL helper, the source bitmap and the landmarks, and a
 * MakeupConfigStage that supplies the configs. It runs the task once and hands the output bitmap
 * to the context and the canvas. MakeupEffectData is the cached entry. It is filled by
 * fromFilterResult or readFromParcel, and its parcel layout must stay in the same order in both
 * read and write.
 */
package com.ralbenex.bodybeautify.controller.makeup

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import androidx.collection.IntObjectMap
import androidx.collection.emptyIntObjectMap
import androidx.collection.mutableIntObjectMapOf
import androidx.compose.ui.unit.IntSize
import com.ralbenex.makeup.sdk.config.MakeupConfig
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import unnamed.FaceLandmarks
import unnamed.FaceLandmarkResult
import unnamed.LayeredCache
import unnamed.MakeupConfigCodec
import unnamed.MakeupRenderTask
import unnamed.OperateContext
import unnamed.RenderMode2

class AiEffectProcessor : LayeredCache<AiEffectProcessor, AiEffectProcessor.MakeupEffectData>() {

    /**
     * Exposed through maxSize; the product is 4500.
     */
    private val cacheSize = 30 * 150

    /**
     * Both size hooks return the size unchanged, so this layer neither scales on apply nor on
     * fetch.
     */
    override suspend fun applySize(size: IntSize): IntSize {
        return size
    }

    override suspend fun fetchSize(size: IntSize): IntSize {
        return size
    }

    override val maxSize: Int
        get() = cacheSize

    /**
     * A fresh entry has empty ids, no faces and no configs, so hasActiveMakeup is false until it
     * is filled.
     */
    override fun newEntry(): MakeupEffectData {
        return MakeupEffectData()
    }


    override suspend fun onDealWith(
        context: OperateContext,
        canvas: Canvas,
        paint: Paint,
        data: MakeupEffectData
    ) {

        // Nothing is drawn and the context result is left alone when there are no faces or no
        // config enables lipstick, blush or freckle.
        if (!data.hasActiveMakeup()) {
            return
        }

        val srcBitmap = context.bitmap

        // The task gets a fresh map of copied configs, so later changes to data.configs entries do
        // not reach the running render.
        MakeupRenderTask(
            RenderMode2.HIGH_DEFINITION,
            GpuTaskProvider(
                context = context,
                bitmap = srcBitmap,
                result = data.toFilterResult()
            ),
            MakeupConfigStage(data.copyConfigs())
        ).run {
            try {
                // Dead and failed results are rethrown to the caller instead of being swallowed;
                // only a success changes the context or canvas.
                when (val result = runOne()) {
                    is CoroutineConflateCycleTask.TaskDead -> throw result.throwable
                    is CoroutineConflateCycleTask.TaskFailureResult -> throw result.exception
                    is CoroutineConflateCycleTask.TaskSuccessResult -> {
                        // The same output bitmap is set as the context result and then as the
                        // canvas target.
                        context.setResult(result.result.bitmap)
                        canvas.setBitmap(result.result.bitmap)
                    }
                }
            } finally {
                // stop runs in finally, so the task is stopped on both success and rethrow.
                stop()
            }
        }
    }


    /**缓存*/
    data class MakeupEffectData(
        var detectorId: String = "",
        var detectorName: String = "",
        var faces: List<MakeupGpuMapOverlayCacheEntry> = emptyList(),
        var configs: IntObjectMap<MakeupConfig> = emptyIntObjectMap(),

    ) : LayeredCache.ParcelCodec {

        /**
         * Both conditions are needed: faces to place makeup on, and at least one config with an
         * enabled effect.
         */
        fun hasActiveMakeup() = faces.isNotEmpty() && configs.any { _, config ->
            config.lipstickEnabled || config.blushEnabled || config.freckleEnabled
        }


        /**
         * Builds a new mutable map with the same keys, calling copy() on each value.
         */
        fun copyConfigs(): IntObjectMap<MakeupConfig> = configs.let { map ->
            mutableIntObjectMapOf<MakeupConfig>().also { config ->
                map.forEach { key, value ->
                    config[key] = value.copy()
                }
            }
        }

        /**
         * Unlike fromFilterResult, the landmark arrays are passed on as-is, not copied.
         */
        fun toFilterResult() = FaceLandmarkResult(
            detectorId = detectorId,
            detectorName = detectorName,
            faces = faces.map {
                FaceLandmarks(
                    faceIndex = it.faceIndex,
                    landmarks = it.landmarks,
                    extraLandmarks = it.extraLandmarks
                )
            }
        )

        companion object {
            // The landmark arrays are copied with copyOf, and a null extraLandmarks stays null.
            // Configs are copied per key, so the entry does not share arrays or maps with the
            // caller.
            fun fromFilterResult(
                filter: FaceLandmarkResult,
                configs: IntObjectMap<MakeupConfig>
            ): MakeupEffectData {
                return MakeupEffectData(
                    detectorId = filter.getId(),
                    detectorName = filter.getName(),
                    faces = filter.getFaceList().map {
                        MakeupGpuMapOverlayCacheEntry(
                            faceIndex = it.faceIndex,
                            landmarks = it.landmarks.copyOf(),
                            extraLandmarks = it.extraLandmarks?.copyOf()
                        )
                    },
                    configs = mutableIntObjectMapOf<MakeupConfig>().apply {
                        configs.forEach { key, value ->
                            this[key] = value.copy()
                        }
                    }
                )
            }
        }


        /**
         * Reads in exactly the order writeToParcel writes. A null string becomes empty, and a null
         * landmarks array becomes an empty array.
         */
        override suspend fun readFromParcel(parcel: Parcel) {
            detectorId = parcel.readString().orEmpty()
            detectorName = parcel.readString().orEmpty()
            val faceCount = parcel.readInt()
            val loadedFaces = ArrayList<MakeupGpuMapOverlayCacheEntry>(faceCount)
            repeat(faceCount) {
                loadedFaces.add(
                    MakeupGpuMapOverlayCacheEntry(
                        faceIndex = parcel.readInt(),
                        landmarks = parcel.createFloatArray() ?: floatArrayOf(),
                        extraLandmarks = parcel.createFloatArray()
                    )
                )
            }
            faces = loadedFaces
            val configCount = parcel.readInt()
            configs = mutableIntObjectMapOf<MakeupConfig>().also { loadedConfigs ->
                repeat(configCount) {
                    // Each config is keyed by the int written before it; a repeated key keeps the
                    // later value.
                    loadedConfigs[parcel.readInt()] = MakeupConfigCodec.read(parcel)
                }
            }
        }

        /**
         * Layout: id, name, face count, then per face its index, landmarks and extra landmarks;
         * then config count, then per config its key and codec payload.
         */
        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeString(detectorId)
            parcel.writeString(detectorName)
            parcel.writeInt(faces.size)
            faces.forEach { face ->
                parcel.writeInt(face.faceIndex)
                parcel.writeFloatArray(face.landmarks)
                parcel.writeFloatArray(face.extraLandmarks)
            }
            parcel.writeInt(configs.size)
            configs.forEach { faceHash, config ->
                parcel.writeInt(faceHash)
                MakeupConfigCodec.write(parcel, config)
            }
        }
    }

    /**
     * Plain holder; the arrays are stored by reference and remain mutable.
     */
    class MakeupGpuMapOverlayCacheEntry(
        val faceIndex: Int,
        val landmarks: FloatArray,
        val extraLandmarks: FloatArray?
    )
}
