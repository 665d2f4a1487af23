package unnamed

import android.os.Bundle

/**
 * This singleton records actions through trackAction and fills bundles in attachParams in the
 * order base, page, extra.
 */
object ShareActionHandler : ActionBase, ActionBundleSource, BundleWriter {
    override val stateName: String
        get() = CONFIRM_KEY
    private const val ACTION_NAME = "picShareWay"
    private const val CONFIRM_KEY = "confirm"
    override val actionName: String
        get() = ACTION_NAME

    fun handleAction(action: String? = null) {
        // Every call records the save action, with putSaveKey adding its entry.
        // ShareManager.perform runs only when action equals ShareManager.actionName.
        trackAction("保存", ::putSaveKey)
        if (action == ShareManager.actionName) {
            ShareManager.perform()
        }
    }

    private fun putSaveKey(bundle: Bundle) {
        bundle.putString("Save", BundleWriter.saveValue())
    }

    override fun attachParams(bundle: Bundle) {
        baseParams(bundle)
        pageParams(bundle)
        extraParams(bundle)
    }

    fun onShareAction(action: String?) {
    }

    fun onSelected(position: Int?) {
    }




    /**
     * 分享的key 写入
     */
    fun shareItem(key: String?) {
        // A null key records nothing. Otherwise the event name is the prefix plus the key.
        if (key == null) return
        trackAction("分享_" + key)
    }

    fun onProgress(url: String?, downLoadSize: Int, downLoadFileCount: Int) {

    }

    /**
     * The handler always reports itself as active.
     */
    override fun isActive(): Boolean {
        return true
    }
}
