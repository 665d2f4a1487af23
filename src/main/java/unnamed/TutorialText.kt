/*
 * Shows a text followed by a clickable question-mark icon at its end. The string ends with an
 * inline-content marker under the key Tutorial, and the same key maps to an InlineTextContent
 * holding the icon, so Text puts the icon where the marker is during layout.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.telsatec.facemosaic.R

@Composable
fun TutorialText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign = TextAlign.Center,
    onClick: () -> Unit,
) {
    // Rebuilt only when text changes, while the icon content below is recreated on each
    // recomposition, so it always captures the current onClick.
    val annotatedString = remember(text) {
        buildAnnotatedString {
            append(text)
            appendInlineContent("Tutorial")
        }
    }

    val density = LocalDensity.current
    // Both placeholder sides are 32 dp converted to sp through the current density, so the
    // reserved space stays 32 dp at any font scale.
    val tutorialIcon = InlineTextContent(
        // Placeholder tells text layout the expected size and vertical alignment of
        // children composable.
        placeholder = Placeholder(
            width = with(density) { 32.dp.toSp() },
            height = with(density) { 32.dp.toSp() },
            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
        ),
    ) {
        Icon(
            painterResource(id = R.mipmap.fm_icon_question_mark),
            modifier = Modifier
                .padding(start = 4.dp)
                .size(32.dp)
                .clickable(onClick = onClick),
            contentDescription = null
        )
    }

    // This key must equal the one given to appendInlineContent, or no icon is drawn.
    val inlineContent = mapOf("Tutorial" to tutorialIcon)
    Text(
        modifier = modifier,
        text = annotatedString,
        color = color,
        fontSize = fontSize,
        textAlign = textAlign,
        inlineContent = inlineContent
    )
}
