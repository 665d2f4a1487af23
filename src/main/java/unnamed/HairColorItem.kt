package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/** A colour preset of the customizing panel with its check state; it is itself the preset. */
class HairColorItem(spec: TimedIconSpec) :
    TimedIconSpec(spec.label, spec.startTime, spec.iconRes, spec.endTime) {
    val color: Color get() = colorValue()

    var selected: Boolean by mutableStateOf(false)
}
