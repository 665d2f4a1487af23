/*
 * Holds three slider states for the erase panel: brush size, strength and feather. It restores
 * them from MMKV when constructed and writes them back when the rendered content is disposed. Each
 * slider interaction goes through sliderInteractionChange. That method copies Change offsets into
 * sliderValues, matching the event's anchor to a state by identity, then forwards every event to
 * the optional listener. renderContent slides EraseUI in from the bottom while the panel is
 * visible and not hidden, or whenever page is 1.
 */
package com.telsatec.oneclickcutout.controller.erase

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.unit.IntOffset
import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import unnamed.EffectSettings
import unnamed.CutoutLayerHost
import unnamed.GsonHolder
import unnamed.LogUtils2
import unnamed.PainterSliderState
import unnamed.EraseUI
import unnamed.StrokeStyle
import unnamed.createSliderState

class EraseControllerContent : CutoutLayerHost {

    /**
     * The stored value is a JSON list of three floats in the order brush size, strength, feather.
     */
    private val preferenceKey = "oneClickEraseKey"

    /**
     * Each slider gets a value range and a separate mapped range; brush size pairs 40..300 with
     * 1..100, while strength uses 0..100 for both.
     */
    private val brushSizeState: PainterSliderState = createSliderState(
        valueRange = 40f..300f,
        mappedRange = 1f..100f
    )

    private val strengthState: PainterSliderState = createSliderState(
        valueRange = 0f..100f,
        mappedRange = 0f..100f
    )

    /**
     * Feather pairs a 0..500 value range with a 0..100 mapped range.
     */
    private val featherState: PainterSliderState = createSliderState(
        valueRange = 0f..500f,
        mappedRange = 0f..100f
    )

    /**
     * When null, change events still update sliderValues but go no further.
     */
    private var sliderListener: ((TextSliderInteraction) -> Unit)? = null

    /**
     * Filled only by Change events; init never seeds it from the restored slider values.
     */
    val sliderValues = StrokeStyle()

    /**
     * Built with a reference to sliderInteractionChange as its callback.
     */
    private val interactionSource: EraseMutableInteractionSource =
        EraseMutableInteractionSource(::sliderInteractionChange)

    val brushSizeValue: Float
        get() = brushSizeState.value

    val strengthValue: Float
        get() = strengthState.value

    val featherValue: Float
        get() = featherState.value

    private val visibleState: MutableState<Boolean> = mutableStateOf(true)
    /**
     * Both flags are Compose state, so setVisible and setHidden re-evaluate shouldShow in
     * renderContent.
     */
    private val hiddenState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The === checks need the anchor to be the exact state object. A Change from any other anchor
     * updates nothing, and non-Change interactions skip the update; all of them are still
     * forwarded.
     */
    private fun sliderInteractionChange(interaction: TextSliderInteraction) {
        if (interaction is TextSliderInteraction.Change) {
            when {
                interaction.anchor === brushSizeState -> {
                    sliderValues.size = interaction.offset
                }

                interaction.anchor === strengthState -> {
                    sliderValues.percent = interaction.offset
                }

                interaction.anchor === featherState -> {
                    sliderValues.blurRadius = interaction.offset
                }
            }
        }
        sliderListener?.invoke(interaction)
    }

    init {
        // Restore saved slider values, falling back to defaults
        val jsonString = EffectSettings.mmkv.getString(preferenceKey, null)
        var values: List<Float>? = null
        // A missing entry, or one that Gson fails to parse, leaves values null and leads to the
        // defaults.
        if (jsonString != null) {
            try {
                values = GsonHolder.fromJson(
                    jsonString,
                    GsonHolder.listTypeOf(Float::class.javaObjectType)
                )
            } catch (ignored: Exception) {
            }
        }
        // Only a list of exactly three is applied; for example, a stored list of two floats falls
        // back to 50, 40 and 30.
        if (values != null && values.size == 3) {
            brushSizeState.coerceAndSetValue(values[0])
            strengthState.coerceAndSetValue(values[1])
            featherState.coerceAndSetValue(values[2])
        } else {
            brushSizeState.withLinearValue(50f)
            strengthState.withLinearValue(40f)
            featherState.withLinearValue(30f)
        }
        LogUtils2.log(values)
    }

    fun clearSliderListener() {
        sliderListener = null
    }

    @Composable
    override fun renderContent(viewModel: OneClickCutoutViewModel, page: Int) {
        // remember keeps one derived state across recompositions, and structural equality stops an
        // unchanged result from recomposing AnimatedVisibility.
        val shouldShow by remember {
            derivedStateOf(structuralEqualityPolicy()) { isVisible() && !isHidden() }
        }
        // On page 1 the panel shows regardless of the flags; both enter and exit use the full
        // height, so it rises from below and sinks back down.
        AnimatedVisibility(
            visible = shouldShow || page == 1,
            enter = slideIn(
                initialOffset = { size -> IntOffset(0, size.height) }
            ),
            exit = slideOut(
                targetOffset = { size -> IntOffset(0, size.height) }
            )
        ) {
            // The states are handed over as erase, brush and offset in that order, and page
            // becomes type.
            EraseUI(
                type = page,
                erase = brushSizeState,
                brush = strengthState,
                offset = featherState,
                eraseMutableInteractionSource = interactionSource,
            )
        }
        // The key is constant, so the effect is not restarted by recomposition and the values are
        // saved only once, on dispose.
        DisposableEffect(key1 = preferenceKey) {
            // Persist the slider values when the content leaves composition
            onDispose {
                // The list order must match the indices that init reads back.
                val json = GsonHolder.toJsonWithType(
                    listOf(
                        brushSizeState.value,
                        strengthState.value,
                        featherState.value,
                    ),
                    GsonHolder.listTypeOf(Float::class.javaObjectType)
                )
                EffectSettings.mmkv.putString(preferenceKey, json)
            }
        }
    }

    @Composable
    override fun render(
        viewModel: OneClickCutoutViewModel,
        holder: SaveableStateHolder,
        page: Int
    ) {
        // Explicitly calls the CutoutLayerHost default implementation.
        super<CutoutLayerHost>.render(viewModel, holder, page)
    }

    fun setSliderListener(listener: (TextSliderInteraction) -> Unit) {
        sliderListener = listener
    }

    fun setHidden(isHidden: Boolean) {
        hiddenState.value = isHidden
    }

    fun isHidden(): Boolean {
        return hiddenState.value
    }

    fun isVisible() = visibleState.value

    fun setVisible(visible: Boolean) {
        visibleState.value = visible
    }
}
