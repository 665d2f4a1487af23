/*
 * Shows a bottom sheet of share options and reports the chosen option as an int code.
 * SharingMethodSelector opens a ModalBottomSheet only while visible is true. Its content builds
 * the option list once and draws each option as a transparent button with an icon and a label,
 * laid out in an evenly weighted row. A click goes through onMethodClick, which reports the code
 * mapped from the item's type and then calls onDismiss, so the caller gets the choice before it is
 * asked to close the sheet. The sheet stays open until the caller sets visible to false.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.R

@Composable
private fun ModalSheetContent(
    onItemSelected: (shareCode: Int) -> Unit,
    onDismiss: () -> Unit,
    scope: ColumnScope
) {
    SharingMethodSelectorContent(
        onItemSelected = onItemSelected,
        onDismiss = onDismiss,
    )
}

@Composable
private fun SharingMethodItemContent(
    w: SharingMethod,
    scope: RowScope
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // The label is resolved once and serves as both the image's content description and the
        // visible text, so screen readers announce the same words that are shown.
        val label = stringResource(w.labelRes)

        // The icon resource id is passed directly as the image model.
        AsyncImage(
            model = w.iconRes,
            contentDescription = label,
            modifier = Modifier.size(40.dp)
        )

        Text(text = label, fontSize = 10.sp)

    }
}

@Composable
fun SharingMethodItem(
    modifier: Modifier = Modifier,
    w: SharingMethod,
    onClick: () -> Unit
) {

    // The container is transparent in both enabled and disabled states, and the content colour is
    // the same in both, so only the icon and label show against the sheet's dark background.
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color(0xFFEAEAEA),
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color(0xFFEAEAEA)
        ),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp)
    ) {

        SharingMethodItemContent(w, this)
    }
}


@Composable
fun SharingMethodSelector(
    modifier: Modifier = Modifier,
    visible: Boolean,
    onDismiss: () -> Unit,
    onItemSelected: (shareCode: Int) -> Unit
) {
    // When visible is false, nothing is composed, so the sheet leaves the composition at once.
    if (visible) {
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            modifier = modifier.fillMaxWidth(),
            containerColor = Color(0xFF202022)
        ) {

            ModalSheetContent(
                onItemSelected = onItemSelected,
                onDismiss = onDismiss,
                scope = this,
            )
        }
    }
}

@Composable
fun SharingMethodSelectorContent(
    modifier: Modifier = Modifier,
    onItemSelected: (Int) -> Unit,
    onDismiss: () -> Unit
) {


    // remember keeps the list across recompositions, so the sequence is mapped and filtered only
    // when this content enters composition.
    val methods = remember { buildSharingMethods() }


    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.v_dialog_share_app),
            color = Color(0xFFEAEAEA),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )

        // Each item takes weight 1f, so the items share the width equally; for example, five valid
        // methods each get one fifth.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp, bottom = 36.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            for (w in methods) {
                SharingMethodItem(
                    modifier = Modifier.weight(1f),
                    w = w,
                    onClick = { onMethodClick(onItemSelected, w, onDismiss) }
                )
            }
        }
    }
}

/**
 * The preview passes no-op callbacks, so clicks in the preview do nothing.
 */
@Preview
@Composable
fun SharingMethodSelectorPreview() {
    SharingMethodSelectorContent(
        onItemSelected = ::ignoreIndex,
        onDismiss = ::ignoreClick
    )
}

//region bridge

fun buildSharingMethods(): List<SharingMethod> {
    // The yield order is the display order. Items that fail isValidMethod are dropped after
    // mapping, so the row can hold fewer than five items, or none, while the title still shows.
    return sequence {
        yield(1)
        yield(2)
        yield(5)
        yield(3)
        yield(6)
    }.map(::toSharingMethod).filter(::isValidMethod).toList()
}

private fun toSharingMethod(i: Int): SharingMethod {
    return createColorfulShareItem(i)
}

/**
 * A no-op that matches the onItemSelected signature and is used only by the preview.
 */
private fun ignoreIndex(i: Int) {}

private fun onMethodClick(
    onItemSelected: (Int) -> Unit,
    w: SharingMethod,
    onDismiss: () -> Unit
) {
    // The selection is reported before onDismiss, so the caller can act on the code before hiding
    // the sheet.
    onItemSelected.invoke(mapShareCode(w.type))
    onDismiss.invoke()
}

// Only items with both a label and an icon are shown
private fun isValidMethod(w: SharingMethod) = w.labelRes != 0 && w.iconRes != 0


/**
 * A no-op that matches the onDismiss signature and is used only by the preview.
 */
private fun ignoreClick() {}
//endregion
