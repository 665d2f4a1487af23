/*
 * Drives one menu item of the body-beautify page. It builds the item's controller lazily through
 * the adapter host, puts that controller on or takes it off the shared ProxyView canvas, and shows
 * a corner badge and a one-time merge tip popup. The tip's seen state is kept in MMKV under a
 * prefix-and-type key, and the new-tag state in AiConfig.SettingsStore. Building the popup helper
 * registers this object as a canvas listener, so later canvas callbacks update tipVisible and
 * rerun refresh.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.commont.R
import com.ralbenex.commont.pop.AdapterPopupWindowHelper
import com.ralbenex.commont.render.view.ProxyView
import com.tencent.mmkv.MMKV

class BodyTagController(
    val type: Int,
    @StringRes val textRes: Int,
    @DrawableRes val iconRes: Int,
    private val host: BodyBeautifyAdapter,
    private val showTryIcon: Boolean = false,
    private val showVipIcon: Boolean = false,
    private val tagInfo: NamedValue? = null,
    private val tipName: String? = null,
) : ProxyEventListener {
    /**
     * True only when tag info is given and the settings store still reports it unseen;
     * dismissIfPending clears it.
     */
    private var hasTag = tagInfo != null && AiConfig.SettingsStore.isUnseen(tagInfo)

    // Whether the merge tip still has to be shown for this type.
    var tipPending = tipName != null && shouldShowTip(tipKeyPrefix(), type)
    private var tipVisible = false
    private var anchorView: View? = null
    private var popupHelper: AdapterPopupWindowHelper? = null

    /**
     * Built once, on first access, by the adapter host; it may be null, and then isActive is
     * false.
     */
    val component: ProxyViewDelegate? by lazy {
        host.createController(this)
    }

    /** The page this menu item opens, created on first use. */
    fun controller(): ProxyViewDelegate? = component

    /** The page's title; the crop page (a BaseBindingPage) has its own. */
    fun title(): String? = (component as? BaseBeautifyFragment<*, *>)?.getTitle()
        ?: (component as? BaseBindingPage<*, *>)?.getTitle()

    /** The page's canvas view that shows the item's controller. */
    private fun proxyView(): ProxyView = host.binding.proxyView

    /** Whether the item's controller is the one the canvas shows. */
    fun isActive(): Boolean = component != null && proxyView().proxy === component

    /**
     * Turning an item off clears the canvas only when this item's controller is the one shown, so
     * it never removes another item's controller.
     */
    fun setActive(active: Boolean) {
        val view = proxyView()
        if (active) view.proxy = component else if (isActive()) view.proxy = null
    }

    /** Leaving the page (e.g. for the export screen): the controller pauses. */
    fun pause() {
        (component as? BaseBeautifyFragment<*, *>)?.onPause()
    }

    /** Back on the page: the controller starts again. */
    fun resume() {
        (component as? BaseBeautifyFragment<*, *>)?.onStart()
    }

    /** The item's name, which also names its course-help page. */
    @StringRes
    fun getLayoutKey(): Int = textRes

    /**
     * The stored flag defaults to true, so an item with no record shows its tip; with prefix
     * BodyController and type 3 the key is BodyController_3_tip. The feature switch forces true.
     */
    fun shouldShowTip(prefix: String, type: Int): Boolean {
        if (AppFeatures.isTipAlwaysShown()) return true

        val kv = MMKV.defaultMMKV()
        return kv.getBoolean("${prefix}_${type}_tip", true)
    }

    private fun tipKeyPrefix(): String = "BodyController"


    private fun hidePopup() {
        getPopupHelper()?.dismissPopup()
    }

    // Stores that the tip was shown and drops the popup.
    fun markTipSeen(prefix: String, type: Int) {
        val kv = MMKV.defaultMMKV()
        kv.putBoolean("${prefix}_${type}_tip", false)

        hidePopup()
        anchorView = null
        popupHelper = null
    }

    fun createPlaceholder(context: Context): Drawable {
        // A cached drawable is returned first; otherwise this builds a red circle whose 2 dp
        // radius is converted to pixels for this context.
        placeholderDrawable?.let { return it }
        val density = Density(context)
        val radiusPx = with(density) { 2.dp.toPx() }
        return CircleDrawable(radiusPx, Color.RED)
    }

    fun bindIcon(iconView: ImageView) {
        // The order sets priority: the try badge beats the VIP badge, which beats the red new-tag
        // dot; with none of them the icon is removed from layout.
        when {
            showTryIcon -> {
                iconView.visibility = View.VISIBLE
                iconView.setImageResource(R.drawable.icon_tag_try)
            }
            showVipIcon -> {
                iconView.visibility = View.VISIBLE
                iconView.setImageResource(R.drawable.icon_tag_vip)
            }
            hasTag -> {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(createPlaceholder(iconView.context))
            }
            else -> iconView.visibility = View.GONE
        }
    }


    private fun showPopup() {
        anchorView?.let { getPopupHelper()?.showAt(it) }
    }

    fun reset() {
        anchorView = null
        refresh()
    }

    fun bindAnchorView(view: View) {
        LogUtils2.e3("bindAnchorView", anchorView, view, anchorView == view)
        anchorView = view
        refresh()
    }

    override fun onStateChanged(host: ProxyHost, proxy: ProxyView) {
        val before = tipVisible
        // A state change from a controller page clears tipVisible; refresh runs only if the flag
        // actually changed.
        if (host is BaseBeautifyFragment<*, *> || host is BaseBindingPage<*, *>) {
            tipVisible = false
        }

        if (before != tipVisible)
            refresh()
    }

    override fun onUpdateState(host: ProxyHost, proxy: ProxyView) {
        val before = tipVisible
        // tipVisible follows whether the host is a controller page (BaseBeautifyFragment or BaseBindingPage). A change triggers refresh,
        // which may record the tip as seen.
        tipVisible = host is BaseBeautifyFragment<*, *> || host is BaseBindingPage<*, *>

        if (before != tipVisible)
            refresh()
    }

    /**
     * Returns true if a new tag or a pending tip was cleared: the tag is marked seen in the
     * settings store and the tip is recorded in MMKV.
     */
    fun dismissIfPending(): Boolean {
        var changed = false
        if (hasTag) {
            tagInfo?.let { AiConfig.SettingsStore.markSeen(it) }
            changed = true
        }

        hasTag = false

        if (tipPending) {
            changed = true
            tipPending = false
            markTipSeen(tipKeyPrefix(), type)
        }

        return changed
    }

    /**
     * Nothing happens once the tip is recorded or was never due. While a controller page is up,
     * the tip counts as seen; otherwise it pops up at the bound anchor, or is hidden when no
     * anchor is set.
     */
    fun refresh() {
        if (!tipPending) return

        if (tipVisible) {
            markTipSeen(tipKeyPrefix(), type)
            tipPending = false
            return
        }

        if (anchorView != null) {
            showPopup()
            return
        }

        hidePopup()
    }

    private var placeholderDrawable: Drawable? = null
    fun getPopupHelper(): AdapterPopupWindowHelper? {
        // Built on the first call with the formatted merge tip text. Its dismiss callback records
        // the tip as seen, and the canvas listener is added only when a new helper is built.
        return popupHelper ?: run {
            AdapterPopupWindowHelper(
                host.getContext(),
                StringResolver2.format(R.string.merge_tip, tipName),
                { markTipSeen(tipKeyPrefix(), type) }
            ).also {
                popupHelper = it
                proxyView().addListener(this)
            }
        }
    }
}
