/*
 * Reshapes bodies in a bitmap: each body's landmarks and shaping strengths go to a one-frame
 * off-screen GPU render, and the result is drawn over a cleared canvas. ReshapeData holds the
 * preview size and a list of EffectData, and each EffectData pairs a body id, a normalized
 * landmark array and a ConfigData of strengths. ReshapeData writes itself to a Parcel, reads
 * itself back, and converts to BodyShapingEffect items for rendering. onDealWith gets the helper
 * from the context slots, builds a ReshapeRenderParam, renders, draws the output and then trims
 * the helper. The Parcel format only works while the read and write methods visit the fields in
 * the same order.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * 美形（形体塑造）操作。
 *
 * 经 [OffScreenGLSurfaceHelper.getSafetyResultBitmap] 进行 GPU 渲染，并将结果绘制到画布上。
 */
class ReshapeOperate : LayeredCache<ReshapeOperate, ReshapeOperate.ReshapeData>() {

    /**
     * 预览尺寸与各身体的美形效果，可通过 [Parcel] 读写。
     */
    data class ReshapeData(
        var previewWidth: Int = 0,
        var previewHeight: Int = 0,
        var effects: List<EffectData> = emptyList(),
    ) : LayeredCache.ParcelCodec {

        /**
         * Keeps the order of effects, and each BodyPose carries that effect's landmarks and body
         * id.
         */
        fun toEffectItems(): List<BodyShapingEffect> =
            effects.map { e ->
                BodyShapingEffect(BodyPose(e.normalizedLandmarks, e.bodyId), e.config.toBodyShapingConfig())
            }

        /**
         * Reads in the order writeToParcel writes: width, height and count, then for each effect
         * its body id, landmark array and 14 config floats. effects is replaced only after every
         * entry has been read.
         */
        override suspend fun readFromParcel(parcel: Parcel) {
            previewWidth = parcel.readInt()
            previewHeight = parcel.readInt()
            val n = parcel.readInt()
            val list = ArrayList<EffectData>(n)
            for (i in 0 until n) {
                val bodyId = parcel.readInt()
                // createFloatArray yields null when a null array was written, and that case
                // becomes an empty landmark array.
                val lm = parcel.createFloatArray() ?: floatArrayOf()
                list.add(EffectData(bodyId, lm, ConfigData.fromParcel(parcel)))
            }
            effects = list
        }

        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeInt(previewWidth)
            parcel.writeInt(previewHeight)
            // The count goes before the entries so that readFromParcel knows how many to read and
            // can presize its list.
            parcel.writeInt(effects.size)
            for (item in effects) {
                parcel.writeInt(item.bodyId)
                parcel.writeFloatArray(item.normalizedLandmarks)
                // Writes the 14 floats in the fixed order that ConfigData.fromParcel expects.
                item.config.writeToParcel2(parcel)
            }
        }
    }

    /**
     * maxSize reports this value.
     */
    private val delayMs = 4500

    override fun newEntry(): ReshapeData = ReshapeData()

    override val maxSize: Int
        get() = delayMs

    /**
     * The size passes through unchanged here and in applySize.
     */
    override suspend fun fetchSize(size: IntSize): IntSize {
        return size
    }

    override suspend fun applySize(size: IntSize): IntSize = size

    override suspend fun onDealWith(ctx: OperateContext, canvas: Canvas, paint: Paint, key: ReshapeData) {
        // With no effects the method returns early, so it neither clears nor draws on the canvas.
        if (key.effects.isEmpty()) return
        
        val source = ctx.bitmap
        // The helper is looked up under its class name. If the slot is empty, an error is reported
        // and nothing is drawn.
        val helper = ctx.slots[OffScreenGLSurfaceHelper::class.java.name] as OffScreenGLSurfaceHelper? ?: run {
            Preconditions3.reportError("${OffScreenGLSurfaceHelper::class.java.name} is null")
            return
        }

        val filter = GpuImageRenderFilter()
        // key.hashCode() depends on content: a data class hash uses the preview size and the
        // effects list, and EffectData hashes its landmarks by content. Two equal ReshapeData
        // values therefore give the same value here.
        val param = ReshapeRenderParam(
            source.width,
            source.height,
            key.toEffectItems(),
            key.hashCode(),
        )

        // Renders one frame of source with the filter, and the block hands param over through
        // setFrameData. A null bitmap is reported and leaves the canvas untouched.
        val result = helper.getSafetyResultBitmap(
            bitmap = source,
            filter = filter,
            renderFrameCount = 1,
        ) {
            setFrameData(param)
        } ?: run {
            ErrorReporter.report("ReshapeOperate: output bitmap is null")
            return
        }

        // Clearing first means transparent pixels in result do not leave earlier canvas content
        // showing through. The bitmap is drawn at the origin without scaling.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvas.drawBitmap(result, 0f, 0f, paint)

        // Runs only after a successful draw.
        helper.trim()
    }

    /**
     * This is a data class with a FloatArray property, so equals and hashCode are overridden to
     * compare landmarks by content and not by array reference.
     */
    data class EffectData(
        val bodyId: Int,
        val normalizedLandmarks: FloatArray,
        val config: ConfigData,
    ) {
        // 按数组内容比较关键点
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EffectData) return false
            return bodyId == other.bodyId &&
                normalizedLandmarks.contentEquals(other.normalizedLandmarks) &&
                config == other.config
        }

        /**
         * Combines the same three values that equals compares, using the multiplier 31, so equal
         * instances hash equally.
         */
        override fun hashCode(): Int {
            var result = bodyId
            result = 31 * result + normalizedLandmarks.contentHashCode()
            result = 31 * result + config.hashCode()
            return result
        }
    }

    /** 单个身体的美形参数，可与 [BodyShapingConfig] 互相转换 */
    data class ConfigData(
        val smallHeadStrength: Float = 0f,
        val headWrapFaceStrength: Float = 0f,
        val waistStrength: Float = 0f,
        val armSlimStrength: Float = 0f,
        val legLengthStrength: Float = 0f,
        val legSlimStrength: Float = 0f,
        val neckLengthStrength: Float = 0f,
        val swanNeckStrength: Float = 0f,
        val neckWidthStrength: Float = 0f,
        val shoulderWidthStrength: Float = 0f,
        val abdomenSlimStrength: Float = 0f,
        val waistCenter: Float = 0.68f,
        val waistHeight: Float = 0.24f,
        val waistMaxDisplacement: Float = 0.26f,
    ) {
        /**
         * Copies every field one to one, so a round trip through fromBodyShapingConfig keeps all
         * 14 values.
         */
        fun toBodyShapingConfig(): BodyShapingConfig =
            BodyShapingConfig(
                smallHeadStrength = smallHeadStrength,
                headWrapFaceStrength = headWrapFaceStrength,
                waistStrength = waistStrength,
                armSlimStrength = armSlimStrength,
                legLengthStrength = legLengthStrength,
                legSlimStrength = legSlimStrength,
                neckLengthStrength = neckLengthStrength,
                swanNeckStrength = swanNeckStrength,
                neckWidthStrength = neckWidthStrength,
                shoulderWidthStrength = shoulderWidthStrength,
                abdomenSlimStrength = abdomenSlimStrength,
                waistCenter = waistCenter,
                waistHeight = waistHeight,
                waistMaxDisplacement = waistMaxDisplacement,
            )

        /**
         * Writes legLengthStrength before legSlimStrength, and fromParcel reads them in that same
         * order. Reordering either method alone would swap values between fields.
         */
        fun writeToParcel2(parcel: Parcel){
            parcel.writeFloat(smallHeadStrength)
            parcel.writeFloat(headWrapFaceStrength)
            parcel.writeFloat(waistStrength)
            parcel.writeFloat(armSlimStrength)
            parcel.writeFloat(legLengthStrength)
            parcel.writeFloat(legSlimStrength)
            parcel.writeFloat(neckLengthStrength)
            parcel.writeFloat(swanNeckStrength)
            parcel.writeFloat(neckWidthStrength)
            parcel.writeFloat(shoulderWidthStrength)
            parcel.writeFloat(abdomenSlimStrength)
            parcel.writeFloat(waistCenter)
            parcel.writeFloat(waistHeight)
            parcel.writeFloat(waistMaxDisplacement)
        }

        companion object {
            /**
             * Named arguments make the argument order here irrelevant, unlike in fromParcel.
             */
            fun fromBodyShapingConfig(config: BodyShapingConfig): ConfigData = ConfigData(
                smallHeadStrength = config.smallHeadStrength,
                headWrapFaceStrength = config.headWrapFaceStrength,
                waistStrength = config.waistStrength,
                armSlimStrength = config.armSlimStrength,
                legSlimStrength = config.legSlimStrength,
                legLengthStrength = config.legLengthStrength,
                neckLengthStrength = config.neckLengthStrength,
                waistCenter = config.waistCenter,
                swanNeckStrength = config.swanNeckStrength,
                neckWidthStrength = config.neckWidthStrength,
                shoulderWidthStrength = config.shoulderWidthStrength,
                abdomenSlimStrength = config.abdomenSlimStrength,
                waistHeight = config.waistHeight,
                waistMaxDisplacement = config.waistMaxDisplacement,
            )
            /**
             * Each readFloat consumes the next float, so the argument order here is the wire order
             * and must match writeToParcel2.
             */
            fun fromParcel(source: Parcel):ConfigData{
                return ConfigData(
                    smallHeadStrength = source.readFloat(),
                    headWrapFaceStrength = source.readFloat(),
                    waistStrength = source.readFloat(),
                    armSlimStrength = source.readFloat(),
                    legLengthStrength = source.readFloat(),
                    legSlimStrength = source.readFloat(),
                    neckLengthStrength = source.readFloat(),
                    swanNeckStrength = source.readFloat(),
                    neckWidthStrength = source.readFloat(),
                    shoulderWidthStrength = source.readFloat(),
                    abdomenSlimStrength = source.readFloat(),
                    waistCenter = source.readFloat(),
                    waistHeight = source.readFloat(),
                    waistMaxDisplacement = source.readFloat()
                )
            }
        }
    }
}
