/*
 * Runs the transition between a page's main top and bottom bars and its controller bars, and moves
 * the proxy's drawable into the strip left free between whichever pair is showing. onPostSetup
 * starts the show direction and onResetState starts the reverse. Each one starts four cached view
 * animations on the bars, then posts twice to reach animateProxy. animateProxy changes the proxy
 * view's virtual padding to the new strip, keeps the drawable where it was on screen, and then
 * interpolates its draw matrix toward a target state on one shared ValueAnimator. The animating
 * flag stays set from the start of a transition to its end callback, and attachProxy is skipped
 * while it is set.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.RectF
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.compose.ui.unit.IntSize
import androidx.databinding.ViewDataBinding
import com.ralbenex.commont.R
import com.ralbenex.commont.render.view.ProxyView
import kotlin.math.roundToInt

abstract class ProxyAnimController<T : ViewDataBinding, ROOT : ViewDataBinding> constructor(binding: ROOT, drawProxy: OrgDrawProxyView) :
        BaseBindingPage<T, ROOT>(binding, drawProxy) {

    /**
     * Scratch buffer that PositionState.fromMatrix writes into; both position readers share it.
     */
    private val tmpBounds = FloatArray(4)
    /**
     * Scratch matrix overwritten by getParentPositionState and setParentPositionState, so its
     * content is only meaningful inside one of those calls.
     */
    private val tmpMatrix = Matrix()

    /**
     * Set by onPostSetup and onResetState and cleared by onShowAnimateEnd and onHideAnimateEnd.
     * While set, attachProxy does nothing and onResetState cancels the running animations first.
     */
    private var animating: Boolean = false

    /**
     * Lazy, so presenter.proxyView() is not called while the object is being constructed, only on
     * the first read of positionState.
     */
    private val positionStateLazy = lazy { createPositionState() }

    /**
     * The as cast throws ClassCastException if the holder is any other type, and every presenter
     * access in this class goes through it.
     */
    override fun getBindingHolder(): BeautifyPresenter = super.getBindingHolder() as BeautifyPresenter

    private val presenter: BeautifyPresenter
        get() = getBindingHolder()

    private fun createPositionState(): ProxyPadding {
        return ProxyPadding(this.presenter.proxyView())
    }

    /** Moves a draw matrix between the proxy's drawing area and the whole proxy view (its virtual top padding). */
    protected class ProxyPadding(private val view: ProxyView) {
        fun toParent(matrix: Matrix) {
            view.postPaddingMatrix(matrix)
        }

        /**
         * Subtracts the virtual top padding, turning full-view coordinates into drawing-area
         * coordinates. For example, with padding 120, y = 300 becomes 180.
         */
        fun toLocal(matrix: Matrix) {
            matrix.postTranslate(0f, -view.virtualPaddingTop.toFloat())
        }
    }

    open fun onHideAnimateStart() {}

    open fun onShowAnimateStart() {}

    /**
     * Lets a subclass shrink the show-target rect in place before the padding is computed from it.
     * animateHide passes a no-op instead.
     */
    @Suppress("UNUSED_PARAMETER")
    open fun onProxyViewDrawingRectFilter(rect: RectF) {
    }

    override fun attachProxy() {
        // Attaching during a transition is skipped.
        if (animating) {
            return
        }
        super.attachProxy()
    }

    override fun onPostSetup() {
        animating = true
        // The controller bars are made visible before their enter animations start, and the main
        // bars are hidden only in onShowAnimateEnd, so both pairs are visible during the
        // transition.
        getContentView()?.visibility = View.VISIBLE
        presenter.extraView()?.let {
            // The extra view is shown only when at least one of the two visibility checks is true;
            // otherwise it is GONE.
            val visible = isPrimaryVisible() || isSecondaryVisible()
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
        presenter.controllerBottomBar().visibility = View.VISIBLE
        presenter.controllerTopBar().visibility = View.VISIBLE
        // The main bars play hide animations and the controller bars play show animations. Each
        // animation instance is cached, so onResetState can cancel the same objects.
        presenter.mainTopBar().startAnimation(upHideAnimation)
        presenter.mainBottomBar().startAnimation(downHideAnimation)
        presenter.controllerBottomBar().startAnimation(upShowAnimation)
        presenter.controllerTopBar().startAnimation(downShowAnimation)
        (getContentView() ?: presenter.controllerBottomBar()).post(::postShowAnimate)
    }

    /**
     * Maps the drawable's bounds through the current draw matrix. If the mapped height is greater
     * than getHeight(), it returns null and the drawable is left in place. Otherwise it keeps the
     * current state and moves only the center to half the height. For example, with height 800 and
     * a mapped height of 600, center.y becomes 400; a mapped height of 900 returns null.
     */
    open fun getTargetPositionState(): PositionState? {
        val drawable = this.getProxy().getCurrentDrawable() ?: return null
        val bounds = RectF(0f, 0f, drawable.width.toFloat(), drawable.height.toFloat())
        this.getProxy().getDrawMatrix().mapRect(bounds)
        if (getHeight() < bounds.height()) {
            return null
        }
        val localState = getLocalPositionState()
        return localState.copy(localState.center.copy(y = getHeight() / 2f))
    }

    protected open fun getShowAnimateTargetPositionState(): PositionState? {
        return getTargetPositionState()
    }

    protected open fun getHideAnimateTargetPositionState(): PositionState? {
        return getTargetPositionState()
    }

    /**
     * Hides the controller views, then clears each bar's animation so that the fillAfter end
     * transform stops applying.
     */
    open fun onHideAnimateEnd() {
        getContentView()?.visibility = View.GONE
        presenter.controllerBottomBar().visibility = View.GONE
        presenter.controllerTopBar().visibility = View.GONE
        animating = false
        presenter.mainTopBar().animation = null
        presenter.controllerTopBar().animation = null
        presenter.mainBottomBar().animation = null
        presenter.controllerBottomBar().animation = null
        presenter.proxyView().animation = null
    }

    // A cached object of another type under the same key is reported and replaced by an uncached animation
    private val upShowAnimation: Animation
        get() {
            // Reads or creates the shared instance in the proxy's cacheMap. Reusing one instance
            // is what lets onResetState cancel the animation that is running.
            val drawProxy = getProxy()
            var cached: Any?
            if (drawProxy.cacheMap.containsKey(UP_SHOW_KEY)) {
                cached = drawProxy.cacheMap.get(UP_SHOW_KEY)
                if (cached != null && cached !is Animation) {
                    reportException(RuntimeException("key{UP_SHOW_KEY} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f "
                            + Animation::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + cached))
                    // A fresh animation is returned here but never stored, so the conflicting
                    // cached object stays under the key.
                    val animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_controller_up_show)
                    cached = animation
                    // fillAfter holds the bar at its end position after the animation finishes,
                    // until the end callbacks clear the view's animation.
                    animation.fillAfter = true
                    animation.duration = ANIMATION_DURATION
                }
            } else {
                val animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_controller_up_show)
                animation.fillAfter = true
                animation.duration = ANIMATION_DURATION
                // First use stores the new animation under UP_SHOW_KEY. Later reads return the
                // same object.
                drawProxy.cacheMap.put(0, UP_SHOW_KEY, animation)
                cached = animation
            }
            return cached as Animation
        }

    private val downShowAnimation: Animation
        get() {
            // Same cache-or-load pattern as upShowAnimation, using the down-show resource and
            // DOWN_SHOW_KEY.
            val drawProxy = getProxy()
            var cached: Any?
            if (drawProxy.cacheMap.containsKey(DOWN_SHOW_KEY)) {
                cached = drawProxy.cacheMap.get(DOWN_SHOW_KEY)
                if (cached != null && cached !is Animation) {
                    reportException(RuntimeException("key{DOWN_SHOW_KEY} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f "
                            + Animation::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + cached))
                    val animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_controller_down_show)
                    cached = animation
                    animation.fillAfter = true
                    animation.duration = ANIMATION_DURATION
                }
            } else {
                val animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_controller_down_show)
                animation.fillAfter = true
                animation.duration = ANIMATION_DURATION
                drawProxy.cacheMap.put(0, DOWN_SHOW_KEY, animation)
                cached = animation
            }
            return cached as Animation
        }

    private val downHideAnimation: Animation
        get() {
            // Same cache-or-load pattern, using the down-hide resource and DOWN_HIDE_KEY.
            val drawProxy = getProxy()
            var cached: Any?
            if (drawProxy.cacheMap.containsKey(DOWN_HIDE_KEY)) {
                cached = drawProxy.cacheMap.get(DOWN_HIDE_KEY)
                if (cached != null && cached !is Animation) {
                    reportException(RuntimeException("key{DOWN_HIDE_KEY} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f "
                            + Animation::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + cached))
                    val animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_controller_down_hide)
                    cached = animation
                    animation.fillAfter = true
                    animation.duration = ANIMATION_DURATION
                }
            } else {
                val animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_controller_down_hide)
                animation.fillAfter = true
                animation.duration = ANIMATION_DURATION
                drawProxy.cacheMap.put(0, DOWN_HIDE_KEY, animation)
                cached = animation
            }
            return cached as Animation
        }

    private val upHideAnimation: Animation
        get() {
            // Same cache-or-load pattern, using the up-hide resource and UP_HIDE_KEY.
            val drawProxy = getProxy()
            var cached: Any?
            if (drawProxy.cacheMap.containsKey(UP_HIDE_KEY)) {
                cached = drawProxy.cacheMap.get(UP_HIDE_KEY)
                if (cached != null && cached !is Animation) {
                    reportException(RuntimeException("key{UP_HIDE_KEY} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f "
                            + Animation::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + cached))
                    val animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_controller_up_hide)
                    cached = animation
                    animation.fillAfter = true
                    animation.duration = ANIMATION_DURATION
                }
            } else {
                val animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_controller_up_hide)
                animation.fillAfter = true
                animation.duration = ANIMATION_DURATION
                drawProxy.cacheMap.put(0, UP_HIDE_KEY, animation)
                cached = animation
            }
            return cached as Animation
        }

    private val proxyAnimator: ValueAnimator
        get() {
            // Cached 0 to 1 float animator shared by every animateProxy call. Its listeners are
            // added per call and removed when it ends or is cancelled.
            val drawProxy = getProxy()
            var cached: Any?
            if (drawProxy.cacheMap.containsKey(PROXY_ANIMATOR_KEY)) {
                cached = drawProxy.cacheMap.get(PROXY_ANIMATOR_KEY)
                if (cached != null && cached !is ValueAnimator) {
                    reportException(RuntimeException("key{PROXY_ANIMATOR} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f "
                            + ValueAnimator::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + cached))
                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    cached = animator
                    animator.duration = ANIMATION_DURATION
                }
            } else {
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = ANIMATION_DURATION
                drawProxy.cacheMap.put(0, PROXY_ANIMATOR_KEY, animator)
                cached = animator
            }
            return cached as ValueAnimator
        }

    /**
     * Reads the drawable's state in drawing-area coordinates. With no drawable, the size is
     * IntSize.Zero and the default PositionState() is returned.
     */
    private fun getLocalPositionState(
            matrix: Matrix = getProxy().getDrawMatrix(),
            size: IntSize = getProxy().getCurrentDrawable()?.let { it.packSize() } ?: IntSize.Zero
    ): PositionState {

        if (size.width > 0 && size.height > 0) {
            return PositionState.fromMatrix(matrix, size, tmpBounds)
        }
        return PositionState()
    }

    protected val positionState: ProxyPadding get() = positionStateLazy.value

    /**
     * Reads the drawable's state in full-view coordinates by converting a copy of the draw matrix.
     * The draw matrix itself is not changed.
     */
    private fun getParentPositionState(
            matrix: Matrix = getProxy().getDrawMatrix(),
            size: IntSize = getProxy().getCurrentDrawable()?.let { it.packSize() } ?: IntSize.Zero
    ): PositionState {
        if (size.width > 0 && size.height > 0) {
            this.tmpMatrix.set(matrix)
            this.positionState.toParent(this.tmpMatrix)
            return PositionState.fromMatrix(this.tmpMatrix, size, this.tmpBounds)
        }
        return PositionState()
    }

    /**
     * Writes the state straight into the draw matrix and invalidates the proxy. It does nothing
     * when there is no drawable or the drawable has zero size.
     */
    private fun setLocalPositionState(
            state: PositionState,
            size: IntSize = getProxy().getCurrentDrawable()?.let { it.packSize() } ?: IntSize.Zero
    ) {
        if (size.width > 0 && size.height > 0) {
            PositionState.applyToMatrix(getProxy().getDrawMatrix(), state, size)
            getProxy().invalidate()
        }
    }

    /**
     * Inverse of getParentPositionState: builds the matrix in full-view coordinates, converts it
     * to drawing-area coordinates, and copies it into the draw matrix.
     */
    private fun setParentPositionState(
            state: PositionState,
            size: IntSize = getProxy().getCurrentDrawable()?.let { it.packSize() } ?: IntSize.Zero
    ) {
        if (size.width > 0 && size.height > 0) {
            PositionState.applyToMatrix(this.tmpMatrix, state, size)
            this.positionState.toLocal(this.tmpMatrix)
            getProxy().getDrawMatrix().set(this.tmpMatrix)
            getProxy().invalidate()
        }
    }

    fun ImageWrapper.packSize(): IntSize = IntSize(this.width, this.height)

    /**
     * INVISIBLE hides the main bars but keeps their layout space, so their edges are still valid
     * when animateHide later reads them.
     */
    open fun onShowAnimateEnd() {
        presenter.mainTopBar().visibility = View.INVISIBLE
        presenter.mainBottomBar().visibility = View.INVISIBLE
        animating = false
        presenter.mainTopBar().animation = null
        presenter.controllerTopBar().animation = null
        presenter.mainBottomBar().animation = null
        presenter.controllerBottomBar().animation = null
        presenter.proxyView().animation = null
    }

    /**
     * Compares the proxy's current drawing area with the strip between the bottom edge of topView
     * and the top edge of bottomView, and changes the padding by the difference. For example, with
     * view height 2000, padding 100/150, topView.bottom 250 and bottomView.top 1700, the current
     * area is 100..1850, so the new padding becomes 250/300.
     */
    protected fun animateProxy(topView: View, bottomView: View, rectFilter: (RectF) -> Unit, targetStateProvider: () -> PositionState?, onStart: () -> Unit, onEnd: () -> Unit) {
        val proxyView: ProxyView = presenter.proxyView()
        val parentState = getParentPositionState()
        val currentRect = RectF(0f, proxyView.virtualPaddingTop.toFloat(), proxyView.width.toFloat(), proxyView.height.toFloat() - proxyView.virtualPaddingBottom)
        val targetRect = RectF(0f, topView.bottom.toFloat(), proxyView.width.toFloat(), bottomView.top.toFloat())
        rectFilter(targetRect)
        proxyView.applyVirtualPadding(proxyView.virtualPaddingTop + (targetRect.top - currentRect.top).roundToInt(), proxyView.virtualPaddingBottom + (currentRect.bottom - targetRect.bottom).roundToInt())
        // The padding change shifts local coordinates. Restoring the saved full-view state keeps
        // the drawable at the same place on screen before animating.
        setParentPositionState(parentState)
        // Read after the padding change, so the start and target states are in the new local
        // coordinates.
        val startState = getLocalPositionState()
        val targetState = targetStateProvider()
        // When nothing needs to move, the animator still runs, so onStart and onEnd still fire and
        // the bar transition finishes normally.
        val shouldAnimate = targetState != null && startState != targetState

        proxyAnimator.setFloatValues(0f, 1f)
        proxyAnimator.addUpdateListener { animator ->
            applyAnimationFrame(targetState, shouldAnimate, startState, this, animator)
        }
        proxyAnimator.addListener(object : AnimatorListenerAdapter() {
            // Removes this call's listeners from the shared animator so that the next animateProxy
            // call does not fire them again.
            override fun onAnimationEnd(animator: Animator) {
                animator.removeListener(this)
                proxyAnimator.removeAllUpdateListeners()
                getProxy().invalidate()
                onEnd()
            }

            override fun onAnimationStart(animator: Animator) {
                onStart()
            }
        })
        proxyAnimator.start()
    }

    /**
     * Used for the reverse direction: the drawable returns to the strip between the main bars.
     */
    protected fun animateHide() {
        // Hide target area runs from the main top bar's bottom edge to the main bottom bar's
        // top edge, with no rect filter.
        animateProxy(presenter.mainTopBar(), presenter.mainBottomBar(), { }, ::getHideAnimateTargetPositionState, ::onHideAnimateStart, ::onHideAnimateEnd)
    }

    /**
     * Used for the show direction: the strip lies between the controller bars and can be narrowed
     * by onProxyViewDrawingRectFilter.
     */
    protected fun animateShow() {
        animateProxy(presenter.controllerTopBar(), presenter.controllerBottomBar(), ::onProxyViewDrawingRectFilter, ::getShowAnimateTargetPositionState, ::onShowAnimateStart, ::onShowAnimateEnd)
    }

    override fun onResetState() {
        // Cancel bar animations and the proxy animator that are still running before starting the
        // reverse ones on the same cached instances.
        if (animating) {
            // Listeners are removed before cancel(), because ValueAnimator.cancel() delivers
            // onAnimationEnd. Otherwise the interrupted transition's end callback would run and
            // clear animating.
            proxyAnimator.removeAllListeners()
            proxyAnimator.removeAllUpdateListeners()
            proxyAnimator.cancel()
            upShowAnimation.cancel()
            upHideAnimation.cancel()
            downShowAnimation.cancel()
            downHideAnimation.cancel()
        }
        animating = true
        presenter.mainTopBar().visibility = View.VISIBLE
        presenter.mainBottomBar().visibility = View.VISIBLE
        // Mirror of onPostSetup: the main bars enter, using the opposite-direction animations, and
        // the controller bars leave.
        presenter.mainTopBar().startAnimation(downShowAnimation)
        presenter.mainBottomBar().startAnimation(upShowAnimation)
        presenter.controllerBottomBar().startAnimation(downHideAnimation)
        presenter.controllerTopBar().startAnimation(upHideAnimation)
        // Two posts, the same pattern as the show path, so animateHide reads the main bars' edges
        // a few message-queue turns after they were made VISIBLE.
        presenter.mainTopBar().post(::postHideAnimate)
    }

    private fun postShowAnimate() {
        // Second post of the show sequence.
        presenter.controllerTopBar().post(::runShowAnimate)
    }

    private fun runShowAnimate() {
        animateShow()
    }

    private fun postHideAnimate() {
        presenter.mainBottomBar().post(::runHideAnimate)
    }

    private fun runHideAnimate() {
        animateHide()
    }

    /**
     * True from the start of a transition until its end callback runs.
     */
    open fun isAnimating(): Boolean = animating

    protected abstract fun createController(): BeautifyPresenter

    companion object {
        /**
         * Keys into the proxy's shared cacheMap; each key is expected to hold only the type its
         * getter creates.
         */
        const val UP_SHOW_KEY = "UP_SHOW_KEY"
        const val UP_HIDE_KEY = "UP_HIDE_KEY"
        const val DOWN_SHOW_KEY = "DOWN_SHOW_KEY"
        const val DOWN_HIDE_KEY = "DOWN_HIDE_KEY"
        const val PROXY_ANIMATOR_KEY = "PROXY_ANIMATOR"

        /**
         * Used as the duration of all four bar animations and the proxy animator.
         */
        @JvmField
        val ANIMATION_DURATION = 250L

        /**
         * Moves the draw matrix by linear interpolation on the animator's animatedFraction; for
         * example, 0.5 puts the state halfway from start to target. Nothing is changed when
         * shouldAnimate is false.
         */
        private fun applyAnimationFrame(
                targetState: PositionState?,
                shouldAnimate: Boolean,
                startState: PositionState,
                controller: ProxyAnimController<*, *>,
                animator: ValueAnimator
        ) {
            if (targetState != null && shouldAnimate) {
                val animatedFraction = animator.animatedFraction
                controller.setLocalPositionState(PositionState.lerp(startState, targetState, animatedFraction))
                // setLocalPositionState has already invalidated the proxy; this also invalidates
                // the controller.
                controller.invalidate()
            }
        }
    }
}
