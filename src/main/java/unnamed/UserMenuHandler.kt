package unnamed

import com.ralbenex.account.activity.OpenVipActivity

class UserMenuHandler : ActionHandler {
    override val name: String
        get() = "User"

    override fun handle(router: Router): Boolean {
        when(router.path()){
            "UserVip"->{
                ActivityNavigator.startActivity(router, OpenVipActivity::class.java)
            }
            else->{Router.sendResult(router.requestId(), ResultFactory.networkError())}
        }

        return true
    }
}
