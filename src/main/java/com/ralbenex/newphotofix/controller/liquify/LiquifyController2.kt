package com.ralbenex.newphotofix.controller.liquify

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.newphotofix.R
import com.tencent.mmkv.MMKV
import unnamed.LiquifyTool
import unnamed.MeshCompat
import unnamed.PainterSliderState
import unnamed.createSliderState
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The state of the liquify screen: a warp mesh laid over the image (vertex positions in image
 * pixels), the freeze mask that the brushes leave alone, the brush of the chosen mode, the
 * sliders, and the undo/redo history of mesh and mask. [onInvalidate] redraws the photo view.
 *
 * Modes: 0 push, 1 smooth push, 2 swell, 3 turn, 4 restore, 5 freeze, 6 unfreeze.
 */
class LiquifyController2(private val onInvalidate: () -> Unit) {

    /** Image size in pixels. */
    var width: Int = 1
        private set
    var height: Int = 1
        private set

    private var cols = 2
    private var rows = 2
    private var verts = FloatArray(0)
    private var origin = FloatArray(0)

    /** Image to screen, and back. */
    val matrix = Matrix()
    val inverseMatrix = Matrix()

    private val meshPath = Path()
    private val meshShown = mutableStateOf(false)

    private val freezePath = Path()
    private val freezeRegion = Region()
    private val freezeUsed = mutableStateOf(false)
    private val freezePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x66FF3B30 }

    private val brushPaint = androidx.compose.ui.graphics.Paint().apply {
        style = PaintingStyle.Stroke
        color = Color.White
    }

    private class State(val verts: FloatArray, val freeze: Path)

    private val history = ArrayList<State>()
    private var historyIndex = -1
    private var dirty = false
    private var historyListener: (() -> Unit)? = null

    private val mode = mutableIntStateOf(0)
    private var currentTool: LiquifyTool? = null
    private val guideShown = mutableStateOf(MMKV.defaultMMKV().getBoolean(GUIDE_KEY, true))

    /** Brush size of the warp modes, on screen. */
    val sizeSlider: PainterSliderState = createSliderState(20f..200f, 1f..100f, 80f)

    /** Brush size of the freeze modes, on screen. */
    val strengthSlider: PainterSliderState = createSliderState(20f..200f, 1f..100f, 60f)

    /** Turn of mode 3, -1..1 of half a turn. */
    val angleSlider: PainterSliderState = createSliderState(-1f..1f, -100f..100f, 0f)

    /** Swell of mode 2, -1 (shrink) .. 1. */
    val offsetSlider: PainterSliderState = createSliderState(-1f..1f, -100f..100f, 0f)

    /** Lays a fresh mesh over an image of [imageWidth] x [imageHeight] and starts the history. */
    fun initMesh(imageWidth: Int, imageHeight: Int): LiquifyController2 {
        width = imageWidth.coerceAtLeast(1)
        height = imageHeight.coerceAtLeast(1)
        val longSide = max(width, height).toFloat()
        val size = MeshCompat.constrainMeshSize(
            (GRID * width / longSide).roundToInt().coerceAtLeast(2),
            (GRID * height / longSide).roundToInt().coerceAtLeast(2),
        )
        cols = size.width
        rows = size.height
        origin = MeshCompat.allocMeshData(cols, rows)
        for (y in 0..rows) {
            for (x in 0..cols) {
                val i = index(x, y)
                origin[i] = x * width / cols.toFloat()
                origin[i + 1] = y * height / rows.toFloat()
            }
        }
        verts = origin.copyOf()
        freezePath.reset()
        updateFreezeRegion()
        history.clear()
        history.add(State(verts.copyOf(), Path()))
        historyIndex = 0
        dirty = false
        rebuildMeshPath()
        return this
    }

    private fun index(x: Int, y: Int) = (y * (cols + 1) + x) * 2

    fun getGridCols(): Int = cols

    fun getGridRows(): Int = rows

    /** Vertex positions, (cols + 1) * (rows + 1) pairs, as drawBitmapMesh takes them. */
    fun getVerts(): FloatArray = verts

    /** Puts back vertex positions taken from [getVerts] earlier. */
    fun restoreVerts(saved: FloatArray) {
        if (saved.size != verts.size) return
        saved.copyInto(verts)
        rebuildMeshPath()
    }

    fun setMatrix(transform: Matrix) {
        matrix.set(transform)
        if (!matrix.invert(inverseMatrix)) inverseMatrix.reset()
        currentTool?.onUpdate(this) ?: notifyChanged()
    }

    /** A screen point in image pixels, as a packed Offset. */
    fun mapToLocal(x: Float, y: Float): Long {
        val pts = floatArrayOf(x, y)
        inverseMatrix.mapPoints(pts)
        return Offset(pts[0], pts[1]).packedValue
    }

    fun distance(a: Long, b: Long): Float = sqrt(distanceSquared(a, b))

    fun distanceSquared(a: Long, b: Long): Float = (Offset(a) - Offset(b)).getDistanceSquared()

    fun midpoint(a: Long, b: Long): Long = ((Offset(a) + Offset(b)) / 2f).packedValue

    /** The unit direction from [from] to [to]; zero when they meet (a packed Offset on the JVM). */
    @JvmName("directionOf")
    fun directionOf(from: Long, to: Long): Offset {
        val d = Offset(to) - Offset(from)
        val len = d.getDistance()
        return if (len > 0f) d / len else Offset.Zero
    }

    /** Where vertex (x, y) is now, in image pixels. */
    fun getOrigOffset(x: Int, y: Int): Long {
        val i = index(x, y)
        return Offset(verts[i], verts[i + 1]).packedValue
    }

    /** Where vertex (x, y) lies on the untouched grid, in mesh units. */
    fun gridToOffset(x: Int, y: Int): Offset {
        val i = index(x, y)
        return normalize(origin[i], origin[i + 1])
    }

    /** Image pixels to mesh units (pixels over the longer image side). */
    fun normalizeOffset(pixel: Long): Offset = Offset(pixel).let { normalize(it.x, it.y) }

    private fun normalize(x: Float, y: Float): Offset {
        val unit = max(width, height).toFloat()
        return Offset(x / unit, y / unit)
    }

    /** Mesh units back to image pixels, as a packed Offset. */
    fun scaleOffset(meshPoint: Offset): Long = (meshPoint * max(width, height).toFloat()).packedValue

    /** Moves vertex (x, y) to [pixel]; [record] marks the mesh as changed since the last kept state. */
    fun moveVertex(x: Int, y: Int, pixel: Long, record: Boolean) {
        val i = index(x, y)
        val p = Offset(pixel)
        verts[i] = p.x
        verts[i + 1] = p.y
        if (record) dirty = true
    }

    /** Grid lines through the vertices, in image pixels. */
    fun rebuildMeshPath() {
        meshPath.reset()
        for (y in 0..rows) {
            for (x in 0..cols) {
                val i = index(x, y)
                if (x == 0) meshPath.moveTo(verts[i], verts[i + 1]) else meshPath.lineTo(verts[i], verts[i + 1])
            }
        }
        for (x in 0..cols) {
            for (y in 0..rows) {
                val i = index(x, y)
                if (y == 0) meshPath.moveTo(verts[i], verts[i + 1]) else meshPath.lineTo(verts[i], verts[i + 1])
            }
        }
    }

    fun getMeshPath(): Path = meshPath

    fun isMeshShown(): Boolean = meshShown.value

    fun toggleMesh(show: Boolean) {
        meshShown.value = show
        notifyChanged()
    }

    /** Whether [pixel] lies in the frozen area. */
    fun isInFreezeAt(pixel: Long): Boolean {
        if (freezeRegion.isEmpty) return false
        val p = Offset(pixel)
        return freezeRegion.contains(p.x.toInt(), p.y.toInt())
    }

    /** Paints ([paint] true) or erases the freeze mask along the stroke [from]-[to], [radius] in image pixels. */
    fun markFreeze(from: Long, to: Long, radius: Float, paint: Boolean) {
        if (radius <= 0f) return
        val a = Offset(from)
        val b = Offset(to)
        val stroke = Path().apply {
            addCircle(a.x, a.y, radius, Path.Direction.CW)
            addCircle(b.x, b.y, radius, Path.Direction.CW)
            val d = b - a
            val len = d.getDistance()
            if (len > 0f) {
                val n = Offset(d.y / len * radius, -d.x / len * radius)
                moveTo(a.x + n.x, a.y + n.y)
                lineTo(b.x + n.x, b.y + n.y)
                lineTo(b.x - n.x, b.y - n.y)
                lineTo(a.x - n.x, a.y - n.y)
                close()
            }
        }
        freezePath.op(stroke, if (paint) Path.Op.UNION else Path.Op.DIFFERENCE)
        updateFreezeRegion()
        if (paint) freezeUsed.value = true
        dirty = true
        notifyChanged()
    }

    private fun updateFreezeRegion() {
        freezeRegion.setPath(freezePath, Region(0, 0, width, height))
    }

    fun hasFreezePath(): Boolean = freezeUsed.value && !freezePath.isEmpty

    /** Whether the freeze mask was used, which the unlock check asks for. */
    fun hasMaskOps(): Boolean = freezeUsed.value

    /** Keeps the mesh and mask as they are now as one undo step, when they changed. */
    fun pushCurrentState() {
        if (!dirty) return
        dirty = false
        while (history.size > historyIndex + 1) history.removeAt(history.size - 1)
        history.add(State(verts.copyOf(), Path(freezePath)))
        historyIndex = history.size - 1
        historyListener?.invoke()
    }

    /** Keeps a pending change before the mode or the tool changes. */
    fun consumeDirty() = pushCurrentState()

    fun isUndoAvailable(): Boolean = dirty || historyIndex > 0

    fun isRedoAvailable(): Boolean = !dirty && historyIndex < history.size - 1

    /** Calls [onChange] after each change of the undo history, until [owner] is destroyed. */
    fun observeStates(owner: LifecycleOwner, onChange: () -> Unit) {
        historyListener = onChange
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) historyListener = null
        })
    }

    fun undo() {
        pushCurrentState()
        if (historyIndex <= 0) return
        historyIndex--
        restore(history[historyIndex])
    }

    fun redo() {
        if (dirty || historyIndex >= history.size - 1) return
        historyIndex++
        restore(history[historyIndex])
    }

    private fun restore(state: State) {
        state.verts.copyInto(verts)
        freezePath.set(state.freeze)
        updateFreezeRegion()
        rebuildMeshPath()
        currentTool?.deactivate()
        historyListener?.invoke()
        notifyChanged()
    }

    fun getMode(): Int = mode.intValue

    fun setMode(value: Int) {
        mode.intValue = value
        notifyChanged()
    }

    /** Whether the item of [type] shows its badge: every mode but the freeze brushes. */
    fun isNotFreezeType(type: Int): Boolean = type != 5 && type != 6

    /** Modes worked with the level slider: swell and turn. */
    fun isSliderTool(type: Int): Boolean = type == 2 || type == 3

    /** The label of the level slider of [type]. */
    fun getLevelRes(type: Int): Int =
        if (type == 2) R.string.imagefix_normal_strength else R.string.imagefix_liquify_angle

    /** The level slider of the current mode: swell takes the offset slider, the others the angle slider. */
    fun getSliderForTool(): PainterSliderState = if (getMode() == 2) offsetSlider else angleSlider

    fun getCurrentTool(): LiquifyTool? = currentTool

    fun setCurrentTool(tool: LiquifyTool?) {
        if (tool === currentTool) return
        currentTool?.deactivate()
        currentTool = tool
    }

    fun getGuideShown(): Boolean = guideShown.value

    fun hideGuide() {
        if (!guideShown.value) return
        guideShown.value = false
        MMKV.defaultMMKV().putBoolean(GUIDE_KEY, false)
    }

    /** The pointer went down: a new stroke begins, and the last one is kept. */
    fun dispatchTap(x: Float, y: Float) {
        pushCurrentState()
        currentTool?.onPress(x, y, this)
        notifyChanged()
    }

    fun dispatchTouchMove(x: Float, y: Float) {
        currentTool?.onDrag(x, y, this)
        notifyChanged()
    }

    /** A tap ended at (x, y). */
    fun dispatchPress(x: Float, y: Float) {
        currentTool?.onRelease(x, y, this)
        notifyChanged()
    }

    /** Two fingers move the picture: the brush stops. */
    fun dispatchPan(dx: Float, dy: Float) {
        currentTool?.deactivate()
        notifyChanged()
    }

    fun notifyChanged() = onInvalidate()

    /** Draws a brush circle of [radius] at the screen point [pos]. */
    fun drawBrush(canvas: Canvas, pos: Long, radius: Float, scope: DrawScope, strokeWidth: Float = 2f) {
        brushPaint.strokeWidth = strokeWidth
        canvas.drawCircle(Offset(pos), radius, brushPaint)
    }

    /**
     * Draws the warped image ([scope]'s content), the freeze mask in the freeze modes under
     * [transform] (image to screen), and the brush.
     */
    fun drawTool(scope: ContentDrawScope, transform: Matrix) {
        scope.drawContent()
        if ((getMode() == 5 || getMode() == 6) && !freezePath.isEmpty) {
            val canvas = scope.drawContext.canvas.nativeCanvas
            val save = canvas.save()
            canvas.concat(transform)
            canvas.drawPath(freezePath, freezePaint)
            canvas.restoreToCount(save)
        }
        currentTool?.draw(scope, this)
    }

    /** The image warped by the mesh, at the size of [bitmap]. */
    fun renderMesh(bitmap: Bitmap): Bitmap {
        pushCurrentState()
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(out)
        val sx = bitmap.width / width.toFloat()
        val sy = bitmap.height / height.toFloat()
        val scaled = FloatArray(verts.size) { i -> verts[i] * if (i % 2 == 0) sx else sy }
        canvas.drawBitmapMesh(bitmap, cols, rows, scaled, 0, null, 0, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }

    /** The mesh to record for the full-size export: columns, rows and vertex positions (image pixels). */
    fun getMeshSnapshot(): Triple<Int, Int, FloatArray> = Triple(cols, rows, verts.copyOf())

    private companion object {
        /** Cells along the longer image side. */
        const val GRID = 50
        const val GUIDE_KEY = "liquify_freeze_guide"
    }
}
