/*
 * Sends "DefaultAction" to OneClickCutoutActivity and returns true; any other action receives
 * Response2.networkError() on its callbackId and returns false.
 */
package unnamed

import com.telsatec.oneclickcutout.OneClickCutoutActivity

class OneKeyCutoutHandler : ActionHandler {
    override fun handle(action: Router): Boolean {
        return when (action.action) {
            "DefaultAction" -> {
                Navigator2.navigate(action, OneClickCutoutActivity::class.java)
                true
            }
            else -> {
                Router.sendResult(action.callbackId, Response2.networkError())
                false
            }
        }
    }

    override val name: String
        get() = "OneKeyCutout"
}
