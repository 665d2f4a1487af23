/*
 * Turns touch gestures on the layer into erase strokes. A free-hand drag collects points; on
 * release the stroke manager fits them to a line against the original bitmap, and the line is
 * pushed onto the layer's undo stack. A touch that hits an existing stroke point edits that point
 * instead. isStroking is set at touch-down and sends move, drag and up events either to point
 * collection or to point editing. isEraserMode, mirrored into the layer's erasingState, decides
 * whether strokes are drawn and hit-tested. applyErase runs the pending strokes through the
 * layer's processor, records an undo step, draws the result on the main thread, then clears the
 * strokes. startSync must run first so the layer has a scope and slider changes reach the brush.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Range
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import com.ralbenex.photoeraser.controller.lineerase.EraseEditor
import com.ralbenex.photoeraser.controller.lineerase.LineEraseInteraction
import com.ralbenex.photoeraser.controller.lineerase.LineEraseMutableInteractionSource
import com.ralbenex.photoeraser.controller.lineerase.stack.ManualEraseCommand2
import com.ralbenex.photoeraser.controller.lineerase.stack.MoveStrokeCommand
import com.ralbenex.photoeraser.controller.lineerase.stack.StrokeOffsetCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Acts as both the editor that undo commands work on and its callback, with the layer as its view
 * state.
 */
