package unnamed

import com.ralbenex.commont.dialog.LoadDialog

/**
 * A screen part that shows loading through a LoadDialog; each call goes to the dialog that getLoadDialog gives and
 * does nothing while there is none.
 */
interface ViewCallbacks : LoadView {
    fun getLoadDialog(): LoadDialog?

    override fun showLoad(text: String?, cancelable: Boolean) {
        getLoadDialog()?.showLoad(text, cancelable)
    }

    override fun showLoadRes(textRes: Int?, cancelable: Boolean) {
        getLoadDialog()?.showLoadRes(textRes, cancelable)
    }

    override fun setCancelable2(cancelable: Boolean) {
        getLoadDialog()?.setCancelable2(cancelable)
    }

    override fun hideLoad() {
        getLoadDialog()?.hideLoad()
    }

    override fun cancelLoad() {
        getLoadDialog()?.cancelLoad()
    }

    /** Shows the loading dialog without a message. */
    fun showLoading(cancelable: Boolean = true) {
        showLoad(null, cancelable)
    }

    fun hideLoading() {
        hideLoad()
    }

    /** View hooks a screen may take; by default it ignores them. */
    fun onDestroyView() {}

    fun onActionResult(action: Int?, data: Boolean) {}

    fun onPrepare() {}

    fun onTitleChanged(title: String?, force: Boolean) {}

    fun onVisibilityChanged(visible: Boolean) {}
}
