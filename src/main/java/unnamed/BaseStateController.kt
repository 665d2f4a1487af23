package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import androidx.lifecycle.MutableLiveData
import com.ralbenex.photoeraser.stack.ImageCacheManager

/**
 * A tool (a layer of its panel) that hands the canvas view's touches and drawing on to its
 * current state [proxy]: a brush layer (BaseGestureView), another tool or any TouchListener. The
 * pointer events start the gesture ([onDragStart], [onDragMove], [onDragTransform]; a tool may
 * step in there too); subclasses step in at the
 * hooks of one gesture: [onTouchDown] when it starts, [onTouchMove] while it moves, [onTouchDrag]
 * where it lifts (with the point), then [onTouchUp] and [onRelease]; a gesture that never moved
 * is also a [onTap]. [getStateLiveData] holds the tool's state (none until one is set).
 */
abstract class BaseStateController<T> : BaseLayer(), BaseCanvasView {

    /** The state that receives the touches and draws. */
    abstract var proxy: T

    private var moved = false

    private val state = MutableLiveData<Int>()

    fun getStateLiveData(): MutableLiveData<Int> = state

    fun setState(value: Int) {
        state.value = value
    }

    /** False stops the tool from taking touches. */
    open fun isEditable(): Boolean = true

    /** Whether a gesture at (x, y) is the tool's to handle. */
    open fun shouldHandleTouch(x: Float, y: Float): Boolean = isEditable()

    // The gesture as the canvas view tells it, passed on to the hooks below.

    override fun onPointerDown(event: MotionEvent) = onDragStart(event, event.x, event.y)

    override fun onPointerMove(event: MotionEvent) = onDragMove(event, event.x, event.y)

    override fun onPointerUp(event: MotionEvent) = onDragTransform(event, event.x, event.y)

    override fun onPointerCancel(event: MotionEvent) = onCancel()

    override fun onDragStart(event: MotionEvent, startX: Float, startY: Float) {
        moved = false
        onTouchDown(event, startX, startY)
    }

    override fun onDragMove(event: MotionEvent, moveX: Float, moveY: Float) {
        moved = true
        onTouchMove(event, moveX, moveY)
    }

    override fun onDragTransform(event: MotionEvent, positionX: Float, positionY: Float) {
        if (!moved) onTap(positionX, positionY)
        onTouchDrag(event, positionX, positionY)
        onTouchUp()
        onRelease()
    }

    // Hooks; each passes the gesture on to the state.

    open fun onTouchDown(event: MotionEvent, x: Float, y: Float) {
        when (val target = proxy) {
            is BaseGestureView -> target.onTouchDown(event, x, y)
            is TouchListener -> target.onDragStart(event, x, y)
        }
    }

    open fun onTouchMove(event: MotionEvent, x: Float, y: Float) {
        when (val target = proxy) {
            is BaseGestureView -> target.onTouchMove(event, x, y)
            is TouchListener -> target.onDragMove(event, x, y)
        }
    }

    /** The point where the gesture lifted. */
    open fun onTouchDrag(event: MotionEvent, x: Float, y: Float) {
        when (val target = proxy) {
            is BaseGestureView -> target.onTouchUp(event, x, y)
            is TouchListener -> target.onDragTransform(event, x, y)
        }
    }

    /** After the lift. */
    open fun onTouchUp() {}

    /** The gesture is over. */
    open fun onRelease() {}

    /** A gesture that lifted where it went down. */
    open fun onTap(x: Float, y: Float) {}

    open fun onCancel() {
        moved = false
        when (val target = proxy) {
            is BaseGestureView -> target.onTouchCancel()
            is TouchListener -> target.cancel()
        }
    }

    /** Clears what the state holds. */
    open fun onReset() {
        when (val target = proxy) {
            is BaseGestureView -> target.reset()
            is TouchListener -> target.reset()
        }
    }

    override fun reset() = onReset()

    /** The tool is done with: it frees what it holds. */
    open fun onDispose() = release()

    open fun onStart() {}

    open fun onStop() {}

    // Drawing

    /** Draws image through matrix as the state shows it. */
    open fun drawContent(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {
        when (val target = proxy) {
            is BaseCanvasView -> target.onDraw(canvas, matrix, wrapper)
            is TouchListener -> target.draw(canvas, matrix, wrapper)
            else -> wrapper?.draw(canvas, matrix)
        }
    }

    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) = drawContent(canvas, matrix, image)

    override fun draw(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?): Boolean {
        drawContent(canvas, matrix, wrapper)
        return wrapper != null
    }

    /** Caches bitmap and gives the key it is kept under. */
    open fun computeBitmapKey(bitmap: Bitmap): String? = ImageCacheManager.getInstance().cacheBitmap(bitmap)
}
