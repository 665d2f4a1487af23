package unnamed

import com.ralbenex.aiartist.AIArtistActivity

class AIPaintingAction : ActionHandler {



    override val name: String
        get() = "AIPainting"

    override fun handle(event: Router): Boolean {
        // Only "DefaultAction" opens the painting screen. Anything else is routed by its payload.
        if (event.action == "DefaultAction") {
            Navigator2.instance.open(event, AIArtistActivity::class.java)

        }else{
            Router.instance.route(event.payload, AppConfig.instance.routeOptions())
        }
        return true
    }
}
