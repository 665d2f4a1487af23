/*
 * Lays out a landscape beauty panel: a left column of group tabs and a right column of beauty
 * items, with a reset button above the items. Selection and scroll positions live in the caller's
 * BeautyPanelState, so they persist across recomposition and are shared with whoever owns that
 * state. Every change of selectedIndex, whether from a tap, from scrolling an item to the centre,
 * or from the start-up check, reaches applyBeautyValue. That function maps the factory's parameter
 * into slider units and passes onValueChange a setter that maps slider values back. Scrolls
 * started by code raise programmaticScrollCount so that the centre-tracking collector ignores
 * them.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.R
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The onValueChange arguments are positional: lower bound, upper bound, a range value (0 or -100),
 * the constant 100, the current slider value, a default marker (NaN or 0), and a setter block. The
 * lambda's parameter names do not match this order, so read each argument by its position.
 */
@Composable
fun BeautyControllerContentLandscape(
    view: BeautyCameraXView,
    panelState: BeautyPanelState,
    onValueChange: (fLowerBound: Float, fUpperBound: Float, fDefault: Float, fRange: Float, fValue: Float, fDefaultValue: Float, block: (Float) -> Unit) -> Unit = { _, _, _, _, _, _, _ -> }
) {
    val jfFactory = view.faceBeautyDataFactory
    // Keyed on the factory, so the groups, items and group offsets are loaded once for each
    // factory instance rather than on every recomposition.
    val clsObject = remember(jfFactory) { BeautyDataLoader.load(jfFactory) }
    val listGroup = clsObject.groups
    val list = clsObject.items
    // Indexed by group index, each entry gives the item-list row at which that group begins; a
    // group tap scrolls to it and falls back to row 0 if the entry is missing.
    val groupRowOffsets = clsObject.groupOffsets
    // Holds, for each item key, whether the factory's current value differs from attr.standard;
    // each write to the factory below recomputes the entry from a fresh read.
    val mapDataChange = remember(list, jfFactory) {
        mutableStateMapOf<String, Boolean>().apply {
            list.forEach { put(it.bean.key, jfFactory.getParamValue(it.bean.key) != it.attr.standard) }
        }
    }

    val context = LocalContext.current
    // One dialog instance per context, reused for every reset request.
    val abandonEditingDialog = remember(context) { AbandonEditingDialog(context) }
    val scope = rememberCoroutineScope()

    // 校正选中项与初始滚动位置，使其落在列表范围内
    LaunchedEffect(list, listGroup, groupRowOffsets) {
        // Clamping lastIndex to at least 0 keeps the coerceIn calls below valid for an empty list,
        // because coerceIn(0, -1) would throw.
        val maxIndex = list.lastIndex.coerceAtLeast(0)
        if (panelState.selectedIndex < 0 || panelState.selectedIndex > maxIndex) {
            panelState.selectedIndex = 0
        }
        // For an empty list this is null, so an invalid group index falls back to 0.
        val selectedItem = list.getOrNull(panelState.selectedIndex)
        if (panelState.selectedGroupIndex < 0 || panelState.selectedGroupIndex >= listGroup.size) {
            panelState.selectedGroupIndex = selectedItem?.groupIndex ?: 0
        }
        // A negative stored scroll index is treated as unset and takes the selected index; any
        // other value is clamped, so with 10 items a stored 14 becomes 9.
        panelState.itemScrollIndex = if (panelState.itemScrollIndex < 0) {
            panelState.selectedIndex.coerceIn(0, maxIndex)
        } else {
            panelState.itemScrollIndex.coerceIn(0, maxIndex)
        }
        panelState.groupScrollIndex = if (panelState.groupScrollIndex < 0) {
            panelState.selectedGroupIndex.coerceIn(0, listGroup.lastIndex.coerceAtLeast(0))
        } else {
            panelState.groupScrollIndex.coerceIn(0, listGroup.lastIndex.coerceAtLeast(0))
        }
    }

    // Slider state written by applyBeautyValue and by the setter it hands out; these values start
    // in 0..100 units until an item is applied.
    var fLowerBound by remember { mutableStateOf(0f) }
    var fUpperBound by remember { mutableStateOf(100f) }
    // Starts as the first item's value as a percentage of its range, for example min 0, max 1 and
    // value 0.3 give 30.
    var fDefault by remember {
        mutableStateOf(
            list.firstOrNull()?.let {
                ((jfFactory.getParamValue(it.bean.key) - it.attr.minValue) / (it.attr.maxValue - it.attr.minValue) * 100.0).toFloat()
            } ?: 0f
        )
    }

    // rememberLazyListState reads these initial values only when the state is first created, so
    // the clamping done later in LaunchedEffect does not move an existing list.
    val faceColumnState = rememberLazyListState(
        initialFirstVisibleItemIndex = if (panelState.itemScrollIndex < 0) 0 else panelState.itemScrollIndex.coerceIn(0, list.lastIndex.coerceAtLeast(0)),
        initialFirstVisibleItemScrollOffset = 0
    )
    val groupColumnState = rememberLazyListState(initialFirstVisibleItemIndex = panelState.groupScrollIndex.coerceIn(0, listGroup.lastIndex.coerceAtLeast(0)), initialFirstVisibleItemScrollOffset = 0)
    // A counter instead of a flag, so overlapping scroll coroutines each hold suppression until
    // the last one finishes.
    var programmaticScrollCount by remember { mutableIntStateOf(0) }
    // No header rows precede the items, so lazy row indices equal list indices.
    val headerCount = 0
    // With headerCount 0, getVisibleOverlapCount filters out every row and returns 0, so this is
    // simply the visible row closest to the viewport centre.
    val centeredFaceIndex by remember {
        derivedStateOf { faceColumnState.getCenterVisibleItemIndex(faceColumnState.getVisibleOverlapCount(headerCount)) }
    }

    /**
     * 更新底部滑块值，并同步到美颜参数和界面编辑状态
     * @param mx 数据项
     * @param isVip 是否按 VIP 新资格给初值
     */
    fun applyBeautyValue(mx: FuItem, isVip: Boolean = false) {
        // 获取当前美颜参数值
        var dValue = jfFactory.getParamValue(mx.bean.key)

        // Seeds a first value only for a VIP item that is still marked isFirst, and only when the
        // caller passes isVip = true.
        if (isVip && mx.bean.isNeedVip && mx.isFirst) {
            // VIP 新资格，给一个初值
            if (mx.attr.standard == mx.attr.minValue) {
                // 默认 50%
                dValue = (mx.attr.maxValue - mx.attr.minValue) * 0.5 + mx.attr.minValue
                jfFactory.setParamValue(mx.bean.key, dValue)
            } else {
                // 默认 75%
                dValue = 0.75 * (mx.attr.maxValue - mx.attr.minValue) + mx.attr.minValue
                jfFactory.setParamValue(mx.bean.key, dValue)
            }

            // Clearing isFirst limits seeding to once per item; resetBeautyState sets it to true
            // again.
            mx.isFirst = false
            mapDataChange[mx.bean.key] = jfFactory.getParamValue(mx.bean.key) != mx.attr.standard
            view.refreshBeautyState()
        }

        // 根据参数类型确定UI滑块范围和默认值
        var dRange = 0.0f
        // Two slider modes. If standard equals the minimum, the slider is one-sided (0..100) and
        // the default marker is NaN. Otherwise it is two-sided (-50..50), the range value is -100
        // and the default is 0, the slider centre.
        val dDefaultValue: Float
        if (mx.attr.standard == mx.attr.minValue) {
            // 范围0-100
            fLowerBound = 0.0f
            fUpperBound = 100.0f
            dDefaultValue = Float.NaN
        } else {
            // 范围-50到50
            fLowerBound = -50.0f
            fUpperBound = 50.0f
            dRange = -100.0f
            dDefaultValue = 0.0f
        }
        // 将美颜参数值转换为UI滑块值
        fDefault = ((dValue - mx.attr.minValue) / (mx.attr.maxValue - mx.attr.minValue) * (fUpperBound - fLowerBound) + fLowerBound).toFloat()
        // 通过回调更新滑块
        onValueChange.invoke(fLowerBound, fUpperBound, dRange, 100f, fDefault, dDefaultValue) { fCurrent ->
            // 记录当前进度
            fDefault = fCurrent
            // Inverse of the mapping above. For example, a two-sided slider at 20 with min -1 and
            // max 1 gives (70 / 100) × 2 − 1 = 0.4.
            val newValue = if (mx.attr.standard == mx.attr.minValue) {
                fCurrent / 100.0f * (mx.attr.maxValue - mx.attr.minValue) + mx.attr.minValue
            } else {
                (fCurrent + 50f) / 100f * (mx.attr.maxValue - mx.attr.minValue) + mx.attr.minValue
            }
            // The changed flag below is recomputed from a re-read, so it reflects what the factory
            // actually stored.
            jfFactory.setParamValue(mx.bean.key, newValue)
            // 标记单项拖动更改
            mapDataChange[mx.bean.key] = jfFactory.getParamValue(mx.bean.key) != mx.attr.standard
        }
    }

    // The order matters: the factory and settings are reset and synced with the VIP status first,
    // then the selection returns to row 0, then the first item's slider is applied and all change
    // flags are recomputed.
    fun resetBeautyState() {
        // Any exception ends the reset at that step without further action, leaving the steps
        // after it undone.
        try {
            view.faceBeautyDataFactory.applyAllBeautyValues()
            BeautyCameraSettings.INSTANCE.resetBeauty()
            jfFactory.syncBeautyValues(VipManager.getInstance().isVip())
            panelState.selectedIndex = 0
            panelState.selectedGroupIndex = 0

            scope.launch {
                // Raised before scrolling so the centre collector does not reselect an item while
                // the lists move to row 0.
                programmaticScrollCount++
                try {
                    faceColumnState.scrollToItem(index = 0, scrollOffset = 0)
                    groupColumnState.scrollToItem(index = 0, scrollOffset = 0)
                } finally {
                    // Never goes below zero, even if decrements outnumber increments.
                    programmaticScrollCount = (programmaticScrollCount - 1).coerceAtLeast(0)
                }
            }
            // Runs synchronously, before the launched scrolls have finished.
            list.firstOrNull()?.let { applyBeautyValue(it) }

            // Re-arms first-time VIP seeding for every item after a reset.
            list.forEach { it.isFirst = true }
            view.refreshBeautyState()
            list.forEach { mapDataChange[it.bean.key] = jfFactory.getParamValue(it.bean.key) != it.attr.standard }
        } catch (_: Exception) {
        }
    }

    // Reruns on every change of selectedIndex, whatever caused it, so the slider always tracks the
    // selected item; a tap also calls applyBeautyValue directly.
    LaunchedEffect(list, panelState.selectedIndex) {
        list.getOrNull(panelState.selectedIndex)?.let {
            applyBeautyValue(it)
        }
    }

    // Reacts to each change of vipQualifiedCount. It clamps the selection, reapplies the slider
    // and recomputes every change flag; it skips counts of 0 or less and empty lists, so the
    // coerceIn below cannot throw.
    LaunchedEffect(panelState.vipQualifiedCount) {
        if (panelState.vipQualifiedCount <= 0) return@LaunchedEffect
        if (list.isEmpty()) return@LaunchedEffect
        val safeIndex = panelState.selectedIndex.coerceIn(0, list.lastIndex)
        panelState.selectedIndex = safeIndex
        val selectedExposure = list.getOrNull(safeIndex)
        if (selectedExposure != null) {
            applyBeautyValue(selectedExposure)
        }
        list.forEach { mapDataChange[it.bean.key] = jfFactory.getParamValue(it.bean.key) != it.attr.standard }
    }
    // 监听人脸列表滚动，更新选中项
    LaunchedEffect(faceColumnState) {
        // Turns the centred row into the selection only for user scrolling. It ignores null
        // (nothing visible), rows outside the list, and any emission while a code-driven scroll is
        // running.
        snapshotFlow { centeredFaceIndex }
            .distinctUntilChanged()
            .collect { centerIndex ->
                if (programmaticScrollCount > 0) return@collect
                val currentIndex = centerIndex ?: return@collect
                if (currentIndex !in list.indices) return@collect
                // Writes only when the index differs, so an unchanged centre does not rerun the
                // selection effect.
                panelState.selectedIndex.takeIf { it != currentIndex }?.let {
                    panelState.selectedIndex = currentIndex
                    val targetGroupIndex = list[currentIndex].groupIndex
                    if (panelState.selectedGroupIndex != targetGroupIndex) {
                        panelState.selectedGroupIndex = targetGroupIndex
                    }
                }
            }
    }

    // 监听分组列表滚动，更新选中项
    LaunchedEffect(groupColumnState) {
        // The top visible group row is recorded as the group column's scroll position.
        snapshotFlow { groupColumnState.firstVisibleItemIndex }
            .distinctUntilChanged()
            .collect { panelState.groupScrollIndex = it }
    }

    // 等待选中项有效后同步滚动
    LaunchedEffect(Unit) {
        // Runs once per composition: it suspends until both indices are non-negative, then centres
        // the group tab and the selected item.
        val (groupIndex, itemIndex) = snapshotFlow { panelState.selectedGroupIndex to panelState.selectedIndex }
            .first { (g, f) -> g >= 0 && f >= 0 }
        programmaticScrollCount++
        try {
            groupColumnState.scrollToItemCentered(groupIndex)
            // The second argument shifts the centring target; with headerCount 0 it evaluates to
            // 0.
            faceColumnState.scrollToItemCentered(itemIndex + headerCount, faceColumnState.getVisibleOverlapCount(headerCount))
        } finally {
            programmaticScrollCount = (programmaticScrollCount - 1).coerceAtLeast(0)
        }
    }


    // 水平分割布局
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .background(Color(0xBF0F172A)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 左侧分组列表
        Column(
            modifier = Modifier
                .width(74.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 分组列表
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize(),
                state = groupColumnState,
                contentPadding = PaddingValues(vertical = 16.dp),
                verticalArrangement = Arrangement.Center ,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A tab tap changes only the group selection and scrolls; selectedIndex is not set
                // here.
                itemsIndexed(listGroup) { index, group ->
                    BeautyGroupItem(
                        group = group,
                        isSelected = index == panelState.selectedGroupIndex,
                        onClick = {
                            if (index != panelState.selectedGroupIndex) {
                                panelState.selectedGroupIndex = index
                                scope.launch {
                                    programmaticScrollCount++
                                    try {
                                        groupColumnState.scrollToItemCentered(index)
                                        // Brings the group's first item row to the centre using
                                        // its offset, or row 0 if the offset is missing.
                                        faceColumnState.scrollToItemCentered(groupRowOffsets.getOrElse(index) { 0 } + headerCount, faceColumnState.getVisibleOverlapCount(headerCount))
                                    } finally {
                                        programmaticScrollCount = (programmaticScrollCount - 1).coerceAtLeast(0)
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }

        // 中间分割线
        Box(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight()
                .background(Color(0xFF4F4F4F))
        )

        // 右侧内容区域
        Column (
            modifier = Modifier
                .width(80.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A tap only opens the confirmation dialog; the reset runs when the user confirms.
            Column(
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .width(64.dp)
                    .height(64.dp)
                    .clickable {
                        abandonEditingDialog.withOnConfirm { resetBeautyState() }.show()
                    },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // 重置图标
                Image(
                    painter = painterResource(id = R.drawable.ic_bc_reset),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(Color.White)
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(id = R.string.bc_reset),
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 11.sp
                )
            }
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp).height(2.dp).width(24.dp),
                color = Color(0xFFCACCCE)
            )
            // weight(1f) gives the item column whatever height the reset button and divider leave.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = faceColumnState,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The group separator is drawn inside the same lazy item as the card, so each lazy
                // row index still equals its list index, which the scroll and selection code rely
                // on.
                itemsIndexed(list) { index, item ->
                    if (index > 0 && item.groupIndex != list[index - 1].groupIndex) {
                        Column(
                            modifier = Modifier
                                .size(width = 80.dp, height = 80.dp)
                                .padding(horizontal = 8.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            HorizontalDivider(
                                modifier = Modifier.padding(bottom = 8.dp, top = 8.dp).height(2.dp).width(24.dp),
                                color = Color(0xffe0e0e6)
                            )
                        }
                    }
                    // Sets the selection and group, applies the slider at once, then centres both
                    // columns with the collector suppressed.
                    FuItemCard(
                        fuItem = item,
                        isSelected = index == panelState.selectedIndex,
                        isLandscape = true,
                        onClick = {
                            panelState.selectedIndex = index
                            val targetGroupIndex = item.groupIndex
                            if (panelState.selectedGroupIndex != targetGroupIndex) {
                                panelState.selectedGroupIndex = targetGroupIndex
                            }

                            applyBeautyValue(item, isVip = false)

                            scope.launch {
                                programmaticScrollCount++
                                try {
                                    groupColumnState.scrollToItemCentered(targetGroupIndex)
                                    faceColumnState.scrollToItemCentered(index + headerCount, faceColumnState.getVisibleOverlapCount(headerCount))
                                } finally {
                                    programmaticScrollCount = (programmaticScrollCount - 1).coerceAtLeast(0)
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}

// 位于视口中、索引小于 selectedIdx 的项可见高度之和的一半
internal fun LazyListState.getVisibleOverlapCount(selectedIdx: Int): Int {
    // An unlaid-out or empty list contributes no offset.
    if (layoutInfo.visibleItemsInfo.isEmpty()) return 0
    // Viewport bounds exclude the content padding, so padding never counts as overlap.
    val viewportStart = layoutInfo.viewportStartOffset + layoutInfo.beforeContentPadding
    val viewportEnd = layoutInfo.viewportEndOffset - layoutInfo.afterContentPadding
    val overlap = layoutInfo.visibleItemsInfo
        .filter { it.index < selectedIdx }
        .fold(0) { acc, item ->
            val start = maxOf(item.offset, viewportStart)
            // Only the part of each row inside the viewport counts: a row at offset -20 with size
            // 60 and viewportStart 0 adds 40.
            val end = minOf(item.offset + item.size, viewportEnd)
            if (end > start) acc + (end - start) else acc
        }
    // Integer halving, so a total of 41 gives 20.
    return overlap / 2
}


// 辅助函数：返回中心最接近视口中心（加偏移）的可见项索引
private fun LazyListState.getCenterVisibleItemIndex(beforeContentPadding: Int = 0): Int? {
    val items = layoutInfo.visibleItemsInfo
    if (items.isEmpty()) return null
    // Integer midpoint of the padded viewport plus the extra shift; for example start 0, end 400
    // and no padding give 200.
    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.beforeContentPadding + (layoutInfo.viewportEndOffset - layoutInfo.afterContentPadding)) / 2 + beforeContentPadding
    // On a tie, minByOrNull keeps the first row it finds, which is the upper one.
    return items.minByOrNull { item ->
        val center = item.offset + item.size / 2
        kotlin.math.abs(center - viewportCenter)
    }?.index
}

/**
 * A group tab of the landscape panel's left column: the group title, in the accent colour while
 * selected.
 */
@Composable
private fun BeautyGroupItem(
    group: BeautyGroup,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the padded area is also part of the touch target.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(group.name),
            color = if (isSelected) TelsaTecColors.primaryColor else TelsaTecColors.textColor,
            fontSize = 12.sp,
        )
    }
}

/**
 * One beauty item: its icon above its name, tinted with the accent colour while selected, with a
 * VIP badge for VIP items. The landscape form is a fixed 80dp cell.
 */
@Composable
private fun FuItemCard(
    fuItem: FuItem,
    isSelected: Boolean,
    isLandscape: Boolean,
    onClick: () -> Unit,
) {
    // One colour serves both the icon tint and the label, so they change together on selection.
    val color = if (isSelected) TelsaTecColors.primaryColor else TelsaTecColors.textColor
    // The landscape form is a fixed 80dp square; the other form fixes only the width at 64dp.
    Column(
        modifier = (if (isLandscape) Modifier.size(80.dp) else Modifier.width(64.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box {
            Image(
                painter = painterResource(fuItem.bean.imageId),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                colorFilter = ColorFilter.tint(color),
                contentScale = ContentScale.Fit,
            )
            // The badge is overlaid at the icon's top-end corner inside the Box, so it adds no
            // layout space.
            if (fuItem.bean.isNeedVip) {
                Image(
                    painter = painterResource(com.ralbenex.commont.R.drawable.icon_tag_vip),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(width = 16.dp, height = 9.dp),
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Names are limited to one line so that every cell keeps the same height.
        Text(text = stringResource(fuItem.bean.nameId), color = color, fontSize = 10.sp, maxLines = 1)
    }
}
