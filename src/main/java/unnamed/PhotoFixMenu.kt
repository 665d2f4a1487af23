/*
 * Provides the photo fix entry of a search-driven feature menu. Every function type opens the same
 * activity, with the type and the media source put into the launch bundle. The item list from the
 * base class is filtered once and cached. Search documents whose ids carry the tag prefix are
 * mapped to function types and then to routes. Matched documents are also appended to the caller's
 * extra list, and the routes are sorted by item order. A single custom command, a fixed position 4
 * and the mask material source are handled here as special cases.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.newphotofix.ImageFixActivity
import com.telsatec.search.document.SearchDocument

class PhotoFixMenu : BaseSearchRouter<Int>(ImageFixToolProvider()), FeatureProvider {
    override fun isAlbumMode() = false
    override fun isVideoMode() = true
    override fun isPermissionEnabled() = true
    override fun getTitleResId() = R.string.function_photo_fix
    override fun getRouteParams() = this

    override fun putSource(bundle: Bundle, source: MediaSource) {
        bundle.putParcelable("IMAGE_SOURCE", source)
    }

    fun putFunctionType(bundle: Bundle, type: Int) {
        bundle.putInt("FUNCTION_TYPE", type)
    }

    override fun putExtras(bundle: Bundle, item: Int) {
        putFunctionType(bundle, item)
    }

    /**
     * The type is ignored: every function type opens ImageFixActivity.
     */
    override fun getTargetActivity(item: Int): Class<*> = activityClassFor(item)

    fun activityClassFor(type: Int): Class<*> = ImageFixActivity::class.java

    // Function types 0, 5 and 15 are left out of this menu
    private val tagIdsLazy = lazy {
        // Filtering runs once, on the first getItems call, and the result is reused afterwards.
        super.getItems().filter { it != 0 && it != 5 && it != 15 }
    }

    override fun getItems() = tagIdsLazy.value

    companion object TagIdMapper {
        // Maps a search document tag to its function type, -1 if unknown
        fun idForTag(tag: String): Int = when (tag) {
            "PFMCBTIATag_ColorSaturate" -> 10
            "PFMCBTIATag_Smooth" -> 3
            "PFMCBTIATag_Optimize" -> 14
            "PFMCBTIATag_Correction" -> 17
            "PFMCBTIATag_LightSource" -> 8
            "PFMCBTIATag_Adjustment" -> 1
            "PFMCBTIATag_DarkAngle" -> 9
            "PFMCBTIATag_Sticker" -> 15
            "PFMCBTIATag_Liquefacty" -> 2
            "PFMCBTIATag_Background" -> 16
            "PFMCBTIATag_Draw" -> 6
            "PFMCBTIATag_Mask" -> 4
            "PFMCBTIATag_Tone" -> 13
            "PFMCBTIATag_Focus" -> 7
            else -> -1
        }
    }

    override fun isSupportedItem(item: Any) = item is Int && isChecked(item as Int)

    override fun handleItem(item: Any) {
        if (item is Int) onSelect(item as Int)
    }

    private fun idForCommand(command: String): Int? = when (command) {
        "Hot_Adjust_Color" -> 1
        else -> null
    }

    /**
     * For example, "PFMCBTIATag_Mask" maps to 4 and picks the first route whose tag value is 4.
     * Ids without the prefix, unknown tags or tags with no route are dropped. Each matched
     * document is also appended to extraDocuments.
     */
    override fun buildItems(documents: List<SearchDocument>, extraDocuments: MutableList<SearchDocument>): List<FunctionRoute> {
        return documents.mapNotNull { document ->
            val id = document.id
            val route = if (!id.startsWith("PFMCBTIATag")) {
                null
            } else {
                val tagId = TagIdMapper.idForTag(id)
                if (tagId == -1) null else {
                    val match = getRouteGroup().routes.firstOrNull { it.getTagValue() == tagId }
                    if (match != null) extraDocuments.add(document)
                    match
                }
            }
            route
        }.sortedBy { route -> order(route) }
    }

    /**
     * A route with no matching item sorts as 0. An item missing from the filtered list gives -1
     * from indexOf, which places that route ahead of all listed ones.
     */
    private fun order(route: FunctionRoute): Int {
        val item = findMatchingItem(route) ?: return 0
        return getItems().indexOf(item)
    }

    /**
     * Only position 4 has a material source. getItemAt and getItemPosition use the same position
     * for the route with tag value 4.
     */
    override fun getRouteAt(context: Context, position: Int): MaterialItem2<*>? = when (position) {
        4 -> MaskMaterialSearchSource()
        else -> null
    }

    override fun getItemAt(position: Int): FunctionRoute? = when (position) {
        4 -> getRouteGroup().routes.firstOrNull { it.getTagValue() == 4 }
        else -> null
    }

    override fun getItemPosition(route: FunctionRoute): Int = when (route.getTagValue()) {
        4 -> 4
        else -> -1
    }

    /**
     * Only "Hot_Adjust_Color" resolves, to type 1. Returns false for any other command or when no
     * route has tag value 1, and true once the function has been launched.
     */
    override fun handleCustom(activity: BaseActivity<*>, command: String): Boolean {
        val targetId = idForCommand(command) ?: return false
        val route = getRouteGroup().routes.firstOrNull { it.getTagValue() == targetId } ?: return false
        FunctionLauncher.openFunction(activity, this, route)
        return true
    }

    override fun needsCamera() = false
}
