/*
 * Draws a horizontal strip of effect badges from the entries of an EffectStateManager, using its
 * list state for scrolling. The top composable gives the manager a coroutine scope, may show a
 * guide window, and draws each entry as an AI item or a plain item; clicks from either go to
 * handleItemClick. That click path first runs a VIP gate for some tags, then updates the item's
 * index, stops the AI animation and scrolls when the caller's callback returns true. AI items also
 * show a popup bubble whose visibility follows the View-based effect_list container, found by
 * walking up the parent chain and watched through a global layout listener, plus a lock mark or a
 * usage count.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.annotation.DrawableRes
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.zIndex
import androidx.lifecycle.lifecycleScope
import coil3.compose.AsyncImage
import com.ralbenex.commont.R as CommonR
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.deleteobject.ai.AiEffectBubbleState
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityStack
import unnamed.AiEffectController
import unnamed.AutoSizeText
import unnamed.SizeConstraint
import unnamed.BadgeItem
import unnamed.ChrysanthemumLoading
import unnamed.EffectStateManager
import unnamed.HighlightGuideWindow
import unnamed.SelectedEffectItem
import unnamed.VipManager

@Composable
fun EraseEffectComposeAdapter(
    viewModel: EffectStateManager,
    modifier: Modifier = Modifier,
    onItemClick: (Int, BadgeItem) -> Boolean
) {
    // The scope is handed over inside a DisposableEffect keyed on viewModel, so a new manager gets
    // the scope again, and onDisposed runs when the strip leaves composition or the manager
    // changes.
    val coroutineScope = rememberCoroutineScope()
    DisposableEffect(viewModel) {
        viewModel.scope = coroutineScope
        onDispose {
            viewModel.onDisposed()
        }
    }
    // Skipped in preview or inspection mode; dismissing the window calls persistGuideDismissed.
    if (!LocalInspectionMode.current && viewModel.isGuideShown()) {
        HighlightGuideWindow {
            viewModel.persistGuideDismissed()
        }
    }
    val context = LocalContext.current
    // The list state comes from the manager, so scrollToEffect moves this row; the row is 72dp
    // tall on white with alpha 0x99.
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp)
            .background(Color(0x99FFFFFF)),
        state = viewModel.listState,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val items = viewModel.effects
        // The item views get position as their effectIndex and pass it back on click, so
        // effectIndex and itemPosition in handleItemClick hold the same value here, e.g. both 2
        // for the third entry.
        itemsIndexed(items) { position, itemPath ->
            val onEffectClick: (Int) -> Unit = { effectIndex ->
                handleItemClick(
                    viewModel = viewModel,
                    item = itemPath,
                    context = context,
                    effectIndex = effectIndex,
                    itemPosition = position,
                    onItemClick = onItemClick
                )
            }
            // An AI entry is passed with item = null, so AiItemView draws the controller itself as
            // the badge; isFasterClick always returns false, so the bubble depends only on the
            // free flag and visibility.
            if (itemPath is AiEffectController) {
                AiItemView(
                    item = null,
                    effectIndex = position,
                    viewModel = itemPath,
                    isFasterClick = { false },
                    onItemClick = onEffectClick
                )
            } else {
                EraseEffectItem(
                    item = itemPath,
                    effectIndex = position,
                    onItemClick = onEffectClick
                )
            }
        }
    }
}

@Composable
@Preview(backgroundColor = 0xFFF, showBackground = true)
fun EraseEffectComposeAdapterPreview() {
    val context = LocalContext.current
    // The preview draws placeholder entries built from the current context.
    val viewModel = EffectStateManager.createPlaceholders(context)
    val coroutineScope = rememberCoroutineScope()
    EraseEffectComposeAdapter(
        viewModel = viewModel
    ) { _, activeItem ->
        if (activeItem.isPending()) {
            false
        } else {
            activeItem.setPending(true)
            coroutineScope.launch {
                delay(3.seconds)
                activeItem.setPending(false)
            }
            true
        }
    }
}

/**
 * Tint applies only to an active item that is not fully selected, e.g. active and partly selected
 * gives activeColor; a fully selected or inactive item is drawn untinted.
 */
