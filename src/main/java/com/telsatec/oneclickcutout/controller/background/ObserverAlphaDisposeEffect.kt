/*
 * When disposed, removes the given value-changed callback from the painter slider, so it stops
 * receiving value updates.
 */
package com.telsatec.oneclickcutout.controller.background

import androidx.compose.runtime.DisposableEffectResult
import unnamed.PainterSliderState
import unnamed.SliderScope

class ObserverAlphaDisposeEffect(
    private val slider: PainterSliderState,
    private val callback: Function3<SliderScope, Float, Boolean, Unit>,
) : DisposableEffectResult {

    override fun dispose() {
        slider.removeOnValueChangedListener(callback)
    }
}
