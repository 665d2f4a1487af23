/*
 * Shows a labelled horizontal seek bar: a caption from a string resource, an optional icon and the
 * current value rounded to a whole number, above a RangeSliderIcon drawn by horizontalSliderState.
 * The slider object is kept across recompositions and rebuilt only when its range, drawables,
 * colors or track sizes change, while each new value is pushed into it. Slider callbacks go
 * through private forwarders that read the listener from a rememberUpdatedState holder, so a
 * listener passed later receives events without rebuilding the slider. The rememberSeekBarListener
 * overloads keep one SliderListener per set of keys, built from a factory or from up to three
 * optional lambdas.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * Forwards the end of a drag to the listener the holder contains at call time; the scope argument
 * matches the slider callback but is not used here or in the two forwarders below.
 */
private fun onSeekEnd(
    seekBar: RangeSliderIcon,
    latest: State<SliderListener>,
    scope: SliderScope
) {
    latest.readListener().onEnd(seekBar)
}

private fun onSeekStart(
    seekBar: RangeSliderIcon,
    latest: State<SliderListener>,
    scope: SliderScope
) {
    latest.readListener().onStart(seekBar)
}

/**
 * The slider's isDragging flag is passed on as the listener's fromUser argument.
 */
private fun onSeekChange(
    seekBar: RangeSliderIcon,
    latest: State<SliderListener>,
    scope: SliderScope,
    value: Float,
    isDragging: Boolean
) {
    latest.readListener()
        .onValueChanged(seekBar, value, isDragging)
}

/**
 * Reads the holder each time instead of caching it, which is how the forwarders reach the newest
 * listener.
 */
private fun State<SliderListener>.readListener(): SliderListener {
    return value
}

@Composable
fun TopTextSeekBar(
    tips: Int,
    value: Float,
    valueFrom: Float,
    valueTo: Float,
    modifier: Modifier = Modifier,
    iconTips: Int = 0,
    enabled: Boolean = true,
    trackWidth: Int? = null,
    trackHeight: Int? = null,
    tickColor: IntArray? = null,
    tickDrawable: Drawable? = null,
    valueDrawable: Drawable? = null,
    listener: SliderListener,
    colorTrack: String = "#ff5573fa"
) {
    // value is not a key, so a new value alone keeps the same slider and reaches it through the
    // tipsText block below; changing any listed key builds a new slider starting at the current
    // value.
    val seekBar = remember(
        valueFrom,
        valueTo,
        valueDrawable,
        tickDrawable,
        tickColor,
        trackWidth,
        trackHeight,
        colorTrack
    ) {
        RangeSliderIcon(
            valueRange = valueFrom..valueTo,
            value = value,
            step = 0f,
            trackHeight = trackHeight?.dp ?: 20.dp,
            startDrawable = tickDrawable,
            endDrawable = valueDrawable,
            colors = tickColor,
            solidColor = android.graphics.Color.parseColor(colorTrack)
        ).also { seekBar ->
            seekBar.setTracking(true)
        }
    }

    // Assigned on every recomposition, so the slider follows enabled even though it is not a key
    // above.
    seekBar.enabled = enabled

    // Runs only when value changes: it first hands the value to the slider, then builds the label,
    // e.g. 49.6 gives "50" and 49.4 gives "49".
    val tipsText = remember(value) {
        seekBar.coerceAndSetValue(value)
        value.roundToInt().toString()
    }

    // Events are sent through this holder, so they reach the listener from the most recent
    // composition even if an earlier lambda is still held.
    val latest = rememberUpdatedState(newValue = listener)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 18.5.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = tips),
                    style = TextStyle(
                        color = Color(15, 24, 42, (255 * 0.8f).toInt()),
                        fontSize = 11.sp
                    )
                )
                // The default 0 means no icon; any other value is loaded as a drawable resource
                // id.
                if (iconTips != 0) {
                    Image(
                        painter = painterResource(id = iconTips),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 5.dp)
                            .width(15.dp)
                            .height(15.dp)
                    )
                }
            }
            // The 18.5dp end padding matches the slider's horizontal padding, so caption and
            // number line up with the ends of the track.
            Text(
                text = tipsText,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 18.5.dp),
                style = TextStyle(
                    color = Color(15, 24, 42, (255 * 0.8f).toInt()),
                    fontSize = 11.sp
                )
            )
        }
        // Padding before height adds 2dp above the 20dp slider; the horizontal padding after
        // fillMaxWidth insets the track by 18.5dp per side.
        horizontalSliderState(
            modifier = Modifier
                .padding(top = 2.dp)
                .height(20.dp)
                .fillMaxWidth()
                .padding(horizontal = 18.5.dp),
            slider = seekBar,
            onValueChange = { scope: SliderScope, newVal: Float, isDragging: Boolean ->
                onSeekChange(seekBar, latest, scope, newVal, isDragging)
            },
            onStart = { scope: SliderScope ->
                onSeekStart(
                    seekBar,
                    latest,
                    scope
                )
            },
            onEnd = { scope ->
                onSeekEnd(
                    seekBar,
                    latest,
                    scope
                )
            }
        )
    }
}

