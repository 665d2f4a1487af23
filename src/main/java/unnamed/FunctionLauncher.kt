package unnamed

import com.ralbenex.commont.base.activity.BaseActivity

/**
 * Opens a search router's function: consumes its "new" mark, asks for the permissions the router
 * needs, lets the user pick media where the router works on album items, then starts the target.
 */
object FunctionLauncher {
    fun <T> openFunction(
        activity: BaseActivity<*>,
        router: BaseSearchRouter<T>,
        route: FunctionRoute,
        holder: ItemHolder<*>? = null
    ) {
        val item = router.findMatchingItem(route) ?: return
        route.newFuncTagController?.handleItem(route.tag)
        router.requestPermission(activity, route) { granted ->
            if (!granted) return@requestPermission
            if (router.isPermissionEnabled() && (router.isVideoMode() || router.isAlbumMode())) {
                // A cancelled or empty pick starts nothing.
                router.openPicker(activity, route) { files ->
                    if (files != null) router.launchRoute(activity, item, files, holder)
                }
            } else {
                router.launchRoute(activity, item, null, holder)
            }
        }
    }
}
