/*
 * Dispatches router actions by name: the default action opens ImageFixActivity, a repository
 * request replies with a PhotoFixMenu, and any other name replies with a network error.
 */
package unnamed

import com.ralbenex.newphotofix.ImageFixActivity

class FixActionHandler : ActionHandler {
    override val name: String
        get() = "Fix"

    override fun handle(action: Router): Boolean {
        when (action.action) {
            "DefaultAction" -> {
                Navigator2.navigate(action, ImageFixActivity::class.java)
                return true
            }

            "GetRouteRepository" -> {
                Router.sendResult(action.callbackId, Response2.success(PhotoFixMenu()))
                // This branch returns false after sending the menu, while the other two return
                // true.
                return false
            }

            else -> {
                Router.sendResult(action.callbackId, Response2.networkError())
                return true
            }
        }
    }
}
