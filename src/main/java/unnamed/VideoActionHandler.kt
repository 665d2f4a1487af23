/*
 * Handles "Video" router events: the default action opens VideoEditActivity, and any other action
 * gets an empty response on its callback id.
 */
package unnamed

import com.telsatec.video.VideoEditActivity

class VideoActionHandler() : ActionHandler {
    override fun handle(event: Router): Boolean {
        when (event.action) {
            "DefaultAction" -> {
                Navigator2.navigate(event, VideoEditActivity::class.java)

            }

            else -> {
                Router.sendResult(event.callbackId, Response2.empty())
            }
        }
        // Reports every event as handled.
        return true
    }


    override val name: String
        get() = "Video"
}
