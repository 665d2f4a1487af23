/*
 * Shows the parameters from faceState.getParamsForIndex() as tappable items. They are laid out as
 * an adaptive grid when WindowMode.Companion.getWPA(windowMode) is true, and as a horizontal row
 * otherwise. Each item draws its icon with a badge chosen by limitInt, its name, and a small dot
 * while its value from faceState rounds to a non-zero integer. The dot is seeded from readValue
 * and then updated by a listener registered under the item's paramString while the item stays
 * composed. A click calls faceState.selectParam, and in the row it also scrolls that item toward
 * the centre.
 */
package com.ralbenex.bodybeautify.controller.faceadjustment.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.ralbenex.commont.R
import com.ralbenex.commont.base.windowadapter.WindowMode

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

import unnamed.ComposeLayoutUtils
import unnamed.FaceAdjustmentState
import unnamed.FaceWarpParamOption
import unnamed.TelsaTecColors

/**
 * Синхронизирует состояние "параметр изменён/не изменён" для конкретного параметра.
 *
 * В UI мы показываем "точку", если значение округлённо не 0.
 */
private fun syncCheckedState(checked: MutableState<Boolean>, value: Float) {
    // roundToInt rounds halves up, so 0.4 and -0.5 give 0 and leave the dot hidden, while 0.5 or
    // -0.6 show it; a NaN value makes roundToInt throw.
    val changed = value.roundToInt() != 0
    // Only a flip across the rounded-zero boundary writes to the state; callbacks that stay on the
    // same side leave it untouched.
    if (checked.value != changed) {
        checked.value = changed
    }
}

/**
 * Иконка параметра внутри кнопки (без фона).
 */
@Composable
private fun BoxScope.FaceAdjustmentOptionIcon(
    item: FaceWarpParamOption,
    description: String,
    colorFilter: ColorFilter?
) {
    // The icon is fixed at 24dp; for unselected items colorFilter is null, so the image keeps its
    // own colours.
    AsyncImage(
        model = item.iconResInt,
        contentDescription = description,
        modifier = Modifier.size(24.dp),
        colorFilter = colorFilter,
    )
}

/**
 * Бейдж ограничений (Free/VIP).
 */
@Composable
private fun BoxScope.FaceAdjustmentOptionBadge(item: FaceWarpParamOption) {
    // The offset shifts the badge 10dp right and 10dp up from the BadgedBox anchor, and unbounded
    // wrapContentWidth lets a wider badge image lay out at full width instead of being squeezed.
    Box(
        modifier = Modifier
            .offset(10.dp, (-10).dp)
            .wrapContentWidth(unbounded = true)
    ) {
        LimitBadge(item.limitInt)
    }
}

/**
 * Подписка на изменения движка по конкретному параметру.
 *
 * Возвращаем "checked" state, который отражает `!= 0` (округление до int).
 */
@Composable
private fun rememberOptionChangedState(
    faceState: FaceAdjustmentState,
    item: FaceWarpParamOption
): State<Boolean> {
    // Keyed on item, so a different option composed in the same slot gets a fresh flag seeded from
    // the engine's current value instead of the previous option's flag.
    val checked = remember(item) {
        mutableStateOf(faceState.readValue(item).roundToInt() != 0)
    }

    // Keyed on checked and item, so when the item changes the old listener is unregistered before
    // one is registered for the new paramString.
    DisposableEffect(checked, item) {
        val listener: (Float) -> Unit = { newValue ->
            syncCheckedState(checked, newValue)
        }
        faceState.registerListener(item.paramString, listener)
        // Runs when the item leaves composition, for example when it scrolls out of the LazyRow,
        // so faceState stops calling into a state nobody reads.
        onDispose { faceState.unregisterListener(item.paramString) }
    }

    return checked
}

/**
 * Индекс первого видимого элемента для страховки при позиционировании горизонтального списка.
 *
 * ВНИМАНИЕ: текущая реализация завязана на `faceState.getParamsForIndex()` и хранит индекс в remember,
 * что означает "вычисляется один раз при первой композиции".
 */
@Composable
private fun rememberFirstVisibleItemIndex(faceState: FaceAdjustmentState): Int {
    return remember {
        // indexOf returns -1 when the selected param is not in the list, and coerceAtLeast turns
        // that into 0, so the row then opens at its first item.
        faceState.getParamsForIndex().indexOf(faceState.getSelectedParam()).coerceAtLeast(0)
    }
}

/**
 * Один пункт опции:
 * - иконка
 * - бейдж
 * - подпись
 * - точка "параметр изменён"
 *
 * @param modifier Общий modifier (например fillMaxWidth для grid/row).
 * @param faceState State.
 * @param item Параметр.
 * @param onClick Обработчик клика.
 */
