/*
 * Renders one skin-tone grid cell by index. It looks up the option and checks whether that option
 * is the current selection. It then passes SkinToneItem a modifier from fillPaletteSize(itemSize)
 * and a click action that reports the option through onSelect.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralbenex.bodybeautify.controller.skintone.SkinToneOption
import unnamed.SkinToneTheme

internal class GridItemComposable(
    private val options: List<SkinToneOption>,
    private val itemSize: Int,
    private val selectedOption: SkinToneOption,
    private val theme: SkinToneTheme,
    private val onSelect: (SkinToneOption) -> Unit,
) {
    @Composable
    fun renderItem(
        scope: LazyGridItemScope,
        i: Int,
    ) {
        // i must be a valid index into options.
        val option = options[i]
        val modifier = Modifier.fillPaletteSize(itemSize)
        val isSelected = selectedOption == option
        // remember keeps the same ItemClickAction across recompositions until onSelect or option
        // changes, so SkinToneItem receives a stable click lambda.
        val onClick = remember(onSelect, option) { ItemClickAction(onSelect, option) }
        SkinToneItem(
            modifier = modifier,
            theme = theme,
            option = option,
            selected = isSelected,
            onClick = onClick,
        )
    }
}
