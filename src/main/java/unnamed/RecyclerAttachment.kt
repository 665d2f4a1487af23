package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.util.Property
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.abs

/**
 * Over-scroll behaviour for a scrolling view: when the view cannot scroll further and the finger
 * keeps pulling, the view itself is translated (the pull divided by [dragRatioForward], or by
 * [dragRatioBack] while moving back towards rest); on release it springs back to rest, decelerating
 * by [decelerateFactor]. States: 0 idle, 1 pulled at the start side, 2 pulled at the end side,
 * 3 springing back. Subclasses give the axis: what a move means ([Detector]), what the spring
 * animates ([StartState]) and how an offset is applied. It listens to the swipeable's view from
 * construction; [detach] stops that and [bindView] starts it again on a view.
 */
abstract class RecyclerAttachment<T : View>(
    private val swipeable: SwipeableView<T>,
    private val decelerateFactor: Float,
    private val dragRatioForward: Float,
    private val dragRatioBack: Float,
) : ViewWrapper<T>, View.OnTouchListener {

    /** Reads one move: the view's current translation, the pull since the last sample and its sign. */
    abstract class Detector {
        @JvmField var startTranslation = 0f
        @JvmField var deltaX = 0f
        @JvmField var swipeRight = false

        /** False when the move does not belong to this axis. */
        abstract fun detect(view: View, motionEvent: MotionEvent): Boolean
    }

    /** What the spring-back animates: the property, its value when released and the view's extent. */
    abstract class StartState {
        @JvmField var property: Property<View, Float>? = null
        @JvmField var startValue = 0f
        @JvmField var width = 0f

        abstract fun captureState(view: View)
    }

    abstract fun createStartState(): StartState
    abstract fun createDetector(): Detector
    abstract fun applyOffset(view: View, f: Float)
    abstract fun applyOffsetWithEvent(view: View, f: Float, motionEvent: MotionEvent)

    private val detector by lazy { createDetector() }
    private val startState by lazy { createStartState() }
    private var stateListener: NavigationStateListener? = null
    private var offsetListener: ViewTouchListener? = null
    private var animator: Animator? = null
    private var pulledAtStart = false

    var state = STATE_IDLE
        private set

    init {
        // Takes over the view the swipeable already holds, so a new behaviour works at once.
        swipeable.getView()?.let { listenTo(it) }
    }

    override fun bindView(view: T) {
        swipeable.getView()?.setOnTouchListener(null)
        swipeable.setView(view)
        listenTo(view)
    }

    private fun listenTo(view: View) {
        view.overScrollMode = View.OVER_SCROLL_NEVER
        view.setOnTouchListener(this)
    }

    override fun getView(): T = swipeable.getView()

    override fun getViewId(): Int = swipeable.getView()?.id ?: View.NO_ID

    override fun setTouchListener(touchListener: ViewTouchListener?) {
        offsetListener = touchListener
    }

    override fun setCallback(state: NavigationStateListener?) {
        stateListener = state
    }

    /** Stops listening to the view; a running spring-back is ended at rest. */
    override fun detach() {
        animator?.end()
        swipeable.getView()?.setOnTouchListener(null)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean = when (event.actionMasked) {
        MotionEvent.ACTION_MOVE -> onMove(event)
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onRelease()
        else -> false
    }

    private fun onMove(event: MotionEvent): Boolean {
        val view: View = swipeable.getView() ?: return false
        if (state == STATE_BOUNCE_BACK) return true
        if (!detector.detect(view, event)) return state != STATE_IDLE
        if (state == STATE_IDLE) {
            val atStart = detector.swipeRight && swipeable.canStartSwipe()
            val atEnd = !detector.swipeRight && swipeable.canEndSwipe()
            if (!atStart && !atEnd) return false
            pulledAtStart = atStart
            changeState(if (atStart) STATE_DRAG_START else STATE_DRAG_END)
        }
        val ratio = if (detector.swipeRight == pulledAtStart) dragRatioForward else dragRatioBack
        val offset = detector.startTranslation + detector.deltaX / ratio
        // Moving back past rest hands the gesture to the view again, shifted to where it is.
        if ((pulledAtStart && offset <= 0f) || (!pulledAtStart && offset >= 0f)) {
            applyOffsetWithEvent(view, 0f, event)
            offsetListener?.onOffsetChanged(this, state, 0f)
            changeState(STATE_IDLE)
            return true
        }
        view.parent?.requestDisallowInterceptTouchEvent(true)
        applyOffset(view, offset)
        offsetListener?.onOffsetChanged(this, state, offset)
        return true
    }

    private fun onRelease(): Boolean {
        if (state != STATE_DRAG_START && state != STATE_DRAG_END) return false
        val view: View = swipeable.getView() ?: return false
        startState.captureState(view)
        val property = startState.property
        if (startState.startValue == 0f || property == null) {
            changeState(STATE_IDLE)
            return true
        }
        changeState(STATE_BOUNCE_BACK)
        val fraction = (abs(startState.startValue) / startState.width.coerceAtLeast(1f)).coerceIn(0f, 1f)
        animator = ObjectAnimator.ofFloat(view, property, 0f).apply {
            duration = (MIN_BOUNCE_MS + fraction * (MAX_BOUNCE_MS - MIN_BOUNCE_MS)).toLong()
            interpolator = DecelerateInterpolator(abs(decelerateFactor))
            addUpdateListener { offsetListener?.onOffsetChanged(this@RecyclerAttachment, state, it.animatedValue as Float) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                    changeState(STATE_IDLE)
                }
            })
            start()
        }
        return true
    }

    private fun changeState(newState: Int) {
        val old = state
        if (old == newState) return
        state = newState
        stateListener?.onStateChanged(this, old, newState)
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_DRAG_START = 1
        const val STATE_DRAG_END = 2
        const val STATE_BOUNCE_BACK = 3
        private const val MIN_BOUNCE_MS = 200f
        private const val MAX_BOUNCE_MS = 800f
    }
}
