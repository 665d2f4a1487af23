/*
 * Holds observable string options and one WheelState each for year, month and day, and reads each
 * selection by indexing its list with that wheel's resultIndex.
 */
package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class DatePickerState(
    val initDay: Int,
    val initMonth: Int,
    val initYear: Int,
    startYear: Int = 1900,
    endYear: Int = 2100,
) {
    /**
     * The range is inclusive, so the defaults give 201 entries, "1900" through "2100".
     */
    var yearOptions by mutableStateOf(
        ArrayList((startYear..endYear).map { it.toString() }),
    )
    var monthOptions by mutableStateOf(ArrayList((1..12).map { it.toString() }))
    /**
     * Always 1 to 31, whatever month is selected.
     */
    var dayOptions by mutableStateOf(ArrayList((1..31).map { it.toString() }))
    /**
     * Evaluated on every read, so resultIndex must stay within the current list's bounds.
     */
    val selectedYear: String
        get() = yearOptions[yearWheel.resultIndex]
    val selectedMonth: String
        get() = monthOptions[monthWheel.resultIndex]
    val selectedDay: String
        get() = dayOptions[dayWheel.resultIndex]
    val yearWheel = WheelState()
    val monthWheel = WheelState()
    val dayWheel = WheelState()
}
