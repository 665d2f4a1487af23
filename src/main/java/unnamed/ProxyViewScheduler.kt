package unnamed

import android.graphics.RectF
import com.ralbenex.commont.render.view.ProxyView

/**
 * Schedules a delayed update of its [ProxyView] when the selected index changes and
 * reports the top and bottom extent left free by the proxy's controller.
 */
internal class ProxyViewScheduler(
    private val proxyView: ProxyView,
    private val forceUpdate: Boolean = false,
    private val millis: Long = 250L,
) : DurationProxyUpdater(), IndexListener {

    /**
     * Runs on first use of delegate; the owner is kept only if it accepted this listener, and the
     * second block unregisters from it.
     */
    private val lazyDelegate: kotlin.Lazy<ProxyViewDelegate> = kotlin.lazy {
        deferredConsume(
            { proxyView.findValuesOwner()?.takeIf { it.addPostLayoutListener(this@ProxyViewScheduler) } },
            { valueOwner -> valueOwner?.removePostLayoutListener(this@ProxyViewScheduler) },
        )
    }

    private val delegate: ProxyViewDelegate
        get() = lazyDelegate.value

    override val isExpanded: Boolean
        get() = delegate.isExpanded

    override val isDismissible: Boolean
        get() = delegate.isDismissible

    override val isCancelable: Boolean
        get() = delegate.isCancelable

    override fun getProxyView(): ProxyView = proxyView

    /**
     * Packs the top and bottom space between the controller's bars; falls back to the
     * view's virtual padding when there is no controller or it is still animating.
     */
    override fun getPackedPosition(): Long {
        val handler: ProxyAnimController = proxyView.proxy as? ProxyAnimController
            ?: return virtualPadding(proxyView)
        // While animating, updateTask is posted again after millis and the virtual padding is
        // reported instead.
        if (handler.isAnimating()) {
            proxyView.postDelayed(updateTask, millis)
            return virtualPadding(proxyView)
        }
        val controller = handler.createController()
        val bottom = controller.topView().bottom
        val top = controller.bottomView().top
        // Spans from the top bar's bottom edge to the bottom bar's top edge; the filter may adjust
        // it.
        val rect = RectF(0f, bottom.toFloat(), proxyView.width.toFloat(), top.toFloat())
        handler.onProxyViewDrawingRectFilter(rect)
        val rectTop = rect.top.toInt()
        val rectBottom = rect.bottom.toInt()
        // Bottom is packed as distance from the view's bottom: height 1000, top bar ending at 120,
        // bottom bar at 900 gives packPadding(120, 100).
        return packPadding(rectTop, proxyView.height - rectBottom)
    }

    fun virtualPadding(view: ProxyView): Long {
        return packPadding(view.virtualPaddingTop, view.virtualPaddingBottom)
    }

    private var pendingValue = -1

    override fun onIndexSelected(index: Int) {
        // Skips -1 and an index already pending, unless forceUpdate is set.
        if (index == -1 || (pendingValue == index && !forceUpdate)) return // 已经处理，或者等待处理
        pendingValue = index
        proxyView.postDelayed(updateTask, millis)
    }

    private val updateTask = Runnable { updateView() }
}
