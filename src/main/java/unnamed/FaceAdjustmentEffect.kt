/*
 * Warps a bitmap with Canvas.drawBitmapMesh, using mesh data recorded against a source size of
 * sourceWidth by sourceHeight. The data is either one mesh for the whole frame or several meshes,
 * each tied to its own rectangle. onDealWith derives per-axis scale factors from the current
 * bitmap size and then dispatches on mode. Each drawing path samples from a copy of the context
 * bitmap, scales a copy of the mesh through the context matrix, and draws it. FaceAdjustmentData
 * is serialized field by field, and mode selects which fields follow the shared header.
 * fromAdjustment builds that data from a WarpResult.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * 面部调整操作
 *
 * 按网格数据（整图单一网格，或按区域划分的多个网格）对源图做形变绘制。
 */
class FaceAdjustmentEffect : LayeredCache<FaceAdjustmentEffect, FaceAdjustmentEffect.FaceAdjustmentData>() {

    /**
     * 网格数据
     */
    data class FaceAdjustmentData(
        var mode: Int = MODE_SINGLE_MESH,
        var sourceWidth: Int = 0,
        var sourceHeight: Int = 0,
        var meshColumns: Int = 0,
        var meshRows: Int = 0,
        var meshData: FloatArray = FloatArray(0),
        var components: List<ComponentMesh> = emptyList(),
    ) : LayeredCache.ParcelCodec {
        /**
         * An unknown mode counts as empty, so onDealWith returns before computing any scale.
         */
        val isEmpty: Boolean
            get() = when (mode) {
                MODE_SINGLE_MESH -> meshData.isEmpty()
                MODE_COMPONENTS -> components.isEmpty()
                else -> true
            }

        /**
         * Must read fields in exactly the order writeToParcel writes them, with mode deciding
         * which block follows the three header ints. For an unknown mode only the header is read,
         * and the mesh fields keep their previous values.
         */
        override suspend fun readFromParcel(parcel: Parcel) {
            mode = parcel.readInt()
            sourceWidth = parcel.readInt()
            sourceHeight = parcel.readInt()
            when (mode) {
                MODE_SINGLE_MESH -> {
                    meshColumns = parcel.readInt()
                    meshRows = parcel.readInt()
                    // A null array is stored as an empty array, which makes isEmpty true.
                    meshData = parcel.createFloatArray() ?: FloatArray(0)
                }

                MODE_COMPONENTS -> {
                    val size = parcel.readInt()
                    // Components are read one after another. Kotlin evaluates the named arguments
                    // in the order written, which matches the seven values written per component.
                    components = List(size) {
                        ComponentMesh(
                            left = parcel.readInt(),
                            top = parcel.readInt(),
                            right = parcel.readInt(),
                            bottom = parcel.readInt(),
                            meshColumns = parcel.readInt(),
                            meshRows = parcel.readInt(),
                            meshData = parcel.createFloatArray() ?: FloatArray(0),
                        )
                    }
                }
            }
        }

        /**
         * Writes nothing past the header for a mode other than the two known ones.
         */
        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeInt(mode)
            parcel.writeInt(sourceWidth)
            parcel.writeInt(sourceHeight)
            when (mode) {
                MODE_SINGLE_MESH -> {
                    parcel.writeInt(meshColumns)
                    parcel.writeInt(meshRows)
                    parcel.writeFloatArray(meshData)
                }

                MODE_COMPONENTS -> {
                    parcel.writeInt(components.size)
                    components.forEach { component ->
                        parcel.writeInt(component.left)
                        parcel.writeInt(component.top)
                        parcel.writeInt(component.right)
                        parcel.writeInt(component.bottom)
                        parcel.writeInt(component.meshColumns)
                        parcel.writeInt(component.meshRows)
                        parcel.writeFloatArray(component.meshData)
                    }
                }
            }
        }

