/*
 * Renders one cell of a lazy list of erase effects, choosing a layout by the runtime type of the
 * BadgeItem at the given index. An AiEffectController, bare or wrapped in a SelectedEffectItem,
 * goes to renderAiItem with a remembered selection checker and click handler. Any other item is
 * drawn inline as a fixed-height column: a clickable row of one or two 30dp thumbnails, then a
 * one-line title. Every branch reads the current selection from the shared EffectStateManager
 * during composition, and clicks go to action objects built from the manager, context, index and
 * onSelect callback.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil3.compose.AsyncImage
import unnamed.AiEffectController
import unnamed.AutoSizeText
import unnamed.BadgeItem
import unnamed.EffectStateManager
import unnamed.SelectedEffectItem
import unnamed.SizeConstraint

/**
 * One instance serves every index. items is read by position only, so the index given to
 * RenderItem must lie within its bounds or the List lookup throws.
 */
class EraseEffectItemsIndexedContent(
    private val items: List<BadgeItem>,
    private val manager: EffectStateManager,
    private val context: Context,
    private val onSelect: (BadgeItem, Int) -> Unit,
) {
    /**
     * Builds the cell for items[index]. The scope parameter's type means it is called from inside
     * a lazy list item block.
     */
    @Composable
    fun RenderItem(scope: LazyItemScope, index: Int) {
        // The when branches are tested top to bottom, so a bare AiEffectController is handled
        // before the SelectedEffectItem case is considered.
        when (val item = items[index]) {
            is AiEffectController -> {
                // Read on every composition rather than remembered, so the index passed on is
                // always the manager's current one.
                val selectedIndex = manager.getSelectedIndex()
                // Keyed only on manager, so the same checker object survives recompositions until
                // a different manager is passed in.
                val isSelected = remember(manager) { SelectionStateCheck(manager) }
                // Rebuilt whenever any of the five keys changes; a caller that passes a fresh
                // onSelect lambda on each composition causes a new handler each time.
                val clickState = remember(manager, item, context, index, onSelect) {
                    ItemClickHandler(manager, item, context, index, onSelect)
                }
                // The null first argument tells renderAiItem that there is no wrapping
                // SelectedEffectItem; the wrapped case below passes the wrapper itself.
                renderAiItem(null, selectedIndex, item, isSelected, clickState)
            }

            is SelectedEffectItem ->
                when (val inner = item.inner) {
                    is AiEffectController -> {
                        // Same flow as the bare case, but with different checker and action
                        // classes, and the wrapper, not the inner controller, is handed to the
                        // action.
                        val selectedIndex = manager.getSelectedIndex()
                        val isSelected = remember(manager) { ItemStateCheck(manager) }
                        val clickState = remember(manager, item, context, index, onSelect) {
                            IndexedItemAction(manager, item, context, index, onSelect)
                        }
                        renderAiItem(
                            item,
                            selectedIndex,
                            inner,
                            isSelected,
                            clickState,
                        )
                    }

                    else -> {
                        // processIdRI is the manager's selected id. processIdx is this item's own
                        // selected index, where -1 is treated as "none" by the check below.
                        val processIdRI = manager.getSelectedId()
                        val processIdx = item.getSelectedIndex()
                        // Android never assigns 0 as a resource id, so a zero iconRes makes the
                        // two-thumbnail layout unavailable.
                        val isProcess = item.iconRes
                        // Empty slot lambdas: invoking them below emits nothing, leaving only the
                        // thumbnails and title.
                        val header: @Composable () -> Unit = {}
                        val badgeOverlay: @Composable BoxScope.() -> Unit = {}
                        // Wrapped in rememberUpdatedState so that code holding the State object
                        // sees the value from the latest composition. Example: processIdx 2, a
                        // nonzero iconRes and isSameType true give true; processIdx -1 gives false
                        // whatever the other two are.
                        val available = rememberUpdatedState(
                            processIdx != -1 && isProcess != 0 && item.isSameType(
                                processIdRI
                            )
                        )
                        // The column is fixed at 60dp tall, and its 5dp top and 3dp bottom padding
                        // leave 52dp for the row and title. widthIn comes before
                        // width(IntrinsicSize.Min), so the intrinsic width is raised to at least
                        // 65dp. One 30dp thumbnail plus 16dp of side padding needs only 46dp, so
                        // unless the title needs more, the 65dp floor sets the width.
                        Column(
                            modifier = Modifier
                                .height(60.dp)
                                .widthIn(min = 65.dp)
                                .width(IntrinsicSize.Min)
                                .padding(start = 8.dp, top = 5.dp, end = 8.dp, bottom = 3.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            header()
                            // The action receives the available State object, not its value, so at
                            // click time it can read whatever the last composition stored.
                            Row(
                                modifier = Modifier.clickable(
                                    onClick = DeferredEraseAction(
                                        item,
                                        processIdRI,
                                        processIdx,
                                        available,
                                        manager,
                                        item,
                                        context,
                                        index,
                                        onSelect
                                    )
                                ),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top,
                            ) {
                                // When isStateTrue reports false, a single thumbnail is drawn.
                                // Otherwise two thumbnails are drawn with a divider between them.
                                if (!isStateTrue(available)) {
                                    Box(
                                        Modifier.size(30.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        // The flag is an exact id match with the selected id,
                                        // while the title colour below uses the looser isSameType
                                        // check.
                                        renderItemImageSlot(
                                            item,
                                            item.getId() == processIdRI
                                        )
                                        // The badge is aligned to the box's TopEnd and then
                                        // shifted right by half its width and up by half its
                                        // height, so its centre sits on the thumbnail's top-right
                                        // corner. A 12dp by 12dp lastUsed moves it 6dp right and
                                        // 6dp up.
                                        if (item.isActive()) {
                                            Image(
                                                painter = painterResource(item.getIconResId()),
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .align(Alignment.TopEnd)
                                                    .size(item.lastUsed)
                                                    .offset(
                                                        x = item.lastUsed.width / 2,
                                                        y = -item.lastUsed.height / 2
                                                    )
                                            )
                                        }
                                        // Drawn last in the Box, so anything it emits would sit
                                        // above the thumbnail and badge.
                                        badgeOverlay()
                                    }

                                } else {
                                    // First of the two thumbnails. It loads its picture
                                    // asynchronously instead of using the slot renderer.
                                    Box(
                                        Modifier.size(30.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        // fillMaxSize fills the 30dp box. The colour filter again
                                        // depends on an exact id match with the selection.
                                        AsyncImage(
                                            model = item.getImageModel(),
                                            contentDescription = null,
                                            modifier = Modifier.fillMaxSize(),
                                            colorFilter = item.colorFilterFor(item.getId() == processIdRI),
                                        )
                                        // Unlike the single-thumbnail case, the badge is anchored
                                        // TopStart and shifted left and up by half its size, so
                                        // its centre lands on the top-left corner.
                                        if (item.isActive()) {
                                            Image(
                                                painter = painterResource(item.getIconResId()),
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .align(Alignment.TopStart)
                                                    .size(item.lastUsed)
                                                    .offset(
                                                        x = -item.lastUsed.width / 2,
                                                        y = -item.lastUsed.height / 2
                                                    )
                                            )
                                        }
                                        badgeOverlay()
                                    }
                                    // Thin vertical divider between the two thumbnails
                                    Spacer(
                                        Modifier
                                            .padding(horizontal = 5.dp)
                                            .width(1.dp)
                                            .zIndex(-1f)
                                            .height(30.dp)
                                            .background(Color(0xFF3D73FF))
                                    )
                                    // The divider takes 5dp + 1dp + 5dp = 11dp, so this row is 30
                                    // + 11 + 30 = 71dp wide. With 16dp of side padding that makes
                                    // the column 87dp, above its 65dp floor.
                                    Box(
                                        Modifier.size(30.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        renderItemImage(item, isProcess, processIdx == processIdRI)
                                    }
                                }
                            }
                            // A single line sized to fit the column width. Its colour depends on
                            // isSameType, so every item of the selected type is highlighted, not
                            // just the selected id.
                            AutoSizeText(
                                text = item.getTitle(),
                                modifier = Modifier
                                    .padding(top = 8.dp)
                                    .fillMaxWidth(),
                                color = item.colorFor(item.isSameType(processIdRI)),
                                fontSize = 10.sp,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                constraint = SizeConstraint.All,
                            )
                        }
                    }
                }

            else -> {
                // Fallback for any item that is neither a controller nor a SelectedEffectItem.
                // There is no per-item selected index here, so -1 is passed where the wrapped case
                // passes processIdx.
                val processIdRI = manager.getSelectedId()
                val header: @Composable () -> Unit = {}
                val badgeOverlay: @Composable BoxScope.() -> Unit = {}
                // Fixed at false, so the action below always reads false from this State.
                val available = rememberUpdatedState(false)
                // Same 60dp-tall, at-least-65dp-wide column as the wrapped case, so cells of both
                // kinds line up in the list.
                Column(
                    modifier = Modifier
                        .height(60.dp)
                        .widthIn(min = 65.dp)
                        .width(IntrinsicSize.Min)
                        .padding(start = 8.dp, top = 5.dp, end = 8.dp, bottom = 3.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    header()
                    // Built with the same argument order as DeferredEraseAction in the wrapped
                    // case, but from a separate action class.
                    Row(
                        modifier = Modifier.clickable(
                            onClick = EffectRowAction(
                                item,
                                processIdRI,
                                -1,
                                available,
                                manager,
                                item,
                                context,
                                index,
                                onSelect
                            )
                        ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Since available holds false, this branch depends only on what
                        // isStateTrue returns for a false State.
                        if (!isStateTrue(available)) {
                            Box(Modifier.size(30.dp), contentAlignment = Alignment.TopStart) {
                                // Thumbnail tint follows an exact id match with the manager's
                                // selected id.
                                renderItemImageSlot(item, item.getId() == processIdRI)
                                if (item.isActive()) {
                                    // Same top-right corner placement as in the wrapped case:
                                    // TopEnd, shifted by plus half width and minus half height.
                                    Image(
                                        painter = painterResource(item.getIconResId()),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .size(item.lastUsed)
                                            .offset(
                                                x = item.lastUsed.width / 2,
                                                y = -item.lastUsed.height / 2
                                            )
                                    )
                                }
                                badgeOverlay()
                            }

                        } else {
                            Box(Modifier.size(30.dp), contentAlignment = Alignment.TopStart) {
                                // Mirrors the wrapped two-thumbnail layout, with the same async
                                // image and exact-id colour filter.
                                AsyncImage(
                                    model = item.getImageModel(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    colorFilter = item.colorFilterFor(item.getId() == processIdRI),
                                )
                                if (item.isActive()) {
                                    // Centre placed on the top-left corner by the negative
                                    // half-size offsets.
                                    Image(
                                        painter = painterResource(item.getIconResId()),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .align(Alignment.TopStart)
                                            .size(item.lastUsed)
                                            .offset(
                                                x = -item.lastUsed.width / 2,
                                                y = -item.lastUsed.height / 2
                                            )
                                    )
                                }
                                badgeOverlay()
                            }
                            // Thin vertical divider between the two thumbnails
                            Spacer(
                                Modifier
                                    .padding(horizontal = 5.dp)
                                    .width(1.dp)
                                    .zIndex(-1f)
                                    .height(30.dp)
                                    .background(Color(0xFF3D73FF))
                            )
                            Box(Modifier.size(30.dp), contentAlignment = Alignment.TopStart) {
                                renderItemImage(item, 0, -1 == processIdRI)
                            }
                        }
                    }
                    // The title is coloured by type match with the selected id, the same as in the
                    // wrapped case.
                    AutoSizeText(
                        text = item.getTitle(),
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth(),
                        color = item.colorFor(item.isSameType(processIdRI)),
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        constraint = SizeConstraint.All,
                    )
                }
            }
        }
    }

}
