package com.ralbenex.bodybeautify.controller.thinbody.component

import android.content.Context
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import com.ralbenex.body.R
import unnamed.AlignmentFactory
import unnamed.BezierPathBuilder
import unnamed.DrawableOverlay
import unnamed.FinishMarkComponent
import unnamed.ObservableMatrix
import unnamed.PathRenderer
import unnamed.ScaleTool
import unnamed.SkewComponent
import unnamed.SlimExecuteParameter
import unnamed.ThinBodyEdgeDrag
import unnamed.TouchEventSource
import unnamed.TouchGestureTracker
import unnamed.isReleaseEvent
import androidx.core.content.ContextCompat
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The thin-body boxes laid over the photo. It adds them (as far as the listener allows), keeps the
 * selection, runs a gesture against them and their handle overlays, draws them, follows the view
 * matrix and turns them into the slim parameters the processor reads. Sizes are in view pixels.
 *
 * [forwardGesture] gets the events of a drag that starts on no box (the view pans the photo),
 * [clipBounds] is the image rect a box centre is kept in, [clearExecutor] asks the processor for a
 * new frame and [invalidate] redraws the view.
 */
class ComponentManager(
    context: Context,
    forwardGesture: (MotionEvent) -> Unit,
    clipBounds: () -> RectF,
    clearExecutor: () -> Unit,
    invalidate: () -> Unit,
) : Density by Density(context) {

    /** Hears about additions and selection changes. */
    interface Listener {
        fun canAddComponent(manager: ComponentManager): Boolean

        fun onSelectedComponentChanged(manager: ComponentManager, before: Component?, current: Component?)
    }

    private val onForwardGesture = forwardGesture
    private val clipBoundsSource = clipBounds
    private val onClearExecutor = clearExecutor
    private val onInvalidate = invalidate

    // The slim processor reads the boxes on its GL thread while touches change them here.
    private val components = CopyOnWriteArrayList<Component>()
    private var selected: Component? = null
    private var listener: Listener? = null

    private var snapshotComponents: List<Component> = emptyList()
    private var changed = false

    private var strength = 0f
    private var boundsSize = Size.Zero
    private var center = Offset.Unspecified
    private var minComponentSize = Size(48.dp.toPx(), 48.dp.toPx())
    private var maxComponentSize = Size(Float.MAX_VALUE, Float.MAX_VALUE)

    private val tracker = TouchGestureTracker()
    private val renderer = PathRenderer()
    private val normalColor = Color.White.copy(alpha = 0.7f)
    private val selectedColor = Color.White
    private val shadow = Shadow(Color.Black.copy(alpha = 0.25f), Offset(0f, 1.dp.toPx()), 3.dp.toPx())
    private val strokeStyle = Stroke(width = 1.5.dp.toPx(), cap = StrokeCap.Round)
    private val curveStroke = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round)
    private val handleSize = IntSize(24.dp.roundToPx(), 24.dp.roundToPx())

    private val overlays: List<DrawableOverlay> = buildList {
        for (edge in 0..3) {
            val normal = ContextCompat.getDrawable(context, R.drawable.ic_stretch) ?: continue
            val current = ContextCompat.getDrawable(context, R.drawable.ic_stretch_select) ?: continue
            add(ThinBodyEdgeDrag(edge, normal, current, handleSize, AlignmentFactory.alignmentFor(edge)))
        }
        add(SkewComponent(context, handleSize))
        add(ScaleTool(context, handleSize))
        add(FinishMarkComponent(context, handleSize))
    }

    private val painterFactory: () -> BezierPainter = {
        BezierPainter(
            pathBuilder = BezierPathBuilder(),
            renderer = renderer,
            shadow = shadow,
            highlightShadow = shadow,
            color = normalColor,
            highlightColor = selectedColor,
            stroke = curveStroke,
            highlightStroke = curveStroke,
            touchRadius = 12.dp.toPx(),
        )
    }

    fun setComponent(listener: Listener?) {
        this.listener = listener
    }

    /** Size of a newly added box. */
    fun setBoundsSize(size: Size) {
        boundsSize = size
    }

    /** Where the first box goes; it is added here when there is none yet. */
    fun setCenter(offset: Offset) {
        center = offset
        if (components.isEmpty()) addComponent(offset)
    }

    /** Half the largest box: a box may grow to 2 * radius on each axis. */
    fun setRadius(radiusX: Int, radiusY: Int) {
        maxComponentSize = Size(radiusX * 2f, radiusY * 2f)
    }

    /** The strength of the selected box, and of the boxes added after this. */
    fun setStrength(value: Float) {
        strength = value
        val current = selected ?: return
        if (current.scale == value) return
        current.scale = value
        invalidate()
    }

    fun componentCount(): Int = components.size

    fun getOverlays(): List<DrawableOverlay> = overlays

    fun getMinComponentSize(): Size = minComponentSize

    fun getMaxComponentSize(): Size = maxComponentSize

    fun touchTracker(): TouchGestureTracker = tracker

    fun getDrawer(): PathRenderer = renderer

    fun getShadow(): Shadow = shadow

    fun getSelectedColor(): Color = selectedColor

    fun getNormalColor(): Color = normalColor

    fun getStrokeStyle(): Stroke = strokeStyle

    /** Adds a box centred on [offset] when the listener agrees, and selects it. */
    fun addComponent(offset: Offset): Component? {
        if (boundsSize.width <= 0f || boundsSize.height <= 0f) return null
        if (listener?.canAddComponent(this) == false) return null
        val component = Component(
            size = boundsSize,
            center = offset,
            angle = 0f,
            scale = strength,
            painterFactory = painterFactory,
            densitySource = this
        )
        components.add(component)
        select(component)
        invalidate()
        return component
    }

    fun select(component: Component) {
        val before = selected
        if (before === component) return
        before?.deselect()
        component.select()
        selected = component
        listener?.onSelectedComponentChanged(this, before, component)
        onInvalidate()
    }

    fun clearSelection() {
        val before = selected ?: return
        before.deselect()
        selected = null
        listener?.onSelectedComponentChanged(this, before, null)
        onInvalidate()
    }

    /** A box's geometry or curves changed: the cached slim data of every box is rebuilt. */
    fun updateBounds() {
        components.forEach { it.invalidate() }
    }

    /** Something the user edited changed: redraw and let the processor run a new frame. */
    fun invalidate() {
        changed = true
        onInvalidate()
        onClearExecutor()
    }

    fun isChanged(): Boolean = changed

    /** Keeps copies of the boxes as they are now; restoreSnapshot goes back to them. */
    fun snapshot() {
        snapshotComponents = components.map { it.copy() }
        changed = false
    }

    fun restoreSnapshot() {
        clearSelection()
        components.clear()
        components.addAll(snapshotComponents.map { it.copy() })
        changed = false
        onInvalidate()
        onClearExecutor()
    }

    fun getSlimPoints(matrix: ObservableMatrix, bitmapSize: IntSize): List<SlimExecuteParameter> {
        if (bitmapSize.width <= 0 || bitmapSize.height <= 0) return emptyList()
        return components.mapNotNull { it.obtainPathData(matrix, bitmapSize) }
    }

    fun draw(drawScope: DrawScope) {
        for (component in components) {
            component.draw(drawScope, this)
        }
    }

    /** The view matrix is about to change: each box remembers where it lies on the photo. */
    fun beforeMatrixChange(matrix: ObservableMatrix) {
        components.forEach { it.captureBounds(matrix) }
    }

    /** The view matrix changed: each box moves with the photo. */
    fun afterMatrixChange(matrix: ObservableMatrix) {
        components.forEach { it.updateBounds(matrix) }
        onInvalidate()
    }

    /**
     * One gesture: a handle of the selected box takes a drag that starts on it; otherwise a tap
     * goes to a handle, then to the box under it (select / deselect), and on empty space adds a
     * box; a drag moves, turns and scales the box under it, or pans the photo when there is none.
     */
    suspend fun handleGesture(source: TouchEventSource, matrix: ObservableMatrix) {
        val down = source.currentEvent
        if (isReleaseEvent(down)) return
        val start = Offset(down.x, down.y)
        val extension = with(source) { viewConfiguration.minimumTouchTargetSize.toSize() }
            .let { IntSize(it.width.toInt(), it.height.toInt()) }
        val current = selected
        if (current != null) {
            for (index in overlays.indices.reversed()) {
                val overlay = overlays[index]
                if (!overlay.hasDrawable(this, current)) continue
                if (overlay.needInterceptTouch(current, start, down, LayoutDirection.Ltr, extension)) {
                    overlay.dispatchTouch(source, this, current, start)
                    return
                }
            }
        }
        val hit = components.lastOrNull { it.hitTest(start, extension) }
        val slop = source.viewConfiguration.touchSlop
        var event = source.awaitPointerEvent()
        while (!isReleaseEvent(event) && event.pointerCount == 1 &&
            (Offset(event.x, event.y) - start).getDistance() <= slop
        ) {
            event = source.awaitPointerEvent()
        }
        if (isReleaseEvent(event)) {
            if (event.actionMasked != MotionEvent.ACTION_UP) return
            if (current != null && current.handleTouch(this, start, extension)) {
                onInvalidate()
                return
            }
            if (hit != null) {
                hit.handleTap(this, start, extension)
            } else if (current != null) {
                clearSelection()
            } else {
                addComponent(start)
            }
            return
        }
        if (hit != null) {
            select(hit)
            hit.handleDrag(source, this, clipBoundsSource(), extension, handleSize)
            invalidate()
            return
        }
        onForwardGesture(event)
        while (!isReleaseEvent(event)) {
            event = source.awaitPointerEvent()
            onForwardGesture(event)
        }
    }
}
