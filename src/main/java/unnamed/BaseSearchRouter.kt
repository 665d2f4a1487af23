/*
 * Wraps a FunctionMenuSource so its items can be shown as search routes and opened. getRouteGroup
 * turns the items into FunctionRoute entries, findMatchingItem maps a chosen route back to its
 * item, and launchRoute builds the Intent for the item's target activity. Before launching, the
 * subclass mode flags drive requestPermission and openPicker, and the picked MediaFile list
 * becomes MediaSource extras through putSingleSource or putSources. Menu queries are forwarded to
 * the wrapped source, and the route group is built once and kept for the router's lifetime.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.commont.source.VideoSource
import com.telsatec.search.SearchActivity
import com.telsatec.search.document.SearchDocument
import com.telsatec.search.function.FunctionRouteGroup

abstract class BaseSearchRouter<T>(
    private val source: FunctionMenuSource<T>
) : FunctionMenuSource<T> by source {

    // Its accessors take other JVM names: AbstractMediaSelector has its own setMultiSelect.
    @get:JvmName("getMultiSelectFlag")
    @set:JvmName("setMultiSelectFlag")
    var multiSelect: Boolean = false

    /**
     * Read by getRouteParams while the route group is built, so a value set after the first
     * getRouteGroup call does not reach the cached routes.
     */
    var featureProvider: FeatureProvider? = null

    // The route group is built once, on first access.
    private val routeGroupLazy: Lazy<FunctionRouteGroup> = lazy { buildRouteGroup(this) }

    // Builds the route group from the items of the menu source
    private fun buildRouteGroup(router: BaseSearchRouter<T>): FunctionRouteGroup {
        val title = router.getTitleResId()
        val items = router.getItems()
        // For each item prepare FunctionRoute, but only if all resource ids are present
        val routes = items.mapNotNull { item ->
            val titleRes = router.getTitleRes(item) ?: return@mapNotNull null
            val iconRes = router.getIconRes(item) ?: return@mapNotNull null
            val selectable = router.isSelectable(item)
            val routeTitle = router.getRouteTitle(item)
            // The item itself is stored as the route's tag, which findMatchingItem later compares
            // by equals. Dropped items leave the group shorter than getItems.
            FunctionRoute(
                titleRes,
                iconRes,
                item as Any,
                selectable,
                router.getRouteParams(),
                routeTitle
            )
        }
        return FunctionRouteGroup(title, routes)
    }

    @StringRes
    abstract fun getTitleResId(): Int

    abstract fun needsCamera(): Boolean
    abstract fun isVideoMode(): Boolean
    abstract fun isPermissionEnabled(): Boolean
    abstract fun isAlbumMode(): Boolean
    open fun isMultiSelect(): Boolean = multiSelect
    abstract fun getTargetActivity(item: T): Class<*>
    /**
     * True when any of video, album or camera access is used; requestPermission skips the request
     * entirely when this is false.
     */
    fun needsPermission(): Boolean = isVideoMode() || isAlbumMode() || needsCamera()
    open fun getRouteParams(): FeatureProvider? = featureProvider
    abstract fun putExtras(bundle: Bundle, item: T)

    /**
     * Linear scan comparing each item to the route tag with equals; returns the first equal item,
     * or null when no listed item matches.
     */
    fun findMatchingItem(route: FunctionRoute): T? {
        val items = getItems()
        for (i in 0 until items.size) {
            val item = items[i]
            if (item == route.tag) {
                return item
            }
        }
        return null
    }

    abstract fun buildItems(documents: List<SearchDocument>, otherDocuments: MutableList<SearchDocument>): List<FunctionRoute>

    /**
     * Both put methods convert files with toSource and pass the result to putSource or
     * putSourceList, which do nothing unless a subclass overrides them.
     */
    open fun putSingleSource(bundle: Bundle, item: T, source: MediaFile) {
        putSource(bundle, toSource(source))
    }

    open fun putSources(bundle: Bundle, item: T, sources: List<MediaFile>) {
        putSourceList(bundle, sources.map { toSource(it) })
    }

    open fun putSource(bundle: Bundle, source: MediaSource) {}
    open fun putSourceList(bundle: Bundle, sources: List<MediaSource>) {}

    /**
     * The default null makes openItemAt and routeWithPayload return false without opening
     * anything.
     */
    open fun getItemAt(index: Int): FunctionRoute? = null
    open fun getItemPosition(item: FunctionRoute): Int = -1

    open fun handleCustom(activity: BaseActivity<*>, query: String): Boolean = false

    /**
     * Opens [item] as [FunctionLauncher] does; [onResult] gets whether the target was started.
     */
    open fun applyItem(activity: BaseActivity<*>, item: FunctionRoute, onResult: (Boolean) -> Unit) {
        FunctionLauncher.launch(activity, this, item, null, onResult)
    }

    open fun <P : Any> routeWithPayload(
        activity: BaseActivity<*>,
        material: MaterialItem2<P>,
        value: P
    ): Boolean {
        // The material's type serves as the index for getItemAt; when no route exists there, false
        // is returned and nothing is opened.
        val route = getItemAt(material.type) ?: return false
        val holder = ItemHolder(material, value)
        FunctionLauncher.openFunction(activity, this, route, holder)
        return true
    }

    open fun openPicker(
        activity: BaseActivity<*>,
        item: FunctionRoute,
        onResult: (List<MediaFile>?) -> Unit
    ) {
        // Without permission, or when neither video nor album mode is on, the callback gets null
        // at once and no picker opens.
        if (!isPermissionEnabled() || !(isVideoMode() || isAlbumMode())) {
            onResult(null)
            return
        }
        // Choose the picker from the mode flags
        val baseBuilder = when {
            isVideoMode() && isAlbumMode() -> MediaPicker.allMedia(activity)
            isVideoMode() -> MediaPicker.imageOnly(activity)
            else -> MediaPicker.videoOnly(activity)
        }
        // Either branch reports a non-empty list or null: an empty multi-selection, a null single
        // result and a cancel all end in null, and a single file is wrapped in a one-element list.
        if (isMultiSelect()) {
            withFlow(baseBuilder.multiple(), activity, item)
                .withResultListener { invokeIfNotEmpty(onResult, it.orEmpty()) }
                .withCancelListener { invokeNull(onResult) }
                .launch()
        } else {
            withFlowAlt(baseBuilder.single(), activity, item)
                .withResultListener { if (it != null) invokeWithSingle(onResult, it) else invokeEmpty(onResult) }
                .withCancelListener { invokeEmpty(onResult) }
                .launch()
        }
    }

    open fun requestPermission(
        activity: BaseActivity<*>,
        item: FunctionRoute,
        onResult: (Boolean) -> Unit
    ) {
        // No request is made when no mode needs one, and the callback reports true synchronously.
        if (!needsPermission()) {
            onResult(true)
            return
        }
        // Camera is the only permission passed by name; the video and album needs are passed as
        // flags.
        val permissions = if (needsCamera()) arrayOf(Manifest.permission.CAMERA) else emptyArray<String>()
        PermissionRequester2.request(
            activity,
            isVideoMode(),
            isAlbumMode(),
            false,
            onResult,
            *permissions
        )
    }

    fun <M : Any> launchRoute(
        activity: Activity,
        item: T,
        sources: List<MediaFile>? = null,
        hold: ItemHolder<M>? = null
    ) {
        val intent = Intent(activity, getTargetActivity(item))
        val bundle = Bundle()
        putExtras(bundle, item)
        // Every launched bundle carries ROUTE set to true, alongside the subclass extras.
        bundle.putBoolean(ROUTE, true)
        // In multi-select mode every file is passed; otherwise only the first one is passed, and
        // an empty or null list adds no source extras.
        if (isMultiSelect()) {
            sources?.let { putSources(bundle, item, it) }
        } else {
            sources?.firstOrNull()?.let { putSingleSource(bundle, item, it) }
        }
        if (hold != null) {
            hold.item.saveToBundle(bundle, hold.value)
        }
        intent.putExtras(bundle)
        // A SearchActivity launches through its registered result launcher so the result comes
        // back to it; any other activity uses plain startActivity.
        if (activity is SearchActivity) {
            activity.activityResultLauncher.launch(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    fun toSource(file: MediaFile): MediaSource {
        // Any media type other than VIDEO is treated as an image.
        return if (file.mediaType == MediaType2.VIDEO) {
            VideoSource.create(file.source)
        } else {
            ImageSource.wrap(file.source)
        }
    }

    fun openItemAt(
        activity: BaseActivity<*>,
        index: Int
    ): Boolean {
        val route = getItemAt(index) ?: return false
        FunctionLauncher.openFunction(activity, this, route)
        return true
    }

    open fun getRouteAt(
        context: Context,
        index: Int
    ): MaterialItem2<*>? = null

    open fun withFlow(
        base: MediaPickerContract,
        activity: BaseActivity<*>,
        item: FunctionRoute
    ): MediaPickerContract = base

    open fun withFlowAlt(
        base: SingleMediaResultContract,
        activity: BaseActivity<*>,
        item: FunctionRoute
    ): SingleMediaResultContract = base

    private fun invokeWithSingle(
        onResult: (List<MediaFile>?) -> Unit,
        arg: MediaFile
    ) = onResult(listOf(arg))

    private fun invokeNull(
        onResult: (List<MediaFile>?) -> Unit
    ) = onResult(null)

    /**
     * Gives null just like invokeNull, so the callback cannot tell a cancel from an empty single
     * result.
     */
    private fun invokeEmpty(
        onResult: (List<MediaFile>?) -> Unit
    ) = onResult(null)

    private fun invokeIfNotEmpty(
        onResult: (List<MediaFile>?) -> Unit,
        args: List<MediaFile>
    ) = if (args.isNotEmpty()) onResult(args) else onResult(null)

    /**
     * The first call builds the group through buildRouteGroup; later calls return that same
     * instance even if getItems changes.
     */
    fun getRouteGroup(): FunctionRouteGroup = routeGroupLazy.value

    override fun getItems(): List<T> = source.getItems()

    override fun getRouteTitle(item: T): String = source.getRouteTitle(item)

    @DrawableRes
    override fun getIconRes(item: T): Int? = source.getIconRes(item)

    @StringRes
    override fun getTitleRes(item: T): Int? = source.getTitleRes(item)

    override fun onSelect(item: T) = source.onSelect(item)

    override fun isSelectable(item: T): Boolean = source.isSelectable(item)

    override fun isChecked(item: T): Boolean = source.isChecked(item)

    companion object {
        const val ROUTE = "search_route"
    }
}
