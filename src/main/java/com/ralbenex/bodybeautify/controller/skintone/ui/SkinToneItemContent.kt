/*
 * Draws one entry of a lazy list of skin tone options for a given index, sized with
 * fillPaletteSize and marked selected when it equals selectedOption. Its click handler is a
 * SelectAndScrollAction built from the shared onSelect callback, coroutine scope and list state.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralbenex.bodybeautify.controller.skintone.SkinToneOption
import kotlinx.coroutines.CoroutineScope
import unnamed.SkinToneTheme

/**
 * Renders one skin tone option of the list and handles its selection.
 */
class SkinToneItemContent(
    private val options: List<SkinToneOption>,
    private val size: Int,
    private val selectedOption: SkinToneOption,
    private val theme: SkinToneTheme,
    private val onSelect: (SkinToneOption) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie within options, or the lookup throws.
        val option = options[index]
        val paletteModifier = Modifier
            .fillPaletteSize(size)
        // selected compares by equality, so any option equal to selectedOption shows as selected.
        SkinToneItem(
            modifier = paletteModifier,
            theme = theme,
            option = option,
            selected = selectedOption == option,
            onClick = remember(onSelect, option, coroutineScope, listState, index) {
                // Remembered with all five values as keys, so a new action is built only when one
                // of them changes.
                SelectAndScrollAction(
                    onSelect = onSelect,
                    option = option,
                    scope = coroutineScope,
                    state = listState,
                    index = index
                )
            }
        )
    }
}
