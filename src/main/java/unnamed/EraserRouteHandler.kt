package unnamed

import com.ralbenex.photoeraser.PhotoEraserActivity

class EraserRouteHandler : ActionHandler {
    override val name: String
        get() = "Eraser"

    /**
     * Returns true for navigation and unknown actions; GetRouteRepository answers through its
     * callback and returns false.
     */
    override fun handleRoute(request: Router): Boolean {
        val action = request.getAction()
        return when (action) {
            "DefaultAction" -> {
                Navigator2.navigate(request, PhotoEraserActivity::class.java)
                true
            }

            "GetRouteRepository" -> {
                val repo = PhotoEraserFunction()
                Router.sendResponse(request.getCallbackId(), Response2.success(repo))
                false
            }

            else -> {
                // Unknown actions still receive a response, as networkError.
                Router.sendResponse(request.getCallbackId(), Response2.networkError())
                true
            }
        }
    }
}
