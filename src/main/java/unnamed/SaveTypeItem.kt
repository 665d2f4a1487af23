/*
 * Renders export choices. SaveTypeItemNode lays out one option as a clickable column with a 24 dp
 * icon above a 10 sp label and hands that option back to onClick. rememberVideoSaveTypeItemList
 * builds the save and more options once and keeps the same list across recompositions.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.exporter.R

@Composable
fun SaveTypeItemNode(
    modifier: Modifier = Modifier,
    option: ExportOption,
    onClick: (ExportOption) -> Unit
) {
    // The resolved label is also the icon's content description, so screen readers announce the
    // same text.
    val label = stringResource(option.labelRes)
    Column(
        modifier = modifier
            .clickable { onClick(option) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(model = option.icon, contentDescription = label, Modifier.size(24.dp))
        Text(text = label, color = option.textColor, fontSize = 10.sp)
    }
}

@Stable
@Composable
fun rememberVideoSaveTypeItemList() = remember {
    // Only types 0 and 1 are created here, with a blue label for the save entry and a dark one for
    // the more entry.
    listOf(
        ExportOption(
            type = 0,
            icon = R.mipmap.save,
            labelRes = R.string.save_function_save,
            textColor = Color(0xFF3D73FF)
        ),
        ExportOption(
            type = 1,
            icon = R.mipmap.share_more,
            labelRes = R.string.save_function_more,
            textColor = Color(0xFF0F172A)
        )
    )
}
