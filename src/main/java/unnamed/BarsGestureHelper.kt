package unnamed

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * While a finger is on [touchView], fades out the top bar (when [hideTop]) and the bottom bar
 * (when [hideBottom]) over their durations, so the whole image shows; they fade back in when the
 * gesture ends. The touch listener leaves the events to the view itself.
 */
class BarsGestureHelper(
    private val touchView: View,
    private val topBar: View,
    private val bottomBar: View,
    private val hideTop: Boolean,
    private val topDuration: Long,
    private val hideBottom: Boolean,
    private val bottomDuration: Long,
) {
    @SuppressLint("ClickableViewAccessibility")
    private val listener = View.OnTouchListener { _, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> fade(0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fade(1f)
        }
        false
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attach() {
        touchView.setOnTouchListener(listener)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun detach() {
        touchView.setOnTouchListener(null)
        topBar.animate().cancel()
        bottomBar.animate().cancel()
        topBar.alpha = 1f
        bottomBar.alpha = 1f
    }

    private fun fade(alpha: Float) {
        if (hideTop) topBar.animate().alpha(alpha).setDuration(topDuration).start()
        if (hideBottom) bottomBar.animate().alpha(alpha).setDuration(bottomDuration).start()
    }
}
