package unnamed

import com.telsatec.oneclickcutout.OneClickCutoutActivity

class OneKeyCutoutHandler : ActionHandler {
    override fun handleAction(action: Router): Boolean {
        // Only "DefaultAction" opens the cutout screen; any other action is answered with a
        // network error and returns false.
        return when (action.actionName()) {
            "DefaultAction" -> {
                Navigator2.navigate(action, OneClickCutoutActivity::class.java)
                true
            }
            else -> {
                Router.dispatchResult(action.requestKey(), Response2.networkError())
                false
            }
        }
    }

    override fun getName(): String {
        return "OneKeyCutout"
    }
}
