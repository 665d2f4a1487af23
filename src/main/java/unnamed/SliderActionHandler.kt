/*
 * Applies a slider action of type 7 or 8 to the art effect state and ignores default actions and
 * all other types. execute reads the selected item's current start value (type 7) or end value
 * (type 8). It then emits the packed value as a revision and pushes the new value into the
 * matching slider, onEffectChanged for 7 and onStateChanged for 8.
 */
package unnamed

import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState

class SliderActionHandler(private var sliderAction: SliderAction) :  BaseArtEffect() {


    override suspend  fun execute(state: ArtEffectState) {
        if (sliderAction.isDefault) return

        val id = sliderAction.type
        if (id != 7 && id != 8) return

        val oldSliderAction = resolveValue(state, id)
        LogUtils2.e2("oldSliderAction", oldSliderAction, sliderAction)
        state.lazyState.emitRevision(sliderAction.packedValue)
        selectSlider(state, id)?.setValueProgrammatically(sliderAction.value)
        // Keep the value read from the state in place of the one just applied
        sliderAction = oldSliderAction
        state.refreshSelection()
    }

    fun resolveValue(state: ArtEffectState, id: Int): SliderAction {
        val startFirst = isModeSeven(id)
        val item = state.selectedItem
        // With no selected item, or with the start or end disabled, this returns DEFAULT; after
        // the swap in execute, a later execute then returns at once.
        item ?: return SliderAction.DEFAULT
        if (startFirst) {
            return if (item.isStartEnabled) SliderAction(id, item.startValue) else SliderAction.DEFAULT
        }
        return if (item.isEndEnabled) SliderAction(id, item.endValue) else SliderAction.DEFAULT
    }
    fun isModeSeven(id: Int) = id == 7

    fun selectSlider(state: ArtEffectState, id: Int) =
        when (isModeSeven(id)) {
            true -> state.onEffectChanged

            else -> state.onStateChanged
        }

}
