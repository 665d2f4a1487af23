/*
 * Holds home screen values in Compose snapshot state so that readers recompose when a setter
 * changes them. Each value is seeded from an optional HomeStateData, and falls back to zero or
 * false when that data is null.
 */
package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import com.telsatec.facemosaic.page.home.HomeStateData

class HomeUiState(data: HomeStateData? = null) {

    val blurAmbiguity: Int
        get() = _blurAmbiguity.intValue

    private val _blurAmbiguity: MutableIntState = mutableIntStateOf(data?.blurAmbiguity ?: 0)

    /**
     * Picks the mild count only when blurAmbiguity is exactly 0; any other value, such as 1 or -1,
     * selects severeFreeCount.
     */
    val remainingFreeCount: Int
        get() = if (blurAmbiguity == 0) mildFreeCount else severeFreeCount

    val mildFreeCount: Int
        get() = _mildFreeCount.intValue

    private val _mildFreeCount: MutableIntState = mutableIntStateOf(data?.mildFreeCount ?: 0)

    val severeFreeCount: Int
        get() = _severeFreeCount.intValue

    private val _severeFreeCount: MutableIntState = mutableIntStateOf(data?.severeFreeCount ?: 0)

    val isVipUser: Boolean
        get() = _vipUser.value

    private val _vipUser: MutableState<Boolean> = mutableStateOf(data?.isVipUser ?: false)

    /**
     * The setters write straight to the backing state with no range or sign checks.
     */
    fun setBlurAmbiguity(value: Int) {
        _blurAmbiguity.intValue = value
    }

    fun setMildFreeCount(value: Int) {
        _mildFreeCount.intValue = value
    }

    fun setSevereFreeCount(value: Int) {
        _severeFreeCount.intValue = value
    }

    fun setVipUser(value: Boolean) {
        _vipUser.value = value
    }
}
