package unnamed

import com.ralbenex.commont.base.activity.BaseActivity

/**
 * Opens a search router's function: consumes its "new" mark, asks for the permissions the router
 * needs, lets the user pick media where the router works on album items, then starts the target.
 */
object FunctionLauncher {
    /**
     * A route without a payload opens through the router's own [BaseSearchRouter.applyItem], so a
     * router that sets its picker up per function, or gates it, does so here too.
     */
    fun <T> openFunction(
        activity: BaseActivity<*>,
        router: BaseSearchRouter<T>,
        route: FunctionRoute,
        holder: ItemHolder<*>? = null
    ) {
        if (holder == null) {
            router.applyItem(activity, route) {}
        } else {
            launch(activity, router, route, holder) {}
        }
    }

    /**
     * [onResult] gets true once the target is started, false when permission is refused or no
     * media is picked; a route the router does not hold reports nothing.
     */
    fun <T> launch(
        activity: BaseActivity<*>,
        router: BaseSearchRouter<T>,
        route: FunctionRoute,
        holder: ItemHolder<*>?,
        onResult: (Boolean) -> Unit
    ) {
        val item = router.findMatchingItem(route) ?: return
        route.newFuncTagController?.handleItem(route.tag)
        router.requestPermission(activity, route) { granted ->
            if (!granted) {
                onResult(false)
                return@requestPermission
            }
            if (router.isPermissionEnabled() && (router.isVideoMode() || router.isAlbumMode())) {
                // A cancelled or empty pick starts nothing.
                router.openPicker(activity, route) { files ->
                    if (files != null) router.launchRoute(activity, item, files, holder)
                    onResult(files != null)
                }
            } else {
                router.launchRoute(activity, item, null, holder)
                onResult(true)
            }
        }
    }
}
