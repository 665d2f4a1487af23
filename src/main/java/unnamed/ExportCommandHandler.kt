/*
 * Routes a router action: the two export actions reply through Router.sendResult with a fragment
 * built from a parcelable list parameter, the save action navigates to SaveActivity, and any other
 * action gets a network-error result. The handler reports its name as "Save".
 */
package unnamed

import android.os.Parcelable
import com.ralbenex.exporter.SaveActivity
import com.ralbenex.exporter.fragment.image.ExportImageFragment
import com.ralbenex.exporter.fragment.video.ExportVideoFragment

class ExportCommandHandler : ActionHandler {
    override fun handle(router: Router): Boolean {
        when (router.action) {
            "ExportImages", "ExportVideos" -> {
                // The safe cast gives null both when the parameter is absent and when it is not an
                // ArrayList, so either case takes the message branch below.
                val arrayList = router.params.get("ParcelableArrayListParameter") as? ArrayList<Parcelable>

                if (arrayList == null) {
                    Router.sendResult(
                        router.callbackId, Response2.ofMessage("参数为空")
                    )
                } else {
                    Router.sendResult(
                        router.callbackId, Response2.success(
                            if (router.action == "ExportVideos") {
                                ExportVideoFragment.createFromList(arrayList)
                            } else {
                                ExportImageFragment.newInstance(arrayList)
                            }
                        )
                    )
                }

                // Export actions return false after replying, while the save action and unmatched
                // actions return true.
                return false
            }
            "SaveAction" -> {
                Navigator2.navigate(router, SaveActivity::class.java)

                return true
            }
        }

        Router.sendResult(
            router.callbackId, Response2.networkError()
        )

        return true
    }

    override val name: String
        get() = "Save"
}
