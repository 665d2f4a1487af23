/*
 * Holds an observable collapse value, which starts as Collapsed.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * @property state 当前状态
 */
class CollapseState {

    val state: MutableState<CollapseState2> = mutableStateOf(CollapseState2.Collapsed)
}