@Composable
@Preview(showBackground = true, showSystemUi = false)
fun TopTextSeekBarPreview() {
    // key1 = null selects the lambda overload with every callback null, since the factory
    // overloads have no default for factory.
    TopTextSeekBar(
        tips = android.R.string.untitled,
        value = 50f,
        valueFrom = 0f,
        valueTo = 100f,
        listener = rememberSeekBarListener(key1 = null)
    )
}

/**
 * factory runs on first composition and again only when a key changes; otherwise the same listener
 * is returned.
 */
@Composable
fun rememberSeekBarListener(
    key1: Any?,
    key2: Any?,
    key3: Any?,
    factory: () -> SliderListener,
): SliderListener = remember(key1, key2, key3) { factory() }

/**
 * The lambdas are captured when the listener is built, so lambdas passed on later compositions
 * take effect only after a key changes.
 */
@Composable
fun rememberSeekBarListener(
    key1: Any?,
    key2: Any?,
    key3: Any?,
    onSeekChange: (RangeSliderIcon.(Float, isDragging: Boolean) -> Unit)? = null,
    onSeekStart: (RangeSliderIcon.() -> Unit)? = null,
    onSeekEnd: (RangeSliderIcon.() -> Unit)? = null
): SliderListener = remember(key1, key2, key3) {
    DefaultSeekBarListener(onSeekChange, onSeekStart, onSeekEnd)
}

@Composable
fun rememberSeekBarListener(
    key1: Any?,
    key2: Any?,
    factory: () -> SliderListener,
): SliderListener = remember(key1, key2) { factory() }

@Composable
fun rememberSeekBarListener(
    key1: Any?,
    key2: Any?,
    onSeekChange: (RangeSliderIcon.(Float, isDragging: Boolean) -> Unit)? = null,
    onSeekStart: (RangeSliderIcon.() -> Unit)? = null,
    onSeekEnd: (RangeSliderIcon.() -> Unit)? = null
): SliderListener = remember(key1, key2) {
    DefaultSeekBarListener(onSeekChange, onSeekStart, onSeekEnd)
}

@Composable
fun rememberSeekBarListener(
    key1: Any?,
    factory: () -> SliderListener,
): SliderListener = remember(key1) { factory() }

@Composable
fun rememberSeekBarListener(
    key1: Any?,
    onSeekChange: (RangeSliderIcon.(Float, isDragging: Boolean) -> Unit)? = null,
    onSeekStart: (RangeSliderIcon.() -> Unit)? = null,
    onSeekEnd: (RangeSliderIcon.() -> Unit)? = null
): SliderListener = remember(key1) {
    DefaultSeekBarListener(onSeekChange, onSeekStart, onSeekEnd)
}

/**
 * Callbacks of a RangeSliderIcon seek bar: value changes (fromUser is true while the user drags)
 * and the start and end of a drag.
 */
interface SliderListener {
    /**
     * fromUser receives the isDragging flag from TopTextSeekBar's slider callback.
     */
    fun onValueChanged(event: RangeSliderIcon, value: Float, fromUser: Boolean)

    fun onStart(event: RangeSliderIcon)

    fun onEnd(event: RangeSliderIcon)
}
