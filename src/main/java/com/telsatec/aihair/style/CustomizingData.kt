/*
 * Holds a hair customizing popup's state: colour presets, hairstyle options, a fringe flag and the
 * chosen colours and style. These are seeded from EffectSettings at construction and written back
 * by saveSelection. As a PopupPositionProvider it also sizes the shared bubble and aims its arrow
 * on each layout pass. Presets, styles and the bubble load lazily, and the flag and style are
 * Compose states that callers may replace through setters.
 */
package com.telsatec.aihair.style

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import java.util.LinkedList
import unnamed.EffectSettings
import unnamed.HairColorItem
import unnamed.HairColorPresets
import unnamed.HairResult
import unnamed.HairStyleProvider

class CustomizingData(context: Context) : PopupPositionProvider,
    Density by Density(context) {
    private val bubbleBackground = lazy { BubbleBackground(this) }
    private val popupProperties = PopupProperties(focusable = false, excludeFromSystemGesture = false)
    private val items = lazy { HairColorPresets.getDefaultPresets().map { HairColorItem(it) } }
    private val options = lazy { HairStyleProvider.loadHairStyles(context) }
    private var _enabledState = mutableStateOf(EffectSettings.aiHairCustomHasFringe)
    /**
     * Keeps selection order, and holds the same objects as getItems(), which saveSelection needs
     * in order to find their indexes.
     */
    private val _selectedItems = LinkedList<HairColorItem>()

    /**
     * Stored indexes outside the preset list are skipped, so [1, 9] with eight presets selects
     * only item 1.
     */
    init {
        val indexes = EffectSettings.getAiHairCustomColorIndexes()
        for (index in indexes) {
            getItems().getOrNull(index.toInt())?.also { item ->
                item.selected = true
                _selectedItems.add(item)
            }
        }
    }

    /**
     * Falls back to the first style when the saved index is out of range; first() throws if no
     * styles load.
     */
    private var _selectedOption = mutableStateOf(
        getOptions().getOrNull(EffectSettings.aiHairCustomHairstyleIndex)
            ?: getOptions().first()
    )

    // Centres the popup horizontally above the anchor and points the bubble's arrow at the anchor's centre.
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Integer division centres the popup in the window, so a width of 1080 and a popup of 600
        // gives x = 240; y puts the popup 13 dp above the anchor's top.
        val x = (windowSize.width - popupContentSize.width) / 2
        val y =
            anchorBounds.top - popupContentSize.height - 13.dp.roundToPx()
        bubbleBackground.value.getBubble().apply {
            setBounds(0, 0, popupContentSize.width, popupContentSize.height)
            // The anchor centre 540, x 240, arrowStart 40 and arrowWidth 20 give 540 - 290 = 250.
            setArrowOffset(
                (anchorBounds.left + anchorBounds.width / 2f) -
                    (x + arrowStart + arrowWidth / 2f)
            )
        }
        return IntOffset(x, y)
    }

    fun getItems(): List<HairColorItem> = items.value

    fun getBubbleDp(): Dp {
        return bubbleBackground.value.getBubble().arrowHeight.toDp()
    }

    fun getEnabledState(): MutableState<Boolean> {
        return _enabledState
    }

    fun getPopupProperties(): PopupProperties {
        return popupProperties
    }

    fun getSelectedItems(): LinkedList<HairColorItem> {
        return _selectedItems
    }

    fun getSelectedOption(): MutableState<HairResult> {
        return _selectedOption
    }

    fun setSelectedOption(selectedOption: MutableState<HairResult>) {
        _selectedOption = selectedOption
    }

    fun getOptions(): List<HairResult> {
        return options.value
    }

    fun getBubbleBackground(): BubbleBackground = bubbleBackground.value

    fun saveSelection() {
        EffectSettings.apply {
            // indexOf returns -1 when the chosen style is not in the options list.
            aiHairCustomHairstyleIndex = getOptions().indexOf(_selectedOption.value)
            aiHairCustomHasFringe = _enabledState.value
            setAiHairCustomColorIndexes(_selectedItems.map { getItems().indexOf(it) })
        }
    }

    fun setEnabledState(enabledState: MutableState<Boolean>) {
        _enabledState = enabledState
    }
}
