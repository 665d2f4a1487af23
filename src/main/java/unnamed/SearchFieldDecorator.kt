/*
 * Draws the frame around a text field: a 44dp rounded light-gray bar with a search icon on the
 * left, the editable text in a middle box, and a clear button on the right. One Boolean state
 * switches both ends. While it is true, a hint text is drawn over the inner field. While it is
 * false, the clear icon animates into view. The click callback goes to the clear icon and runs
 * when that icon is tapped.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telsatec.search.R

/**
 * The state is read during composition, so when its value changes the decoration recomposes and
 * the hint and clear icon swap together.
 */
class SearchFieldDecorator(
    private val state: State<Boolean>,
    private val clickAction: () -> Unit
) : TextFieldDecorator {
    @Composable
    override fun Decoration(innerTextField: @Composable () -> Unit) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(
                    color = Color(0xFFF3F3F3),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(start = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Icon(
                Icons.Default.Search,
                modifier = Modifier
                    .size(24.dp),
                tint = Color(0xFF989BA3),
                contentDescription = "search"
            )
            // weight(1f) gives this box all the width left over after the search icon and clear
            // button. The text area therefore narrows when the clear button appears.
            Box(
                modifier = Modifier
                    .weight(1f)
            ) {
                // The inner field is composed before the hint, so the hint Text is stacked on top
                // of it inside the Box.
                innerTextField()
                if (state.value) {
                    Text(
                        text = stringResource(R.string.search_hint),
                        color = Color(0x660F172A),
                        fontSize = 14.sp
                    )
                }
            }
            // The clear button is visible exactly when the hint is hidden. Inside the Row its
            // enter and exit animations change width, so the text box resizes with them.
            AnimatedVisibility(visible = !state.value) {
                drawClearIcon(
                    clickAction,
                    this
                )
            }
        }
    }

    @Composable
    private fun drawClearIcon(onClick: () -> Unit, scope: AnimatedVisibilityScope) {
        // The order of modifiers sets the touch target. size(40dp) and clickable come first, so
        // the tappable area is 40dp. wrapContentSize then centres the 18dp grey circle inside it.
        // The 4dp padding leaves about 10dp for the glyph (18 - 2×4).
        Icon(
            Icons.Default.Clear,
            modifier = Modifier
                .size(40.dp)
                .clickable { onClick() }
                .wrapContentSize()
                .background(color = Color(0xFFD8D8D8), shape = CircleShape)
                .size(18.dp)
                .padding(4.dp),
            tint = Color(0xFF747881),
            contentDescription = "clear"
        )
    }
}
