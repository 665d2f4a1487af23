package unnamed

import com.ralbenex.newphotofix.ImageFixActivity

class FixActionHandler : ActionHandler {
    override val name: String
        get() = "Fix"

    /**
     * Only GetRouteRepository returns false; every other action returns true.
     */
    override fun handle(action: ActionEvent): Boolean {
        when (action.actionName()) {
            "DefaultAction" -> {
                Navigator2.instance.navigate(action, ImageFixActivity::class.java)
                return true
            }

            "GetRouteRepository" -> {
                ActionEvent.send(action.routeKey(), Response2.success(PhotoFixMenu()))
                return false
            }

            else -> {
                // Any unrecognized action name is answered with a network error response.
                ActionEvent.send(action.routeKey(), Response2.networkError())
                return true
            }
        }
    }
}
