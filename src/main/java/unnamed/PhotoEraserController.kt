/*
 * Models one eraser tool entry and tracks two one-time markers for it. The first is a pending
 * payload whose seen state lives in AiConfig.SettingsStore. The second is a merge tip popup whose
 * dismissed flag is stored in MMKV under a key built from the prefix and type. The popup shows at
 * an anchor view bound by the host adapter. ProxyEventListener callbacks report whether a
 * BaseBindingFragment is showing, and the popup is then hidden or dismissed for good.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralbenex.commont.R
import com.ralbenex.commont.pop.AdapterPopupWindowHelper
import com.ralbenex.commont.render.view.ProxyView
import com.tencent.mmkv.MMKV

class PhotoEraserController(
    val type: Int,
    @get:StringRes val textRes: Int,
    @get:DrawableRes val iconRes: Int,
    var active: Boolean = false,
    val payload: NamedValue? = null,
    val mergeLabel: String? = null,
    val drawable: Lazy<Drawable>,
    private val host: EraserToolListAdapter
) : ProxyEventListener {
    private val controllerLazy = lazy { createSession() }
    /**
     * Set once at construction: true only when a payload exists and the store reports it as
     * unseen.
     */
    var hasPendingPayload = payload != null && checkPayload(payload)
        private set
    /**
     * The stored flag defaults to true, so a type whose tip was never dismissed starts with the
     * tip pending, as long as a mergeLabel is given.
     */
    var tipPending = mergeLabel != null && readTipFlag(getTipPrefix(), type)
        private set
    private var anchorView: View? = null
    private var popupHelper: AdapterPopupWindowHelper? = null
    /**
     * Set by the proxy callbacks: true after onUpdateState reports a BaseBindingFragment.
     */
    private var popupVisible = false

    private fun createSession() = host.getController(this)

    fun getController(): BaseBindingFragment<*>? = controllerLazy.value

    fun bindAnchorView(view: View) {
        LogUtils2.log("bindAnchorView", anchorView, view, anchorView == view)
        anchorView = view
        refreshTip()
    }

    fun resetAnchor() {
        anchorView = null
        refreshTip()
    }

    /**
     * Clears and persists both markers, and returns true if either was pending; a second call
     * returns false.
     */
    fun dismissPending(): Boolean {
        var result = false
        if (hasPendingPayload) {
            hasPendingPayload = false
            recordPayload(payload)
            result = true
        }
        if (tipPending) {
            tipPending = false
            dismissTip(getTipPrefix(), type)
            result = true
        }
        return result
    }

    private fun onMergeClicked() {
        tipPending = false
        dismissTip(getTipPrefix(), type)
    }

    /**
     * Order matters. If the popup is not flagged visible and an anchor exists, the tip shows. If
     * it is flagged visible, the tip is dismissed for good. Otherwise, with no anchor, the popup
     * hides. For example, resetAnchor while popupVisible is false hides the popup.
     */
    private fun refreshTip() {
        if (!tipPending) return
        if (!popupVisible && anchorView != null) {
            showPopupAtAnchor()
            return
        }
        if (popupVisible) {
            dismissTip(getTipPrefix(), type)
            tipPending = false
        } else {
            hidePopup()
        }
    }

    private fun showPopupAtAnchor() {
        val anchor = anchorView ?: return
        getPopupHelper()?.showAt(anchor)
    }

    /**
     * Writing false makes readTipFlag return false from now on. Clearing popupHelper means the
     * next getPopupHelper call builds a new one.
     */
    private fun dismissTip(prefix: String, index: Int) {
        MMKV.defaultMMKV().putBoolean("${prefix}_${index}_tip", false)
        hidePopup()
        anchorView = null
        popupHelper = null
    }

    /** Hides the tip popup (it shows again on the next refresh while the tip is pending). */
    fun dismissPopup() = hidePopup()

    private fun hidePopup() {
        getPopupHelper()?.dismissPopup()
    }

    private fun getPopupHelper(): AdapterPopupWindowHelper? {
        // This controller registers as a proxy view listener each time a new helper is built, so
        // the callbacks only start after a popup helper first exists.
        if (popupHelper == null) {
            popupHelper = AdapterPopupWindowHelper(
                host.getContext(),
                StringResolver2.getString(R.string.merge_tip, mergeLabel)
            ) {
                onMergeClicked()
            }
            getController()?.getOrCreateViewModel()?.proxyView()?.let { x ->
                x.addListener(this)
            }
        }
        return popupHelper
    }

    private fun getTipPrefix(): String = "PhotoEraserController"

    private fun readTipFlag(prefix: String, index: Int): Boolean {
        return MMKV.defaultMMKV().getBoolean("${prefix}_${index}_tip", true)
    }

    /**
     * This callback can only turn popupVisible off, and only for a BaseBindingFragment; refreshTip
     * runs only when the value actually changes.
     */
    override fun onStateChanged(
        item: ProxyHost,
        view: ProxyView
    ) {
        val preset = popupVisible
        if (item is BaseBindingFragment<*>) {
            popupVisible = false
        }
        if (preset != popupVisible) {
            refreshTip()
        }
    }

    override fun onUpdateState(
        item: ProxyHost,
        view: ProxyView
    ) {
        val preset = popupVisible
        // Any other ProxyHost sets popupVisible to false.
        popupVisible = item is BaseBindingFragment<*>
        if (preset != popupVisible) {
            refreshTip()
        }
    }

    fun recordPayload(payload: NamedValue?) {
        // A null payload is ignored, so nothing is recorded.
        payload ?: return
        AiConfig.SettingsStore.markSeen(payload)
    }

    fun checkPayload(payload: NamedValue?): Boolean {
        payload ?: return false
        return AiConfig.SettingsStore.isUnseen(payload)
    }
}