class LineEraseTool(var host: LineEraseLayer2) : BaseStateController<LineEraseLayer2>(),
    EraseEditor, EraseEditor.Callback {
    /** The layer the tool draws on is the state that gets its touches. */
    override var proxy: LineEraseLayer2
        get() = host
        set(value) {
            // Replacing host does not rebind modeState, which was read from the first host at
            // construction.
            host = value
        }

    /**
     * Captured once, so it always follows the erasingState of the host given to the constructor.
     */
    private val modeState = host.erasingState
    /**
     * Set at every touch-down and not cleared on touch-up; false means the gesture started on a
     * stroke point.
     */
    private var isStroking = false
    val strokeManager = LineEraseEditor()  // 笔刷管理器
    /**
     * Starts from modeState; setEraseEnabled keeps both in step, while onStop clears only
     * modeState, so onStart can restore it.
     */
    private var isEraserMode = modeState.value
    /**
     * Flat x,y pairs, so a size of 4 or more means at least two touch points.
     */
    private val pointList = mutableListOf<Float>()

    /** The panel's controls: the brush-size slider (10 to 45, as the panel's preview has it). */
    private val source = LineEraseMutableInteractionSource(Range.create(10f, 45f))

    // The undo steps work on this tool, its layer and the panel.
    override val tool: LineEraseTool
        get() = this

    override val eraseView: EraseView
        get() = source

    override val bitmapCache: BitmapCache
        get() = host.imageStore

    override val transform: ObservableMatrix
        get() = host.transform

    /**
     * Ignores this instance and acts on the given tool: it derives eraser mode from that tool's
     * strokes and redraws it.
     */
    override fun setTool(tool: LineEraseTool) {
        tool.refreshEraseEnabled()
        tool.invalidate()
    }

    override fun getViewState(): LineEraseLayer2 = host

    fun interactionSource(): LineEraseMutableInteractionSource = source

    /** Erasing runs in [scope]; the panel's slider sets the brush width. */
    fun startSync(scope: CoroutineScope) {
        host.scope = scope
        // Only StrokeWidth interactions are handled; any other interaction is ignored.
        source.setOnInteraction { interaction ->
            if (interaction is LineEraseInteraction.StrokeWidth) {
                setStrokeWidth(interaction.width)
            }
        }
    }

    /** The go button shows while fitted strokes wait to be erased. */
    fun canConfirm(): Boolean = modeState.value

    /** Strokes are drawn that have not been erased yet. */
    fun isSmearing(): Boolean = strokeManager.items.isNotEmpty()

    /** Some erase has been applied to the image. */
    fun hasContent(): Boolean = host.hasEdit()

    /** The image with the applied erases drawn over it, or null when there are none. */
    suspend fun applyTo(image: ImageWrapper): ImageWrapper? = host.drawSource(image)

    override fun onReset() {
        // A gesture that began on a stroke point has no collected points, so the base reset is
        // skipped for it.
        if (!isStroking) {
            return
        }
        pointList.clear()
        super.onReset()
    }

    override fun isEditable(): Boolean {
        return host.isEditable()
    }

    override fun onTouchDown(event: MotionEvent, x: Float, y: Float) {
        isStroking = false
        // 第一阶段：如果在擦除模式下点击到了笔触点，则进入编辑模式
        val isTapOnStroke = isEraserMode && strokeManager.hitTest(x, y)
        // Only in eraser mode can a touch hit a point; isStroking stays false, so later move and
        // drag events edit the selected point.
        if (isTapOnStroke) {
            // 如果点击到了笔触点 -> 拖拽模式
            invalidate()
            return
        }
        // 第二阶段：如果没有点击到笔触点 -> 开始擦除模式
        isStroking = true
        // The previous gesture's points are dropped and the touch-down position becomes the first
        // pair.
        pointList.clear()
        pointList.add(x)
        pointList.add(y)
        super.onTouchDown(event, x, y)
    }

    override fun onTouchUp() {
        super.onTouchUp()
        // Point edits add no step here; their undo steps are pushed during drag and tap.
        if (!isStroking) return
        // A single-point tap or a layer with no erase yet fits nothing; the path is still rewound
        // below.
        if (pointList.size >= 4 && host.hasErased) {
            val originBitmap = host.originalBitmap
            // When there is no original bitmap, an empty RectF is passed as the bounds.
            val line = strokeManager.fitLineToBitmap(
                originBitmap,
                pointList.map { it }.toFloatArray(),
                host.transform,
                host.imageStore,
                host.originalBitmap?.let { BitmapRects.bitmapBoundsF(it) } ?: RectF()
            )

            // A failed fit does not turn eraser mode on, but leaves it on if it already was.
            setEraseEnabled(line != null || isEraserMode)    // 有线条 / 已经是擦除线条模式
            host.path.rewind()
            pointList.clear()
            if (line != null) host.pushToStack(line)

        }
        // Rewound on every touch-up, including gestures too short to fit, so no stale path is
        // drawn.
        host.path.rewind()
        invalidate()
    }

    override fun onTouchMove(event: MotionEvent, x: Float, y: Float) {
        if (!isStroking) {
            strokeManager.moveSelectedPoint(x, y, host.transform)
            invalidate()
            return
        }
        pointList.add(x)
        pointList.add(y)

        super.onTouchMove(event, x, y)
    }

    override fun invalidate() {
        host.invalidate()
    }

    override fun drawContent(canvas: Canvas, matrix2: Matrix, wrapper: ImageWrapper?) {
        // Draw order is layer content, then fitted strokes clipped to the display rect, then the
        // live path while a free-hand gesture runs.
        if (isEraserMode) {
            // 擦除模式：绘制线条和点
            host.drawContent(canvas, matrix2, wrapper)
            strokeManager.draw(canvas, host.transform, host.host.renderer.displayRect())
            if (isStroking) {
                host.drawPath(canvas, matrix2)
            }
            return
        }
        super.drawContent(canvas, matrix2, wrapper)
    }

    override fun onStart() {
        // onStop hides the mode only in modeState and keeps the flag, so pending strokes show
        // again after a restart.
        modeState.value = isEraserMode
    }

    override fun onStop() {
        modeState.value = false
    }

    override fun onTouchDrag(event: MotionEvent, x: Float, y: Float) {
        if (!isStroking) {
            // The callback gets the dragged point's index, its offset and its position, checked
            // against the bitmap bounds.
            strokeManager.dragSelectedPoint(x, y, host.transform) { index, offset, position ->

                fun handleStrokePoint(
                    lineEraseTool: LineEraseTool,
                    index: Int,
                    offset: Offset,
                    position: Offset
                ) {
                    // Without an original bitmap the drag records nothing.
                    lineEraseTool.host.originalBitmap?.run {
                        val rect = BitmapRects.bitmapBoundsF(this)
                        // Inside the bitmap the drag is kept as a plain move, with the previous
                        // offset saved for undo.
                        if (rect.contains(position.x, position.y)) {
                            lineEraseTool.host.pushToStack(
                                MoveStrokeCommand(
                                    index,
                                    lastOffset = offset
                                )
                            )

                        } else {
                            // Out of bounds: with points.size 6, 6/2 = 3 > 2, so the point is
                            // recorded and removed; with size 4 it is pulled back instead.
                            if (lineEraseTool.strokeManager.points.size.div(2) > 2) {
                                lineEraseTool.host.pushToStack(
                                    StrokeOffsetCommand(
                                        index,
                                        offset
                                    )
                                )

                                lineEraseTool.strokeManager.removePoint(index)

                            } else {
                                // 自动拉回
                                val corrected = Offset(
                                    position.x.coerceIn(rect.left, rect.right),
                                    position.y.coerceIn(rect.top, rect.bottom)
                                )

                                lineEraseTool.host.pushToStack(
                                    MoveStrokeCommand(
                                        index,
                                        corrected
                                    )
                                )

                                // The clamped position is in bitmap coordinates and is mapped
                                // through host.transform before being stored.
                                val point = floatArrayOf(corrected.x, corrected.y)
                                lineEraseTool.host.transform.mapPoints(point)

                                // Stores the mapped point together with a snapshot of the current
                                // transform.
                                lineEraseTool.strokeManager.setPointPosition(
                                    index,
                                    point[0],
                                    point[1],
                                    lineEraseTool.host.transform.getSnapshot()
                                )

                            }
                        }
                    }
                }
                // The local function is declared and then called at once, once for each callback.
                handleStrokePoint(lineEraseTool = this, index, offset, position)
            }
            invalidate()
            return

        }

        // Drags in a free-hand gesture extend the same point list as moves.
        pointList.add(x)
        pointList.add(y)
        super.onTouchDrag(event, x, y)
    }

    override fun setStrokeWidth(strokeWidth: Float) {
        strokeManager.setBrushSize(strokeWidth)
        invalidate()

    }

    override fun onTap(x: Float, y: Float) {
        val hit = isEraserMode && strokeManager.hitTest(x, y)
        // 只在编辑模式下生效
        if (hit) {
            // Reads the point that the hit test just matched.
            val (id, offset) = strokeManager.getSelectedPoint()

            // 把新状态记入历史
            if (offset.isSpecified) {
                // An unspecified offset means there is nothing to restore, so no step is pushed.
                host.pushToStack(StrokeOffsetCommand(id, savedOffset = offset))
            }
            invalidate()
        }
    }

    fun refreshEraseEnabled(): Boolean {
        // Eraser mode follows whether any strokes remain, and the resulting mode is returned.
        val eraseEnabled = !strokeManager.items.isEmpty()
        setEraseEnabled(eraseEnabled)
        return isEraserMode
    }

    fun setEraseEnabled(enable: Boolean) {
        isEraserMode = enable
        modeState.value = enable
    }

    override suspend fun applyErase() {
        with(host) {
            // Stops when there is no composed bitmap or it has been recycled.
            val image = composeResultBitmap()
            if (image == null || image.isRecycled) return
            val pathGroupBuilder = run {
                // Reuses the brush's stroke collection, cleared and then refilled from the stroke
                // manager.
                brush.strokesValue.apply {
                    LogUtils2.e3("pathGroupBuilder")
                    clear()
                    strokeManager.appendItemsTo(this)
                }.also {
                    LogUtils2.e3("pathGroupBuilder", it.count())
                }
            }
            if (pathGroupBuilder.isEmpty()) return
            // A processor exception is treated as no result, so strokes and eraser mode stay as
            // they were.
            val pathResultBitmap = try {
                processor.coroutineProcess(image, pathGroupBuilder)
            } catch (e: Exception) {
                null
            }

            pathResultBitmap?.let { newBitmap ->
                val transition = ManualEraseCommand2.create(this@LineEraseTool).also {
                    LogUtils2.e3("transition", it)

                }

                transition?.run { this@with.pushToStack(this) }
                LogUtils2.e3(newBitmap, editedBitmap)
                // Drawing the result is switched to the main thread.
                withContext(Dispatchers.Main) {
                    drawEraseResult(newBitmap)
                }
                LogUtils2.e3("================>")
            }
            invalidate()
            // Only a successful erase clears the strokes and leaves eraser mode.
            if (pathResultBitmap != null) {
                strokeManager.clear()
                setEraseEnabled(false)
                this@LineEraseTool.invalidate()
            }

        }


    }
}
