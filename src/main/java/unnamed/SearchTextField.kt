/*
 * Single-line search input built on BasicTextField, decorated as a rounded grey row holding a
 * search icon, the text area with an optional placeholder, and a cancel icon. The field keeps no
 * text of its own: it reads the value through the query lambda and reports each edit to
 * onQueryChange, so the caller must feed the new value back for typing to show. Any keyboard
 * action runs the latest onSearch, and tapping the cancel icon calls onCancel.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.stickers.R

/**
 * SearchTextField 用于表示可输入的搜索框
 */
@Composable
fun SearchTextField(
    modifier: Modifier = Modifier,
    query: () -> String,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onCancel: () -> Unit,
    interactionSource: MutableInteractionSource? = null,
    placeholder: @Composable (() -> Unit)? = null,
) {
    // The KeyboardActions below is created once, so it reads onSearch through this updated state
    // to call the newest callback rather than the one captured at first composition.
    val currentOnSearch by rememberUpdatedState(onSearch)
    // Any IME action triggers the search
    val keyboardActions = remember { KeyboardActions { currentOnSearch() } }
    // query() is called on each recomposition; holding the result in state lets the derived
    // emptiness flag below observe new text.
    val queryText by rememberUpdatedState(query())
    // derivedStateOf reports a change only when emptiness flips, e.g. typing "a" then "ab" changes
    // it once, so readers of isQueryEmpty are not invalidated on every keystroke.
    val isQueryEmpty by remember { derivedStateOf { queryText.isEmpty() } }
    val localTextStyle = LocalTextStyle.current
    // remember has no keys, so the style is built from the LocalTextStyle seen at first
    // composition and later changes to it are not picked up.
    val searchTextStyle = remember {
        localTextStyle.copy(
            color = TelsaTecColors.textColor,
            fontSize = 14.sp,
        )
    }
    BasicTextField(
        value = queryText,
        onValueChange = {
            onQueryChange(it)
        },
        modifier = modifier,
        readOnly = false,
        textStyle = searchTextStyle,
        keyboardOptions = KeyboardOptions.Default.copy(
            imeAction = ImeAction.Search
        ),
        keyboardActions = keyboardActions,
        singleLine = true,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(TelsaTecColors.primaryColor),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(34.dp)
                    .background(Color(0xFFF3F3F3), RoundedCornerShape(6.dp)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_sticker_search),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 12.dp, end = 4.dp)
                        .size(20.dp)
                )
                // weight(1f) gives the text area the width left after the icons; the placeholder
                // is drawn over the inner field from the top-start while the query is empty.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    innerTextField()
                    if (isQueryEmpty) {
                        placeholder?.invoke()
                    }
                }
                // The cancel icon shows only while there is text, so clearing the query hides it.
                if (!isQueryEmpty) {
                    // Padding placed after size and clickable keeps the touch area at 32dp while
                    // the drawn icon shrinks to 16dp (32 minus 8 on each side).
                    Image(
                        painter = painterResource(R.drawable.ic_sticker_cancel_search),
                        contentDescription = null,
                        modifier = Modifier
                            .size(32.dp)
                            .clickable(onClick = { onCancel() })
                            .padding(8.dp),
                    )
                }
            }
        }
    )
}
