/*
 * Holds the state of a text input for Compose: text, counter and content are snapshot state, so
 * writes to them recompose their readers, while enabled and index are plain fields that do not.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ralbenex.usercenter.R

class TextInputState(
    text: String = "",
    counter: Int = 0,
    enabled: Boolean = false,
    index: Int = R.string.placeholder,
) {
    var text by mutableStateOf(text)

    var enabled: Boolean = enabled

    var counter by mutableIntStateOf(counter)

    var index: Int = index

    var content: (@Composable () -> Unit)? by mutableStateOf(null)

}
