package unnamed

import com.ralbenex.aiartist.AIArtistActivity

class AIPaintingAction : ActionHandler {



    override val name: String
        get() = "AIPainting"

    override fun handle(event: Router): Boolean {
        // Only "DefaultAction" opens the painting screen. Anything else is answered with a network error.
        if (event.action == "DefaultAction") {
            Navigator2.navigate(event, AIArtistActivity::class.java)

        }else{
            Router.sendResult(event.callbackId, Response2.networkError())
        }
        return true
    }
}
