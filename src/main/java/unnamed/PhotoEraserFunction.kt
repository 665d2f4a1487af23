/*
 * Turns cloud search documents into photo-erase function routes and launches them, handling
 * hot-slot tags, selection and bundle extras for the router base. Every route is looked up in
 * getRouteGroup() by its tag value; tagToId and hotFilterIdFor turn string tags into those values.
 * buildItems also appends each accepted document to the caller's searchRaw list. Three when-blocks
 * link positions 1, 3 and 5 to material sources and route tag values.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photoeraser.searchmaterial.FilterMaterialSource
import com.telsatec.search.document.SearchDocument

class PhotoEraserFunction : BaseSearchRouter<Int>(FunctionItemMapper()), FeatureProvider {
    private val excludedIds = listOf(3, 5, 14, 11, 22)
    /**
     * Reads super.getItems() because getItems() is overridden to return this list, so calling it
     * here would recurse; lazy computes it once. Example: base ids [0, 3, 7, 11] become [0, 7].
     */
    private val filteredIds by lazy { super.getItems().filter { it !in excludedIds } }

    companion object {
        // Maps a search tag id to its function id, or -1 when the tag is not supported.
        fun tagToId(tag: String): Int = when (tag) {
            "ESMCBTIATag_RemoveObject" -> 0
            "ESMCBTIATag_Repair" -> 1
            "ESMCBTIATag_CopyClone" -> 2
            "ESMCBTIATag_Looks" -> 20
            "ESMCBTIATag_Blur" -> 7
            "ESMCBTIATag_Effect" -> 10
            "ESMCBTIATag_CloneStamp" -> 8
            "ESMCBTIATag_FaceFilter" -> 11
            "ESMCBTIATag_SceneFilter" -> 12
            "ESMCBTIATag_Mosaic" -> 13
            "ESMCBTIATag_Restore" -> 14
            "ESMCBTIATag_RemoveText" -> 15
            "ESMCBTIATag_Watermark" -> 17
            "ESMCBTIATag_Watermarking" -> 17
            "ESMCBTIATag_ReplaceRemove" -> 18
            "ESMCBTIATag_Sticker" -> 19
            "ESMCBTIATag_LineErasure" -> 21
            "ESMCBTIATag_OneClickPhotoshop" -> 6
            "ESMCBTIATag_Crop" -> 9
            else -> -1
        }
    }

    /**
     * A null result makes handleCustom return false, so the slot is not handled here.
     */
    private fun hotFilterIdFor(slotTag: String): Int? = when (slotTag) {
        "Hot_Filters" -> 20
        "Hot_Eliminate_Stains" -> 0
        "Hot_Repair" -> 18
        "Hot_Crop" -> 9
        "Hot_Replace_Background" -> 6
        else -> null
    }

    /**
     * The when has only an else branch, so every function id opens PhotoEraserActivity.
     */
    fun resolveActivity(function: Int): Class<*> = when (function) {
        else -> PhotoEraserActivity::class.java
    }


    fun putFunctionType(bundle: Bundle, function: Int) {
        bundle.putInt("FUNCTION_TYPE", function)
    }

    override fun getTitleResId(): Int = R.string.function_photo_erase

    override fun isVideoMode(): Boolean = true
    override fun getRouteParams(): FeatureProvider = this
    override fun needsCamera(): Boolean = false
    override fun isPermissionEnabled(): Boolean = true

    override fun getTargetActivity(function: Int): Class<*> = resolveActivity(function)

    override fun buildItems(
        cloudIds: List<SearchDocument>,
        searchRaw: MutableList<SearchDocument>
    ): List<FunctionRoute> {
        val items = ArrayList<FunctionRoute>()
        cloudIds.forEach { doc ->
            val id = doc.id
            // A document is dropped if its id lacks the prefix, maps to -1, or has no route with
            // that tag value.
            if (!id.startsWith("ESMCBTIATag")) return@forEach
            val kind = tagToId(id)
            if (kind == -1) return@forEach
            val cloudEnabled = getRouteGroup().routes.firstOrNull { it.getTagValue() == kind } ?: return@forEach
            // searchRaw gains the document only when a route was found, so it lines up with items
            // in the order they were added, before sorting.
            searchRaw.add(doc)
            items.add(cloudEnabled)
        }
        // Orders routes by the index of their matching item in getItems(); a null match counts as
        // 0, and indexOf gives -1 when absent. Example: indices 2 and no match compare as 2 versus
        // 0, so the unmatched route comes first; sortedWith keeps ties in cloud order.
        return items.sortedWith { a, b ->
            val fa = findMatchingItem(a)
            val fb = findMatchingItem(b)
            val pa = fa?.let { getItems().indexOf(it) } ?: 0
            val pb = fb?.let { getItems().indexOf(it) } ?: 0
            pa.compareTo(pb)
        }
    }

    override fun handleCustom(activity: BaseActivity<*>, activityEnd: String): Boolean {
        val slotTag = activityEnd
        // Example: "Hot_Crop" gives 9, so the route whose tag value is 9 is opened.
        val functionId = hotFilterIdFor(slotTag) ?: return false
        val function = getRouteGroup().routes.firstOrNull { it.getTagValue() == functionId } ?: return false
        FunctionLauncher.openFunction(activity, this, function)
        return true
    }

    override fun putSource(bundle: Bundle, source: MediaSource) {
        bundle.putParcelable("IMAGE_SOURCE", source)
    }

    override fun isSupportedItem(path: Any): Boolean {
        // Paths that are not Int are reported as unsupported.
        val value = path as? Int ?: return false
        return isChecked(value)
    }

    override fun isAlbumMode(): Boolean = false

    override fun handleItem(getItemFields: Any) {
        val function = getItemFields as? Int ?: return
        onSelect(function)
    }

    override fun getItems(): List<Int> = filteredIds

    override fun putExtras(bundle: Bundle, function: Int) {
        putFunctionType(bundle, function)
    }

    /**
     * Positions 1, 3 and 5 must match the branches in getItemAt and getItemPosition.
     */
    override fun getRouteAt(context: Context, function: Int): MaterialItem2<*>? = when (function) {
        1 -> StickerSearchDataSource()
        3 -> FilterMaterialSource()
        5 -> MosaicMaterialProvider()
        else -> null
    }

    override fun getItemAt(function: Int): FunctionRoute? {
        // Position 1 maps to tag value 19 (Sticker), 3 to 20 (Looks) and 5 to 13 (Mosaic), as
        // tagToId assigns them.
        val tagValue = when (function) {
            1 -> 19
            3 -> 20
            5 -> 13
            else -> return null
        }
        return getRouteGroup().routes.firstOrNull { it.getTagValue() == tagValue }
    }

    override fun getItemPosition(function: FunctionRoute): Int {
        // Reverses getItemAt; any other tag value gives -1.
        return when (function.getTagValue()) {
            19 -> 1
            20 -> 3
            13 -> 5
            else -> -1
        }
    }
}
