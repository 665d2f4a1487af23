/*
 * Works out a target size from a view's layout params, its measured size and its padding. fetch
 * returns at once if both width and height resolve. Otherwise it suspends, adds a pre-draw
 * listener and resumes on the first pre-draw pass where both resolve. On each axis, WRAP_CONTENT
 * gives Zero, a positive layout-param size minus padding comes next, then the view's current size
 * minus padding, and anything else leaves the axis unresolved. The listener is removed once a size
 * is found or when the coroutine is cancelled.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A [SizeResolver] that resolves the size from a [view].
 */
 interface ViewSizeResolver<T : View> : DataProvider {
    val view: T

    override suspend fun fetch(): SizeData {
        return suspendForSize();
    }

    /**
     * If [subtractPadding] is true, [getWidth] and [getHeight] will subtract the view's
     * horizontal and vertical padding, respectively.
     */
    val subtractPadding: Boolean
        get() = true

    /**
     * Example: a width param of 300 with padding 10+10 gives Fixed(280). MATCH_PARENT, or missing
     * params read as -1, gives a negative value and falls back to view.width, so 1080 becomes
     * 1060. A width of 0 before layout gives null.
     */
    fun getWidth(): Dimension2? {
        val size = resolveDimension(
            layoutSize = view.layoutParams?.width ?: -1,
            viewSize = view.width,
            paddingSize = if (subtractPadding) view.paddingLeft + view.paddingRight else 0,
        )
        if (size != null) return size

        return null
    }

    fun getHeight(): Dimension2? {
        val size = resolveDimension(
            view.layoutParams?.height ?: -1,
            view.height,
            if (subtractPadding) view.paddingTop + view.paddingBottom else 0
        )
        if (size != null) return size
        return null
    }

    private fun resolveDimension(
        layoutSize: Int,
        viewSize: Int,
        paddingSize: Int
    ): Dimension2? {
        // WRAP_CONTENT gives no size on this side (Zero), with no padding subtracted.
        if (layoutSize == ViewGroup.LayoutParams.WRAP_CONTENT) return Dimension2.Zero

        // Prefer the size from the layout params, minus the padding.
        val layoutParamSize = layoutSize - paddingSize
        if (layoutParamSize > 0) {
            return Dimension2.Fixed(layoutParamSize)
        }

        // Fall back to the view's current size, minus the padding.
        val viewWithoutPadding = viewSize - paddingSize
        // Reached when the layout params give no positive size; a view that has not been laid out
        // yet reports 0 here.
        if (viewWithoutPadding > 0) {
            return Dimension2.Fixed(viewWithoutPadding)
        }

        // Null means this axis cannot be resolved yet, which makes resolveSize return null and
        // fetch wait for a pre-draw pass.
        return null
    }

    private suspend inline fun suspendForSize() = suspendForSize(this);

    private fun getSize(): SizeData? = resolveSize(this);

    private fun removePreDrawListener(observer: ViewTreeObserver, preDrawListener: ViewTreeObserver.OnPreDrawListener) = removePreDrawListenerOf(this, observer, preDrawListener);

    companion object {
        /**
         * Fast path: returns without suspending or registering a listener when the size is already
         * known.
         */
        private suspend fun <T : View> suspendForSize(resolver: ViewSizeResolver<T>): SizeData {
            val size = resolver.getSize();
            if (size != null) return size;


            return suspendCancellableCoroutine { cont ->
                val viewTreeObserver = resolver.view.viewTreeObserver
                val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                    // Guards against resuming twice, since onPreDraw can run again before the
                    // removal takes effect.
                    var isResumed = false

                    override fun onPreDraw(): Boolean {
                        val size = resolveSize(resolver)
                        if (size != null) {
                            resolver.removePreDrawListener(viewTreeObserver, this)

                            if (!isResumed) {
                                isResumed = true
                                cont.resume(size)
                            }
                        }
                        // Always returns true so the current frame still draws, whether or not the
                        // size resolved.
                        return true
                    }
                }
                viewTreeObserver.addOnPreDrawListener(preDrawListener)

                // On cancellation the listener is removed, so it does not stay attached to the
                // view.
                cont.invokeOnCancellation {
                    resolver.removePreDrawListener(viewTreeObserver, preDrawListener)
                }
            }

        }

        private fun <T : View> removePreDrawListenerOf(resolver: ViewSizeResolver<T>, observer: ViewTreeObserver, preDrawListener: ViewTreeObserver.OnPreDrawListener) {
            // An observer that is no longer alive cannot be changed, so the removal goes through
            // the view's current observer.
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(preDrawListener)
            } else {
                resolver.view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
            }
        }

        private fun <T : View> resolveSize(resolver: ViewSizeResolver<T>): SizeData? {
            // Resolves width first, and a null width returns before height is computed.
            val width = resolver.getWidth() ?: return null
            val height = resolver.getHeight() ?: return null
            return SizeData(width, height)
        }


    }

}
