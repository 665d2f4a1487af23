/*
 * Runs an editing mode in which a CorrectionDraw, attached by attachCorrection, draws over the
 * displayed image and takes its touches. computeDrawSize fixes imageSize, and drawOverlay,
 * handleGesture and passOffset all use it to derive the same offset that centres the draw area
 * inside the display rect. The correctionDraw field is shared state: it is null until
 * attachCorrection runs and is cleared again by onDisplayHide. On tryUnlock, the crop rect from
 * the draw is rendered on a background thread. The result replaces the displayed bitmap on the
 * main thread and is recorded as an operation.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.render.correction.CorrectionAxesState
import com.ralbenex.commont.render.correction.CorrectionDraw
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.events.FixMainEvent
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.Objects
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CorrectionFragment(
    private val lifecycleOwner: LifecycleOwner
) : BaseImageFixController(), PhotoFixView.Listener, ImageFixActions,
    ContainerSizeHelper.SizeChangeListener {

    /**
     * Null until attachCorrection sets it. While null, drawOverlay draws the plain content,
     * handleGesture ignores touches and tryUnlock exits.
     */
    private var correctionDraw: CorrectionDraw? = null
    /**
     * Set only when the abandon dialog is about to be shown, so a direct exit never starts the
     * debounce window.
     */
    private var lastClickTime: Long = 0
    /**
     * Stays Zero until computeDrawSize first runs, and the centring offsets read it from then on.
     */
    private var imageSize: IntSize = IntSize.Zero

    override fun allowsZoom(): Boolean {
        return false
    }

    fun needsSelection(): Boolean {
        return false
    }

    fun showsCompare(): Boolean {
        return false
    }

    override fun canUndo(): Boolean {
        return false
    }

    override fun canRedo(): Boolean {
        return false
    }

    fun showsBrush(): Boolean {
        return false
    }

    fun showsMagnifier(): Boolean {
        return false
    }

    fun interceptsTouch(): Boolean {
        return true
    }

    fun drawsOverlay(): Boolean {
        return true
    }

    // The top bar (ImageFixActions): the correction keeps no history, so redo, undo, reset,
    // compare and help do nothing and their buttons stay off.
    override fun onStart() {}

    override fun onPause() {}

    override fun onReset() {}

    override fun onFinish(vibrate: Boolean) {}

    override fun onDestroyed() {}

    fun onTouchEnabledChanged(canTouch: Boolean) {}

    override fun onExit(vibrate: Boolean) {}

    override fun canRedo2(): Boolean = false

    override fun hasClipContent(): Boolean = false

    /**
     * Delegates to showsCompare, so it returns false.
     */
    override fun hasNoUndo(): Boolean = showsCompare()

    override val isUndoEnabled: Boolean get() = needsSelection()

    override val isLocked: Boolean get() = false

    override val isPreviewing: Boolean get() = false

    /**
     * The saved key is the same string that title() returns.
     */
    override fun getSavedKey(): String = title()

    fun title(): String {
        return "\u77eb\u6b63"
    }

    override fun onDisplayHide() {
        super.onDisplayHide()
        // Clearing the draw here returns drawOverlay, handleGesture and tryUnlock to their no-draw
        // paths.
        correctionDraw = null
    }

    override fun onExitRequested() {
        val correctPaint = correctionDraw
        val b = getBinding()
        // The dialog appears only when the draw reports pending changes and a binding exists.
        // Otherwise the exit goes straight through.
        if (correctPaint != null && correctPaint.needsUpdate && b != null) {
            val currentTime = System.currentTimeMillis()
            // Ignore repeated exit requests within 500 ms
            if (currentTime - lastClickTime < 500L) {
                return
            }
            lastClickTime = currentTime
            // Only confirming the dialog runs the parent exit, so dismissing it keeps the editor
            // open.
            AbandonEditingDialog(Objects.requireNonNull(b.root.context))
                .withOnConfirm {
                    super.onExitRequested()
                }.show()
        } else {
            super.onExitRequested()
        }
    }

    override fun tryUnlock(): Boolean {
        val correctPaint = correctionDraw

        if (correctPaint == null) {
            onExitRequested()
            return false
        }

        // A null crop rect is treated like a missing draw: the editor exits and the call returns
        // false.
        val correctionFilter = correctPaint.createCropRect() ?: let {
            onExitRequested()
            return false
        }

        // Job.invokeOnCompletion runs whether the coroutine finishes, fails or is cancelled, so
        // the loader shown here is hidden on every outcome.
        MessageBus.INSTANCE.showLoad(null, true)

        activityScope.launch(Dispatchers.IO) {
            val originalImage = ImageWrapper.fromBitmap(getImageFixContent().displayContent)

            val correctedBitmap = correctionFilter.render(originalImage)
                .getBitmap()

            // On the main thread the operation is appended before the content is replaced, then
            // the event is posted and the parent unlock runs.
            withContext(Dispatchers.Main) {
                ImageFixDelegate.operations.add(
                    CorrectionFilter(correctionFilter)
                )
                getImageFixContent().setContent(correctedBitmap)

                LiveEventBus.get(FixMainEvent::class.java)
                    .post(FixMainEvent(2030))

                super.tryUnlock()
            }
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }

        // Returns true as soon as the work is launched, before the render finishes. The result of
        // super.tryUnlock is not used.
        return true
    }

    override fun drawOverlay(canvas: Canvas) {
        val w = correctionDraw
        val content = getImageFixContent()
        if (w != null) {
            val rect = getImageFixContent().getDisplayRect()
            // For example, a rect with left 0 and width 1000 and an imageSize width of 850 gives
            // dx = 75.
            val dx = (rect.width - imageSize.width) / 2f + rect.left
            val dy = (rect.height - imageSize.height) / 2f + rect.top

            // Restoring in finally keeps the translation from leaking onto the caller's canvas if
            // drawAll throws.
            val saveCount = canvas.save()
            canvas.translate(dx, dy)
            try {
                w.drawAll(canvas)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        } else {
            content.drawContent(canvas)
        }
    }

    override fun handleGesture(event: MotionEvent): Boolean {
        val w = correctionDraw

        if (w != null) {
            val rect = getImageFixContent().getDisplayRect()
            val dx = (rect.width - imageSize.width) / 2f + rect.left
            val dy = (rect.height - imageSize.height) / 2f + rect.top

            // Shifts the event into the draw's coordinates. The finally block shifts it back, so
            // callers see the original position.
            event.offsetLocation(-dx, -dy)
            try {
                w.onTouchEvent(event)
            } finally {
                event.offsetLocation(dx, dy)
            }
        }

        // The event is consumed even when no draw is attached.
        return true

    }

    suspend fun attachCorrection(
        context: Context,
        axes: CorrectionAxesState,
        density: Density,
        attachCorrectionDraw: (CorrectionDraw) -> Unit,
    ) {
        // Reuses an existing draw, so calling this again only refreshes the density, axes and
        // rendering.
        val w = correctionDraw ?: CorrectionDraw(context)

        w.updateDensity(density)
        w.attachController(axes)

        val content = getImageFixContent()
        val img = ImageWrapper.fromBitmap(content.displayContent)

        // The draw is stored before the callback, so code the callback triggers already sees it.
        correctionDraw = w
        attachCorrectionDraw(w)

        // computeDrawSize also updates imageSize, so the centring offsets match the size that
        // rendering starts with.
        val targetSize = computeDrawSize(content.getDisplayRect())
        w.startRendering(img, ::invalidate, targetSize)
    }

    // Shrinks the rect on every edge by 7.5% of its larger side and remembers the result.
    fun computeDrawSize(rect: IntRect): IntSize {
        // For example, a 1000 x 800 rect gives padding = max(75, 60) = 75, so the result is 850 x
        // 650.
        val padding = (rect.width * 0.075f).coerceAtLeast(rect.height * 0.075f).roundToInt()
        imageSize = IntSize(rect.width - padding * 2, rect.height - padding * 2)
        return imageSize
    }

    /**
     * Only the new rect is used, and nothing happens before a draw is attached.
     */
    override fun onRectChange(i: Int, rect: IntRect, rect1: IntRect) {
        val w = correctionDraw
        if (w != null) {
            val targetSize = computeDrawSize(rect1)
            w.updateSize(targetSize)
        }
    }

    /**
     * Hands the caller the same centring offset that drawOverlay and handleGesture apply.
     */
    fun passOffset(function: (Float, Float) -> Unit) {
        val rect = getImageFixContent().getDisplayRect()
        val dx = (rect.width - imageSize.width) / 2f + rect.left
        val dy = (rect.height - imageSize.height) / 2f + rect.top
        function(dx, dy)
    }


}
