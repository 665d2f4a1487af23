/*
 * Keeps several ColorSeekBars showing one shared RGBA color. When one bar reports a change, each
 * other bar moves its own channel to the new value and redraws its gradient from the other
 * channels. The bar's colorMode picks the channel: 0 red, 1 green, 2 blue, 3 alpha.
 */
package unnamed

import android.graphics.Color

import com.ralbenex.commont.widget.colorpicker.widget.ColorSeekBar

class ColorSeekBarSync // Update all the ColorSeekBars
    (vararg val bars: ColorSeekBar) : ColorListener {
    // Work is driven by the per-channel change flags on RgbaColor, so channels that did not change
    // cause no progress or gradient update.
    override fun onColorChanged(event: ChangeEvent, color: RgbaColor) {
        if (color.hasChange) {
            for (bar in bars) // Update all the ColorSeekBars
                // The bar that raised the event is skipped so its own value is not written back to
                // it while the user drags it.
                if (bar != event.source) when (bar.colorMode) {
                    // red bar
                    0 -> {
                        if (color.hasRedChange) bar.setProgressIfChanged(color.red)
                        // The gradient runs from zero to full red at the current green and blue,
                        // so it previews the color each red value would give.
                        if (color.hasGreenChange || color.hasBlueChange) {
                            bar.updateGradient(
                                Color.argb(0xFF, 0x00, color.green, color.blue),
                                Color.argb(0xFF, 0xFF, color.green, color.blue)
                            )
                        }
                    }
                    // green bar
                    1 -> {
                        if (color.hasGreenChange) bar.setProgressIfChanged(color.green)
                        if (color.hasRedChange || color.hasBlueChange) {
                            bar.updateGradient(
                                Color.argb(0xFF, color.red, 0x00, color.blue),
                                Color.argb(0xFF, color.red, 0xFF, color.blue)
                            )
                        }
                    }
                    // blue bar
                    2 -> {
                        if (color.hasBlueChange) bar.setProgressIfChanged(color.blue)
                        if (color.hasRedChange || color.hasGreenChange) {
                            bar.updateGradient(
                                Color.argb(0xFF, color.red, color.green, 0),
                                Color.argb(0xFF, color.red, color.green, 0xFF)
                            )
                        }
                    }
                    // alpha bar, value in percent
                    3 -> {
                        // Alpha is 0 to 255 but the bar shows percent, with integer division:
                        // alpha 128 gives 12800 / 255 = 50, and 255 gives 100.
                        if (color.hasAlphaChange) bar.setProgressIfChanged(color.alpha * 100 / 255)
                        // The gradient fades from fully transparent to opaque in the current RGB
                        // color, so any change to red, green or blue redraws it.
                        if (color.hasRgbChange) {
                            bar.updateGradient(
                                Color.argb(
                                    0,
                                    color.red,
                                    color.green,
                                    color.blue,
                                ),
                                Color.argb(
                                    0xFF,
                                    color.red,
                                    color.green,
                                    color.blue,
                                )
                            )
                        }
                    }
                }
        }
    }
}