        /**
         * Compares the FloatArray by content; the generated data class equality would compare the
         * array by reference. Components are compared through ComponentMesh.equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FaceAdjustmentData) return false
            return mode == other.mode &&
                    sourceWidth == other.sourceWidth &&
                    sourceHeight == other.sourceHeight &&
                    meshColumns == other.meshColumns &&
                    meshRows == other.meshRows &&
                    meshData.contentEquals(other.meshData) &&
                    components == other.components
        }

        /**
         * Hashes the same fields as equals, using content hashing for the array, so equal entries
         * get equal hashes.
         */
        override fun hashCode(): Int {
            var result = mode
            result = 31 * result + sourceWidth
            result = 31 * result + sourceHeight
            result = 31 * result + meshColumns
            result = 31 * result + meshRows
            result = 31 * result + meshData.contentHashCode()
            result = 31 * result + components.hashCode()
            return result
        }
    }

    /**
     * One warped rectangle in source pixel coordinates, with its own mesh. meshColumns and
     * meshRows are passed to drawBitmapMesh as the mesh width and height.
     */
    data class ComponentMesh(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int,
        val meshColumns: Int,
        val meshRows: Int,
        val meshData: FloatArray,
    ) {
        /**
         * Array content equality, kept consistent with hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ComponentMesh) return false
            return left == other.left &&
                    top == other.top &&
                    right == other.right &&
                    bottom == other.bottom &&
                    meshColumns == other.meshColumns &&
                    meshRows == other.meshRows &&
                    meshData.contentEquals(other.meshData)
        }

        override fun hashCode(): Int {
            var result = left
            result = 31 * result + top
            result = 31 * result + right
            result = 31 * result + bottom
            result = 31 * result + meshColumns
            result = 31 * result + meshRows
            result = 31 * result + meshData.contentHashCode()
            return result
        }
    }

    override val maxSize: Int = 4500


    /**
     * The effect does not change the output size.
     */
    override suspend fun applySize(size: IntSize): IntSize {
        return size
    }

    override suspend fun fetchSize(size: IntSize): IntSize {
        return size
    }

    override suspend fun onDealWith(
        context: OperateContext,
        canvas: Canvas,
        paint: Paint,
        entry: FaceAdjustmentData,
    ) {
        // A zero source size would make the scale divisions below infinite, so such entries are
        // skipped.
        if (entry.isEmpty || entry.sourceWidth <= 0 || entry.sourceHeight <= 0) return

        // Maps source coordinates to the current bitmap. For example, a 2000-pixel-wide bitmap
        // with sourceWidth 1000 gives scaleX = 2.
        val scaleX = context.bitmap.width / entry.sourceWidth.toFloat()
        val scaleY = context.bitmap.height / entry.sourceHeight.toFloat()
        val logger = LogUtils2
        val methodCount = logger.settings.methodCount
        val methodOffset = logger.settings.methodOffset

        if (logger.settings.enabled) {
            // 临时替换日志设置，输出后若未被他处改动则恢复原值
            val previousCount: Int
            val previousOffset: Int
            // Snapshots the current values under the settings monitor, so the finally block can
            // compare and restore them.
            synchronized(logger.settings) {
                previousCount = logger.settings.methodCount
                previousOffset = logger.settings.methodOffset
            }
            logger.settings.methodCount = methodCount
            logger.settings.methodOffset = methodOffset
            try {
                logger.d2(
                    TAG, "onDealWith: scaleX=$scaleX, scaleY=$scaleY, " +
                            "sourceWidth=${entry.sourceWidth}, sourceHeight=${entry.sourceHeight}, " +
                            "resultWidth=${context.bitmap.width}, resultHeight=${context.bitmap.height}," +
                            "mode=${entry.mode}, meshColumns=${entry.meshColumns}, " +
                            "meshRows=${entry.meshRows}, components=${entry.components.size}"
                )
            } finally {
                synchronized(logger.settings) {
                    if (logger.settings.methodCount == methodCount && logger.settings.methodOffset == methodOffset) {
                        logger.settings.methodCount = previousCount
                        logger.settings.methodOffset = previousOffset
                    }
                }
            }
        }
        // Any other mode draws nothing.
        when (entry.mode) {
            MODE_SINGLE_MESH -> drawSingleMesh(
                context, canvas, paint, entry, scaleX, scaleY,
            )

            MODE_COMPONENTS -> drawComponents(
                context, canvas, paint, entry, scaleX, scaleY
            )
        }
    }

    /**
     * Replaces the whole canvas with one mesh-warped copy of the frame. The pixels are sampled
     * from a copy taken before the canvas is cleared.
     */
    fun drawSingleMesh(
        context: OperateContext,
        canvas: Canvas,
        paint: Paint,
        entry: FaceAdjustmentData,
        scaleX: Float,
        scaleY: Float,
    ) {
        val source = context.copyBitmap()
        try {
            // Clearing first leaves any area the warped mesh does not cover transparent.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
            // Scales a copy, so the stored entry stays in source coordinates and repeated draws do
            // not compound the scale.
            val scaledMesh = entry.meshData.copyOf()
            applyScale(context.getMatrix(), scaledMesh, scaleX, scaleY)
            val mesh = MeshCompat.createMeshWithData(
                entry.meshColumns,
                entry.meshRows, scaledMesh
            )
            canvas.drawBitmapMesh(
                source, entry.meshColumns, entry.meshRows,
                mesh.vertices, 0, null, 0, paint,
            )
        } finally {
            // The copy is recycled even if mesh creation or drawing throws.
            source.recycle()
        }
    }

    /**
     * Warps each component rectangle independently. Pixels outside every rectangle are left
     * untouched on the canvas.
     */
    fun drawComponents(
        context: OperateContext,
        canvas: Canvas,
        paint: Paint,
        entry: FaceAdjustmentData,
        scaleX: Float,
        scaleY: Float,
    ) {
        val (canvasWidth, canvasHeight) = context.bitmap.width to context.bitmap.height
        val source = context.copyBitmap()
        try {
            entry.components.forEach { component ->
                val left = (component.left * scaleX).roundToInt().coerceIn(0, canvasWidth)
                val top = (component.top * scaleY).roundToInt().coerceIn(0, canvasHeight)
                val right = (component.right * scaleX).roundToInt().coerceIn(0, canvasWidth)
                val bottom = (component.bottom * scaleY).roundToInt().coerceIn(0, canvasHeight)
                val componentWidth = right - left
                val componentHeight = bottom - top
                // Rectangles that are empty, inverted, or entirely clamped away are skipped.
                if (componentWidth <= 0 || componentHeight <= 0) return@forEach
                val componentBitmap = Bitmap.createBitmap(
                    componentWidth, componentHeight,
                    Bitmap.Config.ARGB_8888,
                )
                try {
                    val componentCanvas = Canvas(componentBitmap)
                    // Drawing the source at (-left, -top) crops exactly this rectangle into
                    // componentBitmap.
                    componentCanvas.drawBitmap(source, -left.toFloat(), -top.toFloat(), paint)
                    val scaledMesh = component.meshData.copyOf()
                    // After the translate below, vertices are measured from the rectangle's
                    // top-left corner, so this mesh is drawn in the region's local coordinates.
                    applyScale(context.getMatrix(), scaledMesh, scaleX, scaleY)
                    val mesh = MeshCompat.createMeshWithData(
                        component.meshColumns,
                        component.meshRows, scaledMesh
                    )
                    // restoreToCount undoes the clip and translate, so the next component starts
                    // from the untransformed canvas.
                    val save = canvas.save()
                    try {
                        canvas.clipRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
                        // Clears only the clipped rectangle before the warped crop is drawn into
                        // it.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        canvas.translate(left.toFloat(), top.toFloat())
                        canvas.drawBitmapMesh(
                            componentBitmap, component.meshColumns,
                            component.meshRows, mesh.vertices, 0, null, 0, paint,
                        )
                    } finally {
                        canvas.restoreToCount(save)
                    }
                } finally {
                    // The per-component bitmap is freed on each iteration, including when drawing
                    // fails.
                    componentBitmap.recycle()
                }
            }
        } finally {
            source.recycle()
        }
    }

    /**
     * Scales mesh in place as x,y pairs: (10, 20) with scales 2 and 1.5 becomes (20, 30). The
     * matrix comes from the context and is reset on each call. Identity scale returns early,
     * leaving the array as it is.
     */
    fun applyScale(meshMatrix: Matrix, mesh: FloatArray, scaleX: Float, scaleY: Float) {
        if (scaleX == 1f && scaleY == 1f) return
        meshMatrix.reset()
        meshMatrix.setScale(scaleX, scaleY)
        meshMatrix.mapPoints(mesh)
    }

    /**
     * A fresh entry is empty: it is single-mesh mode with no data, so it draws nothing.
     */
    override fun newEntry(): FaceAdjustmentData {
        return FaceAdjustmentData()
    }

    companion object {
        private const val TAG = "FaceAdjustmentOperate"

        /**
         * These values are written into parcels, so changing them would make stored data read
         * under the wrong branch.
         */
        const val MODE_SINGLE_MESH = 0
        const val MODE_COMPONENTS = 1

        /**
         * FullFrame maps to single-mesh mode (the literal 0 equals MODE_SINGLE_MESH). SplitRegion
         * maps to component mode. The mesh arrays are assigned directly, so the result shares them
         * with the WarpResult.
         */
        fun fromAdjustment(adjustment: WarpResult) : FaceAdjustmentData {
            return when(adjustment) {
                is WarpResult.FullFrame -> FaceAdjustmentData(
                    mode = 0,
                    sourceWidth = adjustment.sourceWidth,
                    sourceHeight = adjustment.sourceHeight,
                    meshColumns = adjustment.meshColumns,
                    meshRows = adjustment.meshRows,
                    meshData = adjustment.meshData,
                )
                is WarpResult.SplitRegion -> {
                    // Copies each region field for field, in the same coordinates the WarpResult
                    // uses.
                    val components = adjustment.components.map {
                        ComponentMesh(
                            left = it.left,
                            top = it.top,
                            right = it.right,
                            bottom = it.bottom,
                            meshColumns = it.meshColumns,
                            meshRows = it.meshRows,
                            meshData = it.meshData,
                        )
                    }
                    FaceAdjustmentData(
                        mode = MODE_COMPONENTS,
                        sourceWidth = adjustment.sourceWidth,
                        sourceHeight = adjustment.sourceHeight,
                        components = components,
                    )
                }

            }
        }
    }
}
