/*
 * Handles the "User" menu group: the "UserVip" action opens the VIP activity, and any other action
 * gets a network-error response sent to its callback id. Every action is reported as handled.
 */
package unnamed

import com.ralbenex.account.activity.OpenVipActivity

class UserMenuHandler : ActionHandler {
    override val name: String
        get() = "User"

    override fun handle(router: Router): Boolean {
        when(router.action){
            "UserVip"->{
                Navigator2.navigate(router, OpenVipActivity::class.java)
            }
            else->{Router.sendResult(router.callbackId, Response2.networkError())}
        }

        return true
    }
}
