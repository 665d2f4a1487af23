package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * The state of one wheel of a picker: the index of the item the wheel rests on. Written from its user,
 * `DatePickerState`, which reads `resultIndex` into its option lists.
 */
class WheelState {
    var resultIndex by mutableIntStateOf(0)
}
