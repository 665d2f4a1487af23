/*
 * Keeps a PopupWindow pinned to an anchor view. attachTo holds the anchor weakly, registers
 * attach, scroll, root-layout and content global-layout listeners, and shows the popup once the
 * anchor is attached. Each of these listeners ends in updateLayout, which asks the positioner for
 * a packed screen offset from the anchor's current screen position. dismiss removes every listener
 * and drops the anchor. A detach only cancels a pending show and closes the popup.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import java.lang.ref.WeakReference

@SuppressLint("DiscouragedPrivateApi")
internal class AnchoredPopupWindow @JvmOverloads constructor(
    private val positioner: ViewOffsetCalculator,
    contentView: View? = null,
    width: Int = 0,
    height: Int = 0,
    focusable: Boolean = false
) :
    PopupWindow(contentView, width, height, focusable) {

    init {
        // 确保PopupWindow在屏幕边界不超出（适用于API 29及以上版本）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setIsClippedToScreen(true)
        } else {
            // Below Q the clipping setter is looked up by reflection; any failure is swallowed,
            // and the popup is then left unclipped.
            try {
                // 适用于API 29以下版本的反射调用
                val method = PopupWindow::class.java.getDeclaredMethod(
                    "setClipToScreenEnabled", Boolean::class.javaPrimitiveType
                )
                method.invoke(this, true)
            } catch (e: Throwable) {
                // 反射失败时忽略
            }
        }
    }

    /**
     * Refreshed in attachTo and on every root layout change, then handed to the positioner on each
     * update.
     */
    private val visibleFrame: Rect = Rect()
    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated per update.
     */
    private val anchorLocation: IntArray = IntArray(2)

    /** The last anchor's absolute x position on screen. */
    private var anchorX = 0

    /** The last anchor's absolute y position on screen. */
    private var anchorY = 0

    /**
     * Weak, so the popup does not keep the anchor alive; it is null after dismiss, and update then
     * falls back to a plain super.update.
     */
    private var anchorView: WeakReference<View>? = null

    /**
     * Lazy properties give one stable instance per listener, so the same object passed to add can
     * later be passed to remove.
     */
    private val attachListener: View.OnAttachStateChangeListener by lazy { AttachStateListener() }

    private val scrollListener: ViewTreeObserver.OnScrollChangedListener by lazy {
        ViewTreeObserver.OnScrollChangedListener { updateLayout() }
    }

    private val layoutListener: View.OnLayoutChangeListener by lazy {
        View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            v.getWindowVisibleDisplayFrame(visibleFrame)
            updateLayout()
        }
    }

    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {
        ViewTreeObserver.OnGlobalLayoutListener { updateLayout() }
    }

    private val showRunnable: Runnable = Runnable {
        // The anchor may be gone or dismissed between post and run; then nothing is shown.
        val anchor = anchorView?.get() ?: return@Runnable
        // Shown at 0,0 only as a starting point; the real position comes from the updateLayout
        // call that follows.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
        updateLayout()
    }

    // 锚点 attach 时显示，detach 时关闭
    private inner class AttachStateListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            showWhenAttached(v)
        }

        override fun onViewDetachedFromWindow(v: View) {
            // The listeners stay registered here, so a later reattach of the same anchor shows the
            // popup again.
            dismissCleanup(v)
        }
    }

    fun attachTo(anchor: View) {
        anchorView = WeakReference(anchor)
        anchor.addOnAttachStateChangeListener(attachListener)

        anchor.viewTreeObserver?.addOnScrollChangedListener(scrollListener)
        anchor.rootView.addOnLayoutChangeListener(layoutListener)

        contentView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)

        anchor.getWindowVisibleDisplayFrame(visibleFrame)

        // An anchor that is not yet attached is shown later by the attach listener.
        if (anchor.isAttachedToWindow) {
            showWhenAttached(anchor)
        }
    }

    private fun showWhenAttached(anchor: View) {
        if (isShowing) return

        val anchorView = anchorView ?: return

        val existingAnchor = anchorView.get()
        // If the old anchor was collected, the view passed in is adopted. A different live anchor
        // is ignored, so the popup follows only its first anchor.
        if (existingAnchor == null) {
            this.anchorView?.clear()
            this.anchorView = WeakReference(anchor)
        } else if (existingAnchor != anchor) {
            return
        }

        anchor.post(showRunnable)
    }

    /**
     * Full teardown, in contrast to dismissCleanup, which closes the popup but keeps the listeners
     * and the anchor.
     */
    override fun dismiss() {
        val anchor = anchorView?.get()

        anchor?.removeOnAttachStateChangeListener(attachListener)

        anchor?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)

        anchor?.rootView?.removeOnLayoutChangeListener(layoutListener)

        contentView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)

        anchorView?.clear()
        anchorView = null

        dismissCleanup(anchor)
    }

    override fun update(x: Int, y: Int, width: Int, height: Int, force: Boolean) {
        val anchor = anchorView?.get() ?: run {
            super.update(x, y, width, height, force)
            return
        }

        anchor.getLocationOnScreen(anchorLocation)

        anchorX = anchorLocation[0]
        anchorY = anchorLocation[1]

        // -1 means use the measured content size, else the popup's configured size. For example,
        // with content 300 wide, the effective width is 300; the -1 itself still goes to
        // super.update, which keeps the current size.
        val effectiveWidth = if (width == -1) contentView?.width ?: this.width else width
        val effectiveHeight = if (height == -1) contentView?.height ?: this.height else height

        val posX: Int
        val posY: Int

        val packedOffset = positioner.computeOffset(
            anchor,
            visibleFrame,
            // The popup size packed as the calculator takes it: width high, height low.
            (effectiveWidth.toLong() shl 32) or (effectiveHeight.toLong() and 0xFFFFFFFFL),
            anchorX,
            anchorY
        )
        // The offset comes back packed: x in the high 32 bits, y in the low.
        posX = (packedOffset shr 32).toInt()
        // toInt keeps only the low 32 bits as a signed value, which gives y.
        posY = packedOffset.toInt()

        super.update(posX, posY, width, height, force)
    }

    private fun updateLayout() {
        // force=true makes the popup reposition even when the position looks unchanged.
        update(x = 0, y = 0, width = -1, height = -1, force = true)
    }

    private fun dismissCleanup(anchor: View?) {
        anchor?.removeCallbacks(showRunnable)
        // Calls super.dismiss directly, so the overridden teardown is skipped.
        super.dismiss()
    }
}
