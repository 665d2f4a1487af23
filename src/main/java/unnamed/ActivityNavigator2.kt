package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * The VIP tip of the editing pages: while a tool's result needs VIP, a VIP tag lies over the top
 * of the page (show/enter); it goes away once the tool is unlocked or left (hide/exit/reset). The
 * calls without a page act on the last page given.
 */
object ActivityNavigator2 {

    val navigator: ActivityNavigator2 get() = this

    private var lastPage: WeakReference<Activity>? = null

    fun show(activity: Activity?) {
        activity ?: return
        lastPage = WeakReference(activity)
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        val tip = content.findViewWithTag<View>(TIP_TAG) ?: ImageView(activity).apply {
            tag = TIP_TAG
            setImageResource(com.ralbenex.commont.R.drawable.icon_vip_crown_tag)
            content.addView(
                this,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP or Gravity.END
                )
            )
        }
        tip.bringToFront()
        tip.visibility = View.VISIBLE
    }

    fun hide(activity: Activity?) {
        activity ?: return
        lastPage = WeakReference(activity)
        activity.findViewById<FrameLayout>(android.R.id.content)
            ?.findViewWithTag<View>(TIP_TAG)?.visibility = View.GONE
    }

    fun showVipTip() = show(lastPage?.get())

    fun hideVipTip() = hide(lastPage?.get())

    fun enter(activity: Activity?) = show(activity)

    fun exit(activity: Activity?) = hide(activity)

    fun reset() {
        hide(lastPage?.get())
        lastPage = null
    }

    private const val TIP_TAG = "image_fix_vip_tip"
}
