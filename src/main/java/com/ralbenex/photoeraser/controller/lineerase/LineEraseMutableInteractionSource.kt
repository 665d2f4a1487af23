/*
 * Holds the line-eraser panel's state in Compose state holders and routes LineEraseInteraction
 * events to a single listener. Events arrive through dispatch, emit or tryEmit. dispatch first
 * updates the style, size or auto-erase state, then forwards the event to the callback set by
 * setOnInteraction. The slider built from the given range sends its value changes back through
 * dispatch as StrokeWidth events. The interactions flow is empty, so anything collecting it
 * receives nothing.
 */
package com.ralbenex.photoeraser.controller.lineerase

import android.util.Range
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import unnamed.EraseView
import unnamed.RoundedRangeBar
import unnamed.SliderScope

class LineEraseMutableInteractionSource(range : Range<Float>) : MutableInteractionSource, EraseView {
    private val busyState = mutableStateOf(false)
    private val lineStyleState = mutableIntStateOf(0)
    /**
     * Unlike the other state, this starts at -1 and stays there until a LineSizeType event sets
     * it.
     */
    private val lineSizeState = mutableIntStateOf(-1)
    private val autoErase = mutableStateOf(false)
    private val lowerBound = range.lower
    private val upperBound = range.upper
    /**
     * The bar spans the range bounds and starts at the lower bound. Each value change becomes a
     * StrokeWidth event, so the listener sees every slider move.
     */
    private val lineEraser = RoundedRangeBar(
        lowerBound..upperBound,
        lowerBound,
        0f,
        16.dp,
        5.dp,
        2.5.dp,
    ).apply {
        addOnValueChangedListener { _, fl, _ ->
            dispatch(LineEraseInteraction.StrokeWidth(fl))
        }
    }

    private var onInteraction: ((LineEraseInteraction) -> Unit)? = null

    fun setOnInteraction(block: (LineEraseInteraction) -> Unit) {
        onInteraction = block
    }

    fun dispatch(interaction: LineEraseInteraction){
        // Only style, size and auto or manual events change state here. AutoErase always sets true
        // and ManualErase always sets false. StrokeWidth and every other kind fall to else and are
        // only forwarded.
        when(interaction) {
            is LineEraseInteraction.LineStyleType -> {lineStyle = interaction.type}
            is LineEraseInteraction.LineSizeType -> {lineSize = interaction.size}
            is LineEraseInteraction.AutoErase -> {isAutoErase = true}
            is LineEraseInteraction.ManualErase -> {isAutoErase = false}
            else -> {}
        }

        // State is updated before this call, so the callback already reads the new values. With no
        // callback set, an event only updates state.
        onInteraction?.invoke(interaction)
    }
    override val interactions: Flow<Interaction>
        get() = emptyFlow()

    override suspend fun emit(interaction: Interaction) {

        if (interaction is LineEraseInteraction) {
            dispatch(interaction)
        }
    }

    /**
     * Values that are not LineEraseInteraction are dropped, yet every call still returns true.
     */
    override fun tryEmit(interaction: Interaction): Boolean {
        if (interaction is LineEraseInteraction) {
            dispatch(interaction)
        }
        return true
    }

    var isAutoErase: Boolean
        set(value) {
            autoErase.value = value
        }
        get() = autoErase.value

    var lineSize: Int
        get() = lineSizeState.intValue
        set(value) {
            this.lineSizeState.intValue = value
        }

    var lineStyle: Int
        get() = lineStyleState.intValue
        set(value) {
            this.lineStyleState.intValue = value
        }

    val eraserSize: RoundedRangeBar
        get() = lineEraser

    /**
     * The same bar is exposed both here and as eraserSize, so both share one value.
     */
    override val brushSizer: SliderScope
        get() = lineEraser

    /** True while an undo step runs; the step clears it when done. */
    val isBusy: Boolean
        get() = busyState.value

    override fun setBusy(busy: Boolean) {
        busyState.value = busy
    }
}
