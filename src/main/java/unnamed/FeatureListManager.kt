/*
 * Configures a feature picker over integer tags 0 to 9, each tied to a target activity, a bundle
 * key, picker flags, a tool id and optional extras through parallel when tables. Search documents
 * become routes in buildItems, and a chosen route passes through applyItem, which gates some tags
 * behind an unlock or VIP check before handing off to the base implementation. The remaining
 * overrides answer per-tag questions from those tables, converting tags to tool ids with
 * mapTagToToolId, where -1 means unknown. Both tag lists are lazy, so each is computed once per
 * instance.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.strategy.puzzle.PuzzleGalleryParameter
import com.ralbenex.beautycamera.BeautyCameraCameraActivity
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.photorecover.DefinitionActivity
import com.ralbenex.photorecover.PhotoRecoverActivity
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.adapter.FunctionAdapter
import com.ralbenex.telsatec.morefeatures.MoreFeaturesAdapter
import com.ralbenex.puzzle.PuzzleActivity
import com.telsatec.aiextension.AiExtensionActivity
import com.telsatec.aihair.AiHairActivity
import com.telsatec.facemosaic.FaceMosaicActivity
import com.telsatec.search.document.SearchDocument
import com.telsatec.video.VideoEditActivity
import com.ralbenex.aiartist.AIArtistActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeatureListManager : AbstractMediaSelector(), FeatureProvider {
    /**
     * Computed on first use only, so a later change in network state or in the face mosaic setting
     * does not alter what getItems returns.
     */
    private val filteredFeatureTags = lazy { loadFilteredFeatureTags() }
    /**
     * Tags whose launch in applyItem is gated by VIP status or the unlock dialog.
     */
    private val allFeatureTags = lazy { loadAllFeatureTags() }
    override fun getTitleResId(): Int = R.string.label_featured_functions

    override fun withFlow(
        base: MediaPickerContract,
        activity: BaseActivity<*>,
        selection: FunctionRoute
    ): MediaPickerContract {
        // Only the tag 3 route changes the picker contract, switching it to strategy type 1; every
        // other tag returns base unchanged.
        return when (selection.tag) {
            3 -> base.withStrategyType(1)
            else -> base
        }
    }

    override fun withFlowAlt(
        base: SingleMediaResultContract,
        activity: BaseActivity<*>,
        selection: FunctionRoute
    ): SingleMediaResultContract {
        // Only tag 0 gets strategy type 2 on the single-result contract; every other tag returns
        // base unchanged.
        return when (selection.tag) {
            0 -> base.withStrategyType(2)
            else -> base
        }
    }

    override fun applyItem(
        activity: BaseActivity<*>,
        selection: FunctionRoute,
        onResult: (Boolean) -> Unit
    ) {
        // A route whose tag is not an Int is dropped here without calling onResult.
        val tag = selection.tag as? Int ?: return
        when (tag) {
            // Tag 7 skips the VIP gate and goes through UnlockHelper instead; if checkUnlockWithIds
            // returns true, nothing is launched and onResult is not called.
            7 -> {
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    InAppPurchaseTracker.setSourceCode(3)
                    if (UnlockHelper.checkUnlockWithIds(7, intArrayOf(1), activity)) {
                        return@launch
                    }
                    launchFeature(activity, selection, onResult)
                }
            }
            else -> {
                // Tags in getVisibleFeatureTags (0, 5, 6, 2, 1, 9) are gated: a VIP launches at
                // once, anyone else launches only if awaitUnlockDialog resumes with true, and
                // otherwise onResult is never called. Tags outside that list, such as 3, 4 or 8,
                // go straight to the base implementation.
                if (getVisibleFeatureTags().contains(tag)) {
                    val vipManager = VipManager.getInstance()
                    if (!vipManager.isVip()) {
                        activity.lifecycleScope.launch {
                            if (UnlockHelper.getInstance().awaitUnlockDialog(activity)) {
                                launchFeature(activity, selection, onResult)
                            }
                        }
                    } else {
                        launchFeature(activity, selection, onResult)
                    }
                } else {
                    super.applyItem(activity, selection, onResult)
                }
            }
        }
    }


    override fun putSources(
        bundle: Bundle,
        tag: Int,
        files: List<MediaFile>
    ) {
        putMediaExtras(bundle, tag, files)
    }

    override fun putExtras(bundle: Bundle, tag: Int) {
        putTagExtras(bundle, tag)
    }

    override fun buildItems(documents: List<SearchDocument>, activeDocuments: MutableList<SearchDocument>): List<FunctionRoute> {
        // Each id starting with MainFeature becomes a tag through mapTag, and the route with that
        // tag in getRouteGroup() is kept, with its document appended to activeDocuments. Ids that
        // give -1 or a tag with no route are dropped and not recorded. Routes are then ordered by
        // the index in getItems() of findMatchingItem's result; a null match counts as 0, and
        // sortedBy is stable, so ties keep document order.
        return documents
            .asSequence()
            .filter { it.id.startsWith("MainFeature") }
            .mapNotNull { document ->
                val featureTag = mapTag(document.id)
                if (featureTag == -1) {
                    return@mapNotNull null
                }
                val featureItem = getRouteGroup().routes
                    .firstOrNull { it.tag == featureTag }
                if (featureItem != null) {
                    activeDocuments.add(document)
                }
                featureItem
            }.toList()
            .sortedBy { findMatchingItem(it)?.let(getItems()::indexOf) ?: 0 }
    }

    override fun onSelect(extra: Int) {
        applyTag(extra)
    }

    /**
     * Reads the tool's new-flag state from AiConfig.SettingsStore; no checked state is held in
     * this class.
     */
    override fun isChecked(extra: Int): Boolean {
        return isTagPurchased(extra)
    }

    /**
     * Selectable when the tool is expanded in FunctionAdapter or enabled in MoreFeaturesAdapter.
     */
    override fun isSelectable(extra: Int): Boolean {
        return isTagSupported(extra)
    }

    override fun getRouteParams(): FeatureProvider = this

    override fun getTargetActivity(tag: Int): Class<*> {
        // An unknown tag is logged in getActivityClass, and requireNotNull then throws
        // IllegalArgumentException.
        return requireNotNull(getActivityClass(tag))
    }

    override fun makeBundleKey(tag: Int): String? {
        // Tags 4, 6 and 9 have no result key; an unknown tag is logged and also gives null.
        return when (tag) {
            0 -> "KEY_RESULT_SINGLE"
            1, 2 -> "extra_image_uri"
            3 -> "puzzleParameter"
            4 -> null
            5 -> "KEY_RESULT_SINGLE"
            6 -> null
            7 -> "image"
            8 -> "VIDEO_SOURCE"
            9 -> null
            else -> {
                Logger3.log("tag ", tag, " is not supported")
                null
            }
        }
    }

    override fun makeInsideHeadFragment(tag: Int): Boolean {
        // False only for tags 4, 6, 8 and 9; tag 8 differs from makeNeedsTemplate, which still
        // returns true for it.
        return tag != 4 && tag != 6 && tag != 8 && tag != 9
    }

    override fun makeNeedsTemplate(tag: Int): Boolean {
        return tag != 4 && tag != 6 && tag != 9
    }

    override fun makeMultiSelect(tag: Int): Boolean {
        // Each of these three flags is true for exactly one tag: multi-select for 8, auto change
        // for 4 and video mode for 3.
        return tag == 8
    }

    override fun makeAutoChange(tag: Int): Boolean {
        return tag == 4
    }

    override fun makeNeedsVideoMode(tag: Int): Boolean {
        return tag == 3
    }

    override fun isSupportedItem(extra: Any): Boolean {
        // Same check as isChecked, but false for any non-Int extra.
        return extra is Int && isTagPurchased(extra)
    }

    override fun handleItem(extra: Any) {
        // Non-Int extras are ignored.
        if (extra is Int) {
            applyTag(extra)
        }
    }



    private fun loadFilteredFeatureTags(): List<Int> {
        // super.getItems() is read here because the override below returns this same lazy list, so
        // calling it would re-enter this initializer.
        var features = super.getItems()
        if (!AppFeatures.isNetworkAvailable()) {
            // Without network, tags 0, 5, 6 and 9 are removed; if the base list were 0 to 9, it
            // would become 1, 2, 3, 4, 7, 8.
            val offlineTags = listOf(0, 5, 6, 9)
            features = features.filterNot { tag -> tag in offlineTags }
        }
        // Tag 9 is also removed when face mosaic is not allowed, whatever the network state.
        if (!AppFeatures.isFaceMosaicAllowed()) {
            features = features.filterNot { tag -> tag == 9 }
        }
        return features
    }

    private fun loadAllFeatureTags(): List<Int> {
        // Only membership is used, in applyItem; the order has no effect.
        return listOf(0, 5, 6, 2, 1, 9)
    }

    private fun getVisibleFeatureTags(): List<Int> {
        return allFeatureTags.value
    }

    override fun getItems(): List<Int> {
        return filteredFeatureTags.value
    }

    private fun launchFeature(
        activity: BaseActivity<*>,
        selection: FunctionRoute,
        onResult: (Boolean) -> Unit
    ) {
        // Shared end point of every launching path in applyItem, delegating to the base
        // implementation.
        super.applyItem(activity, selection, onResult)
    }

    private fun getActivityClass(tag: Int): Class<*>? {
        // Tags 1 and 2 share DefinitionActivity; putTagExtras tells them apart.
        return when (tag) {
            0 -> AiExtensionActivity::class.java
            1, 2 -> DefinitionActivity::class.java
            3 -> PuzzleActivity::class.java
            4 -> BeautyCameraCameraActivity::class.java
            5 -> AiHairActivity::class.java
            6 -> AIArtistActivity::class.java
            7 -> PhotoRecoverActivity::class.java
            8 -> VideoEditActivity::class.java
            9 -> FaceMosaicActivity::class.java
            else -> {
                Logger3.log("tag ", tag, " is not supported")
                return null
            }
        }
    }

    private fun putTagExtras(bundle: Bundle, tag: Int) {
        when (tag) {
            7 -> bundle.putBoolean("PhotoRecoverActivityTag", true)
            // extra_definition_mode is 1 for tag 1 and 0 for tag 2.
            1 -> bundle.putInt("extra_definition_mode", 1)
            2 -> bundle.putInt("extra_definition_mode", 0)
            9 -> bundle.putBoolean("from_search", true)
        }
    }

    private fun putMediaExtras(
        bundle: Bundle,
        tag: Int,
        files: List<MediaFile>
    ) {
        // Nothing is written when getBundleKey() gives null.
        val bundleKey = getBundleKey() ?: return
        // Tag 3 gets all files wrapped in one PuzzleGalleryParameter under the key; for every
        // other tag, each file is converted by toSource and the list is stored by putSourceList.
        if (tag == 3) {
            bundle.putParcelable(bundleKey, PuzzleGalleryParameter(files, true))
            return
        }
        putSourceList(bundle, files.map { toSource(it) })
    }

    private fun applyTag(tag: Int) {
        // A tool id of -1 leaves the flag store untouched.
        val toolId = mapTagToToolId(tag)
        if (toolId != -1) {
            AiConfig.SettingsStore.markNewFlagShown(toolId)
        }
    }

    private fun isTagSupported(tag: Int): Boolean {
        val toolId = mapTagToToolId(tag)
        if (toolId == -1) {
            return false
        }
        return FunctionAdapter.isExpanded(toolId) || MoreFeaturesAdapter.isEnabledTag(toolId)
    }

    private fun isTagPurchased(tag: Int): Boolean {
        val toolId = mapTagToToolId(tag)
        if (toolId == -1) {
            return false
        }
        return AiConfig.SettingsStore.isNewFlagEnabled(toolId)
    }

    private fun mapTagToToolId(tag: Int): Int {
        // Maps a tag to a tool id, e.g. 9 gives 15 and 0 gives 13; anything outside 0 to 9 gives
        // -1, which applyTag, isTagSupported and isTagPurchased treat as unknown.
        return when (tag) {
            0 -> 13
            1 -> 2
            2 -> 14
            3 -> 12
            4 -> 3
            5 -> 11
            6 -> 5
            7 -> 1
            8 -> 4
            9 -> 15
            else -> -1
        }
    }

    companion object {
        // Maps a search document id to a feature tag, or -1 when unknown
        private fun mapTag(id: String): Int {
            // Any unmatched id, including other MainFeature ids, gives -1, which buildItems drops;
            // Collage and Puzzle both yield 3.
            return when (id) {
                "MainFeatureBeautyCamera" -> 4
                "MainFeatureColorization" -> 7
                "MainFeatureAIExpand" -> 0
                "MainFeatureAIFaceMosaic" -> 9
                "MainFeatureCollage" -> 3
                "MainFeatureAIArt" -> 6
                "MainFeatureAIHair" -> 5
                "MainFeatureVideoEraser" -> 8
                "MainFeatureClarityRestoration" -> 1
                "MainFeaturePuzzle" -> 3
                "MainFeatureSuperResolution" -> 2
                else -> -1
            }
        }
    }
}
