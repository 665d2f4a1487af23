/*
 * Handles "Eraser" requests by action: the default action opens the photo eraser screen,
 * "GetRouteRepository" replies on the callback id with a new PhotoEraserFunction, and any other
 * action replies with a network error.
 */
package unnamed

import com.ralbenex.photoeraser.PhotoEraserActivity

class EraserRouteHandler : ActionHandler {
    override val name: String
        get() = "Eraser"

    override fun handle(request: Router): Boolean {
        val action = request.action
        return when (action) {
            "DefaultAction" -> {
                Navigator2.navigate(request, PhotoEraserActivity::class.java)
                true
            }

            "GetRouteRepository" -> {
                val repo = PhotoEraserFunction()
                Router.sendResult(request.callbackId, Response2.success(repo))
                false
            }

            else -> {
                Router.sendResult(request.callbackId, Response2.networkError())
                true
            }
        }
    }
}