private fun tintFilterFor(item: BadgeItem, active: Boolean): ColorFilter? =
    if (item.isFullySelected() || !active) null else ColorFilter.tint(item.activeColor)

/**
 * A fully selected item swaps its own icon for the retry icon.
 */
private fun retryOrDefaultIcon(item: BadgeItem, drawableRes: Int): Int =
    if (item.isFullySelected()) R.drawable.ic_effect_retry else drawableRes

/**
 * While the item is pending a spinner replaces the icon, so neither the retry swap nor the tint is
 * computed.
 */
@Composable
private fun ItemImageState(item: BadgeItem, @DrawableRes drawableRes: Int, active: Boolean) {
    if (item.isPending()) {
        ChrysanthemumLoading(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF3B4151), RoundedCornerShape(30))
                .padding(5.dp),
            strokeWidth = 1.5.dp
        )
    } else {
        // Keyed on item and drawableRes, so a different item or resource builds a new derived
        // state rather than reusing the old one.
        val currentDrawableRes by remember(item, drawableRes) {
            derivedStateOf { retryOrDefaultIcon(item, drawableRes) }
        }
        val colorFilter by remember(item, active) {
            derivedStateOf { tintFilterFor(item, active) }
        }
        AsyncImage(
            model = currentDrawableRes,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            colorFilter = colorFilter
        )
    }
}

/**
 * Uses item.category as the image model for the single-icon case.
 */
@Composable
private fun ItemImageState(item: BadgeItem, active: Boolean) {
    ItemImageState(
        item = item,
        drawableRes = item.category,
        active = active
    )
}

/**
 * One effect cell: [lockTip] is drawn above the icon row, [lockIcon] inside each icon box.
 * When a sub effect is chosen, the item icon and the chosen image are shown side by side.
 */
