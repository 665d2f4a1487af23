/*
 * Routes body events: the default action opens BodyBeautifyActivity, a repository request answers
 * with a BeautifyFunctionProvider, and any other action gets an empty response.
 */
package unnamed

import com.ralbenex.bodybeautify.BodyBeautifyActivity

class BodyActionHandler : ActionHandler {

    override val name: String = "Body"

    override fun handle(event: Router): Boolean {
        return when (event.action) {
            "DefaultAction" -> {
                Navigator2.navigate(event, BodyBeautifyActivity::class.java)
                true
            }

            "GetRouteRepository" -> {
                Router.sendResult(event.callbackId, Response2.success(BeautifyFunctionProvider()))
                // Only this branch returns false, although it has already sent a result.
                false
            }

            else -> {
                Router.sendResult(event.callbackId, Response2.empty())
                true
            }
        }
    }
}