@Composable
private fun FaceAdjustmentOptionItem(
    modifier: Modifier = Modifier,
    faceState: FaceAdjustmentState,
    item: FaceWarpParamOption,
    onClick: () -> Unit,
) {
    // Only the item equal to faceState.getSelectedParam() gets the primary colour and icon tint.
    val isSelected = item == faceState.getSelectedParam()
    // Each item keeps its own subscription under its paramString, so an update from faceState
    // reaches just the item whose listener it calls.
    val hasChanged = rememberOptionChangedState(faceState, item)

    val itemTextColor = if (isSelected) TelsaTecColors.primaryColor else TelsaTecColors.textColor
    // The tint filter is rebuilt only when the selection flips, not on every recomposition of the
    // item.
    val iconColorFilter = remember(isSelected) {
        if (isSelected) ColorFilter.tint(TelsaTecColors.primaryColor) else null
    }

    val itemName = stringResource(item.nameResInt)

    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        BadgedBox(
            badge = { FaceAdjustmentOptionBadge(item) },
            modifier = Modifier.padding(start = 10.dp, top = 8.dp, end = 10.dp, bottom = 6.dp)
        ) {
            FaceAdjustmentOptionIcon(
                item = item,
                description = itemName,
                colorFilter = iconColorFilter
            )
        }

        Text(
            text = itemName,
            color = itemTextColor,
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )

        // Точка “изменено”
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.height(12.dp)
        ) {
            // The 12dp Box is laid out even without the dot, so items keep one height whether or
            // not their value has changed.
            if (hasChanged.value) {
                Spacer(
                    modifier = Modifier
                        .size(4.dp)
                        .background(itemTextColor, CircleShape)
                )
            }
        }
    }
}

/**
 * Бейдж ограничений: 1 — ограниченно бесплатно, 2 — VIP, иначе ничего.
 */
@Composable
private fun LimitBadge(limit: Int) {
    // Any other limitInt, such as 0, draws nothing, and the badge Box in FaceAdjustmentOptionBadge
    // is then empty.
    when (limit) {
        1 -> {
            AsyncImage(
                model = com.ralbenex.body.R.drawable.icon_limited_free_tag,
                contentDescription = null,
                modifier = Modifier
                    .padding(2.dp)
                    .height(12.dp),
            )
        }

        2 -> {
            AsyncImage(
                model = R.drawable.icon_vip_crown_tag,
                contentDescription = null,
                modifier = Modifier
                    .padding(2.dp)
                    .size(12.dp),
            )
        }

        else -> {}
    }
}

/**
 * Панель выбора параметров:
 * - сетка, если режим окна совпадает с WindowMode.Companion.getWPA
 * - иначе горизонтальный список с прокруткой к выбранному элементу
 *
 * - состояние checked читается и обновляется через listener по paramString
 * - клик по элементу вызывает faceState.selectParam(item)
 * - в горизонтальном списке после выбора выполняется скролл к выбранному элементу (centered)
 */
@Composable
fun FaceAdjustmentOptionsBar(
    faceState: FaceAdjustmentState,
    windowMode: Int
) {
    // The layout is chosen on every recomposition. Switching modes swaps grid and row, and when
    // the row returns its remembered scroll state and start index are created anew.
    val isDesktop = WindowMode.Companion.getWPA(windowMode)
    val childParams = faceState.getParamsForIndex()

    if (isDesktop) {
        // Adaptive(72dp) fits as many columns of at least 72dp as the width allows and spreads the
        // remainder, e.g. 360dp gives 5 columns of 72dp and 400dp gives 5 columns of 80dp.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 72.dp),
            contentPadding = PaddingValues(vertical = 5.dp, horizontal = 0.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            items(
                count = childParams.size,
            ) { index ->
                val item = childParams[index]

                // fillMaxWidth makes each item fill its whole cell, so the click area spans the
                // column.
                FaceAdjustmentOptionItem(
                    modifier = Modifier.fillMaxWidth(),
                    faceState = faceState,
                    item = item,
                    onClick = {
                        faceState.selectParam(item)
                    },
                )
            }
        }
    } else {
        val coroutineScope = rememberCoroutineScope()
        val firstVisibleItemIndex = rememberFirstVisibleItemIndex(faceState)

        // The computed index only sets where the row first opens; later selections move it through
        // the click handler below.
        val listState = rememberLazyListState(initialFirstVisibleItemIndex = firstVisibleItemIndex)

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .background(Color(0xE6FFFFFF)),
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,

            ) {
            // index is the item's position in childParams, and the click lambda captures it as the
            // target for scrollToItemCentered.
            items(childParams.size) { index ->
                val item = childParams[index]

                FaceAdjustmentOptionItem(
                    modifier = Modifier,
                    faceState = faceState,
                    item = item,
                    onClick = {
                        faceState.selectParam(item)
                        coroutineScope.launch {
                            // Launched in the scope remembered with the row, so the work is
                            // cancelled if the row leaves composition; selectParam has already run
                            // by then.
                            with(ComposeLayoutUtils) { listState.scrollToItemCentered(index) }
                        }
                    },
                )
            }
        }
    }
}

@Preview(locale = "ru", showBackground = true)
@Composable
private fun FaceAdjustmentOptionsBarPreview() {
    val faceState = remember {
        // The state is built once with a null argument and remembered, so preview recompositions
        // keep the same selection.
        FaceAdjustmentState(null).apply {
            setSelectedIndex(1)
        }
    }
    // Which of the two layouts this preview shows depends on what WindowMode.Companion.getWPA
    // returns for 1.
    FaceAdjustmentOptionsBar(faceState, 1)
}