@Composable
private inline fun EraseEffectItem(
    item: BadgeItem,
    effectIndex: Int,
    selectedEffectIndex: Int = -1,
    @DrawableRes imageRes: Int = 0,
    lockTip: @Composable () -> Unit = {},
    lockIcon: @Composable BoxScope.() -> Unit = {},
    noinline onItemClick: (Int) -> Unit
) {
    // True only when all three hold: a chosen index other than -1, a nonzero imageRes and
    // isSameType(effectIndex); with the defaults -1 and 0 a plain item always takes the
    // single-icon branch.
    val selectedItem by rememberUpdatedState(
        selectedEffectIndex != -1 && imageRes != 0 && item.isSameType(effectIndex)
    )
    // Intrinsic min width lets the auto-sized title share the icon row's width, never below 65dp.
    Column(
        modifier = Modifier
            .height(60.dp)
            .widthIn(min = 65.dp)
            .width(IntrinsicSize.Min)
            .padding(
                start = 8.dp,
                top = 5.dp,
                end = 8.dp,
                bottom = 3.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        lockTip()
        // Only the icon row is clickable; the title below it does not react to taps.
        Row(modifier = Modifier.clickable { onItemClick(effectIndex) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top) {
            if (!selectedItem) {
                Box(modifier = Modifier.size(30.dp),
                    contentAlignment = Alignment.TopStart) {
                    // The icon counts as active when the item's tagId equals this cell's
                    // effectIndex.
                    ItemImageState(item, item.tagId == effectIndex)
                    // The badge is sized by item.lastUsed and shifted right by half its width and
                    // up by half its height, so it sits on the top-right corner, e.g. 12x12dp
                    // gives an offset of 6dp, -6dp.
                    if (item.isActive()) {
                        Image(
                            painter = painterResource(item.iconResId),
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
                    lockIcon()
                }
            } else {
                // Two-icon layout: the item's own icon, a divider, then the chosen sub-effect
                // image.
                Box(modifier = Modifier.size(30.dp),
                    contentAlignment = Alignment.TopStart) {
                    AsyncImage(
                        model = item.category,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        colorFilter = item.tintFor(item.tagId == effectIndex)
                    )
                    if (item.isActive()) {
                        // Here the badge is shifted left and up so it sits on the top-left corner,
                        // leaving the right side clear for the divider.
                        Image(
                            painter = painterResource(item.iconResId),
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
                    lockIcon()
                }
                // A 1dp by 30dp blue divider with 5dp on each side; zIndex -1 draws it below the
                // neighbouring boxes.
                Spacer(
                    modifier = Modifier
                        .padding(horizontal = 5.dp)
                        .width(1.dp)
                        .zIndex(-1f)
                        .height(30.dp)
                        .background(color = Color(0xFF3D73FF))
                )
                Box(modifier = Modifier.size(30.dp),
                    contentAlignment = Alignment.TopStart) {
                    // The chosen image is active only when selectedEffectIndex equals this cell's
                    // effectIndex.
                    ItemImageState(item, imageRes, selectedEffectIndex == effectIndex)
                }
            }
        }
        // The title stays on one line and shrinks to fit; its colour depends on
        // isSameType(effectIndex).
        AutoSizeText(
            text = item.title,
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth(),
            color = item.colorFor(item.isSameType(effectIndex)),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            sizeConstraint = SizeConstraint.ALL
        )
    }
}

/**
 * The bubble needs all three: the free flag on, the container visible, and no fast click.
 */
private fun canShowBubble(
    viewModel: AiEffectController,
    visibleState: MutableState<Boolean>,
    isFasterClick: () -> Boolean
): Boolean = viewModel.isFreeEnabled && visibleState.value && !isFasterClick()

/**
 * Starts at the view itself and climbs through parents until one has the effect_list id; returns
 * null when the chain ends or reaches a parent that is not a View.
 */
private fun findEffectListParent(view: View): View? {
    var current: View? = view
    while (current != null) {
        if (current.id == R.id.effect_list) {
            return current
        }
        current = current.parent as? View
    }
    return null
}

private fun updateVisibilityState(visibleState: MutableState<Boolean>, parentView: View) {
    visibleState.value = parentView.visibility == View.VISIBLE
}

private fun observeViewVisibility(
    view: View,
    visibleState: MutableState<Boolean>,
    disposableScope: DisposableEffectScope
): DisposableEffectResult {
    // With no effect_list container, no listener is registered and visibleState keeps its last
    // value, true at first.
    val parentView = findEffectListParent(view) ?: return disposableScope.onDispose { }
    // Visibility is read again on every global layout pass; INVISIBLE and GONE both count as not
    // visible.
    val observer = ViewTreeObserver.OnGlobalLayoutListener {
        updateVisibilityState(visibleState, parentView)
    }
    parentView.viewTreeObserver.addOnGlobalLayoutListener(observer)
    // Removing the listener on dispose stops the container from holding onto this item's state
    // after it leaves.
    return disposableScope.onDispose {
        parentView.viewTreeObserver.removeOnGlobalLayoutListener(observer)
    }
}

@Composable
private fun AiItemView(
    item: SelectedEffectItem?,
    effectIndex: Int,
    viewModel: AiEffectController,
    isFasterClick: () -> Boolean,
    onItemClick: (Int) -> Unit
) {
    val view = LocalView.current
    // Starts as true and is kept per controller, so a bubble may show before the first layout
    // pass.
    val visibleState = remember(viewModel) { mutableStateOf(true) }
    // The visibility watcher exists only while isFreeEnabled is true; when it turns false the
    // effect leaves composition and removes its listener.
    if (viewModel.isFreeEnabled) {
        DisposableEffect(viewModel, viewModel.isFreeEnabled) {
            observeViewVisibility(view, visibleState, this)
        }
    }
    // Remembered per viewModel, so the isFasterClick lambda from the first composition is the one
    // read; readers recompose only when the Boolean result changes.
    val shouldShowBubble by remember(viewModel) {
        derivedStateOf(structuralEqualityPolicy()) {
            canShowBubble(viewModel, visibleState, isFasterClick)
        }
    }
    EraseEffectItem(
        item = item ?: viewModel,
        effectIndex = effectIndex,
        selectedEffectIndex = item?.selectedIndex ?: -1,
        imageRes = item?.iconRes ?: 0,
        lockTip = {
            if (shouldShowBubble) {
                val locationMapper = LocalDensity.current
                // The bubble state is created once per controller with the density at that time
                // and acts as the popup position provider.
                val bubbleState: AiEffectBubbleState = remember(viewModel) {
                    viewModel.bubbleState(locationMapper)
                }
                // Both dismissing the popup and the callback from the bubble content call
                // consumeFreeEnabled.
                Popup(
                    popupPositionProvider = bubbleState,
                    onDismissRequest = {
                        viewModel.consumeFreeEnabled()
                    },
                    properties = bubbleState.popupProperties
                ) {
                    bubbleState.Content {
                        viewModel.consumeFreeEnabled()
                    }
                }
            }
        },
        lockIcon = {
            val shouldShowCount by remember(viewModel) {
                derivedStateOf { viewModel.countValue > 0 }
            }
            if (!shouldShowCount) {
                // The lock mark is hidden when isHintShown is true.
                if (!viewModel.isHintShown) {
                    Image(
                        painter = painterResource(CommonR.drawable.icon_vip_lock_tag),
                        contentDescription = null,
                        modifier = Modifier
                            .size(12.dp)
                            .align(Alignment.TopCenter)
                            .offset(x = 15.dp, y = (-6).dp)
                    )
                }
            } else {
                // The pill uses the same 15dp right and 6dp up offset as the lock mark, 12dp tall
                // and at least 24dp wide.
                Surface(
                    color = Color.White,
                    shape = RoundedCornerShape(50),
                    modifier = Modifier
                        .height(12.dp)
                        .widthIn(min = 24.dp)
                        .align(Alignment.TopCenter)
                        .offset(x = 15.dp, y = (-6).dp)
                ) {
                    Box(
                        modifier = Modifier.padding(horizontal = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = viewModel.countValue.toString(),
                            color = viewModel.activeColor,
                            fontSize = 9.sp
                        )
                    }
                }
            }
        },
        onItemClick = onItemClick
    )
}

// Walks the base contexts of a wrapper chain and returns the innermost one if it is a T.
private inline fun <reified T : Activity> findActivity(context: Context): T? =
    generateSequence(context) { if (it is Activity) null else (it as? ContextWrapper)?.baseContext }
        .lastOrNull() as? T

/**
 * Order inside the gate: the item's index changes first, then the AI animation stops, and the
 * scroll happens only when the caller's callback returns true.
 */
internal fun handleItemClick(
    viewModel: EffectStateManager,
    item: BadgeItem,
    context: Context,
    effectIndex: Int,
    itemPosition: Int,
    onItemClick: (Int, BadgeItem) -> Boolean
) {
    // For gated tags this block may run later, inside a coroutine, or not at all.
    runWithProCheck(item.tagId, context) {
        item.onIndexChanged(effectIndex)
        viewModel.stopAiAnimation()
        if (onItemClick(itemPosition, item)) {
            viewModel.scrollToEffect(item.badgeId())
        }
    }
}

// Tags 8 and 6 are VIP only: non-VIP users go through the purchase flow first.
private inline fun runWithProCheck(
    itemTag: Int,
    context: Context,
    crossinline proCall: () -> Unit
) {
    when (itemTag) {
        8, 6 -> {
            // Tries the context's wrapper chain first, then the top of ActivityStack; if neither
            // gives a ComponentActivity the click is dropped without calling proCall.
            val activity = findActivity<ComponentActivity>(context)
                ?: ActivityStack.getTopActivity() as? ComponentActivity
                ?: return
            val vipManager = VipManager.getInstance()
            if (vipManager.isVip()) {
                proCall()
            } else {
                // Restoring runs in the activity's lifecycle scope, so it is cancelled if the
                // activity is destroyed; proCall runs only when restorePurchases reports success.
                activity.lifecycleScope.launch {
                    val success = vipManager.restorePurchases(activity)
                    if (success) proCall()
                }
            }
        }

        else -> proCall()
    }
}
