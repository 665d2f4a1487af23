/*
 * Adapts background materials to the generic search data factory by supplying each item's
 * collection state, cache state, preview loader, key and visibility. A click collects the item. An
 * item that is neither collected nor filter-enabled must first reach load state 1 after a
 * disk-cache check; otherwise a toast is shown and nothing is collected.
 */
package com.telsatec.oneclickcutout.controller.background

import coil3.ImageLoader
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import unnamed.BackgroundSearchFactory as SearchDataFactory
import unnamed.isFilterEnabled
import unnamed.ToastUtils.showToast

class BackgroundSearchFactory(
    private val controller: BackgroundController,
    context: Context,
    j1: BackgroundBeanMapper,
    scope: CoroutineScope,
    function: (BackgroundMaterial) -> Boolean,
    b: BackgroundCollectionController
) : SearchDataFactory<BackgroundMaterial>(
    context,
    j1,
    scope,
    null,
    function,
    b
) {
    @Composable
    override fun collectCollectionState(t: BackgroundMaterial): State<Boolean> {
        // Runs the item's composable collection hook before its collectionAvailable state is
        // returned.
        t.CollectCollectionState()
        return t.collectionAvailable
    }

    @Composable
    override fun getCacheState(t: BackgroundMaterial): State<Int> {
        return t.loadState
    }

    override fun buildPreview(context: Context, t: BackgroundMaterial): ImageLoader {
        return t.resolver.create(context, t)
    }

    override fun prepareItem(t: BackgroundMaterial): Any {
        return t.primaryKey
    }

    /**
     * Items whose preview flag is false are not shown.
     */
    override fun canShow(t: BackgroundMaterial): Boolean {
        return t.preview
    }

    override suspend fun clickItem(t: BackgroundMaterial) {
        if (!t.hasCollection() && !t.isFilterEnabled()) {
            t.checkDiskCache(controller.context)
            if (t.loadState.intValue != 1) {
                showToast(com.ralbenex.stickers.R.string.bg_search_no_allow_hot_link)
                return
            }
        }
        t.collectIfAvailable()
    }
}
