/*
 * Connects search results and custom tag strings to the routes of a BeautifyRouteGroup, and every
 * item opens BodyBeautifyActivity. Search documents whose id starts with "BFMCBTIATag_" go through
 * TagIdMapper to a numeric tag. They are matched against the group's routes, recorded in
 * matchedDocuments and ordered by getItems(). Positions 2 and 6 map both ways to route tags 3 and
 * 13, and getRouteAt supplies a material source for those two positions. Launch extras carry the
 * item under "FUNCTION_TYPE" and the media under "IMAGE_SOURCE".
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.ralbenex.bodybeautify.BodyBeautifyActivity
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.source.MediaSource
import com.telsatec.search.document.SearchDocument

class BeautifyFunctionProvider : BaseSearchRouter<Int>(BeautifyRouteGroup()), FeatureProvider {

    override fun getTitleResId(): Int = R.string.function_portrait_beauty

    override fun isVideoMode(): Boolean = true
    override fun isPermissionEnabled(): Boolean = true
    override fun isAlbumMode(): Boolean = false
    override fun needsCamera(): Boolean = false

    // 父類列表中排除 11
    private val tagList: List<Int> by lazy {
        // Must call super: calling getItems() here would reach the override below and recurse into
        // this lazy value, which is computed once and then cached.
        super.getItems().filter { it != 11 }
    }

    override fun getItems(): List<Int> = tagList

    override fun getRouteAt(context: Context, position: Int): MaterialItem2<*>? =
        when (position) {
            2 -> MuscleMaterialSearchSource()
            6 -> HairStylePagingProvider()
            else -> null
        }

    override fun getRouteParams(): FeatureProvider = this

    /**
     * Inverse of getItemAt: tag 3 gives position 2 and tag 13 gives position 6, and any other tag
     * gives -1.
     */
    override fun getItemPosition(route: FunctionRoute): Int = when (route.getTagValue()) {
        3 -> 2
        13 -> 6
        else -> -1
    }

    /**
     * getActivityClass ignores its argument, so every item resolves to the same activity.
     */
    override fun getTargetActivity(item: Int): Class<*> =
        getActivityClass(item)

    override fun putExtras(bundle: Bundle, item: Int) {
        putFunctionType(bundle, item)
    }

    /**
     * Only Int items reach isChecked; anything else is rejected.
     */
    override fun isSupportedItem(item: Any): Boolean = when (item) {
        is Int -> isChecked(item)
        else -> false
    }

    override fun handleItem(item: Any) {
        when (item) {
            is Int -> onSelect(item)
        }
    }

    /**
     * For example, "Hot_Facial_Beauty" becomes 2 and the route tagged 2 is opened. An unknown
     * string, or no route with that tag, returns false.
     */
    override fun handleCustom(parent: BaseActivity<*>, item: String): Boolean {
        val tagId = tagStringToId(item)
        if (tagId != null) {
            val route = getRouteGroup().routes.find { it.getTagValue() == tagId }
            if (route != null) {
                FunctionLauncher.openFunction(parent, this, route)
                return true
            }
        }
        return false
    }

    /**
     * Position is turned into a route tag first; null comes back when the position is unmapped or
     * no route carries the tag.
     */
    override fun getItemAt(position: Int): FunctionRoute? = when (position) {
        2 -> 3
        6 -> 13
        else -> null
    }?.let { tag ->
        getRouteGroup().routes.firstOrNull { it.getTagValue() == tag }
    }

    override fun putSource(bundle: Bundle, source: MediaSource) {
        bundle.putParcelable("IMAGE_SOURCE", source)
    }

    fun getActivityClass(functionItem: Int): Class<*> {
        return BodyBeautifyActivity::class.java
    }

    override fun buildItems(
        rawResult: List<SearchDocument>,
        matchedDocuments: MutableList<SearchDocument>
    ): List<FunctionRoute> {

        val result = mutableListOf<FunctionRoute>()

        rawResult.forEach { search ->

            val tag = search.id

            // Ids without the prefix are skipped. Prefixed ids unknown to TagIdMapper give -1 and
            // are skipped too.
            if (tag.startsWith("BFMCBTIATag_")) {
                val position = TagIdMapper.getTagIndex(tag)
                if (position != -1) {
                    // The document is added only when a route is found, so matchedDocuments and
                    // result grow together in the same order.
                    getRouteGroup().routes
                        .find { it.getTagValue() == position }
                        ?.let { item ->
                            matchedDocuments.add(search)
                            result.add(item)
                        }
                }
            }
        }

        // 依 getItems() 中的順序排列，無對應項時視為 0
        return result
            .sortedWith(compareBy {
                // indexOf gives -1 for items not in getItems(), such as the excluded 11, so those
                // sort first. sortedWith is stable, so ties keep search order.
                findMatchingItem(it)?.let { item -> getItems().indexOf(item) } ?: 0
            })
    }


    fun putFunctionType(bundle: Bundle, functionType: Int) {
        bundle.putInt("FUNCTION_TYPE", functionType)
    }

    /**
     * Exact, case-sensitive match on two strings only; anything else is null.
     */
    fun tagStringToId(tagString: String): Int? {
        return when (tagString) {
            "Hot_Body_Refinement" -> 1
            "Hot_Facial_Beauty" -> 2
            else -> null
        }
    }



    companion object TagIdMapper {
        /**
         * Unknown ids return -1, which buildItems checks before looking up a route.
         */
        fun getTagIndex(tagId: String): Int {
            return when (tagId) {
                "BFMCBTIATag_OneKeyBeauty" -> 5
                "BFMCBTIATag_BeautySkin" -> 0
                "BFMCBTIATag_FaceBeauty" -> 2
                "BFMCBTIATag_FaceAdjustment" -> 16
                "BFMCBTIATag_SkinTone" -> 15
                "BFMCBTIATag_Whiten" -> 9
                "BFMCBTIATag_Filter" -> 8
                "BFMCBTIATag_LegLength" -> 10
                "BFMCBTIATag_HairAdjust" -> 13
                "BFMCBTIATag_PushFace" -> 1
                "BFMCBTIATag_Breasts" -> 4
                "BFMCBTIATag_RemoveWrinkle" -> 6
                "BFMCBTIATag_RemoveSpot" -> 7
                "BFMCBTIATag_Muscle" -> 3
                "BFMCBTIATag_ThinBody" -> 12
                "BFMCBTIATag_Reshape" -> 17
                "BFMCBTIATag_Makeup" -> 14
                else -> -1
            }
        }
    }
}
