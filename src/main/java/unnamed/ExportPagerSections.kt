package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralbenex.exporter.R

/**
 * The export size options. Choosing the custom option opens the custom size dialog; a confirmed
 * size goes through the controller's applyCustomSize (and its pending larger size through
 * commitCustomSize), so the size lock is checked as for any option.
 */
@Composable
fun SizeSelectorSection(modifier: Modifier, sizeSelectorController: SizeSelectorController) {
    IndicatorOutlinedGroupButton(modifier, sizeSelectorController)

    if (sizeSelectorController.shouldShowCustomSize()) {
        val scope = rememberCoroutineScope()
        Dialog(onDismissRequest = { sizeSelectorController.clearCustomSelection() }) {
            CustomSize(
                size = sizeSelectorController.getCustomItemSize(),
                onDismiss = { sizeSelectorController.clearCustomSelection() },
                onConfirm = { size ->
                    sizeSelectorController.applyCustomSize(scope, size)
                    if (sizeSelectorController.hasCustomSize()) {
                        sizeSelectorController.commitCustomSize(scope)
                    }
                    sizeSelectorController.clearCustomSelection()
                }
            )
        }
    }
}

/**
 * The device-specific sizes of the selected size (see SizeFormats); nothing while there are none.
 * [isCompression] tells whether the pager shows its pages in several columns.
 */
@Composable
fun SizeSelectorWithFlag(modifier: Modifier, sizeSelectorController: SizeSelectorController, isCompression: Boolean) {
    val items = sizeSelectorController.getDeviceSizes()
    if (items.isEmpty()) return
    val scope = rememberCoroutineScope()
    ItemGrid(
        modifier = if (isCompression) modifier.fillMaxWidth() else modifier,
        title = stringResource(R.string.save_specific_size),
        subtitle = sizeSelectorController.range.resolve(),
        items = items,
        selected = sizeSelectorController.getDefaultValue(),
        onSelect = { sizeSelectorController.applyAsync(scope, it) },
    )
}

/** The VIP offer shown to a user who is not VIP; a tap calls [onBackClicked]. */
@Composable
fun PaddedButton(modifier: Modifier, onBackClicked: () -> Unit) {
    Image(
        painter = painterResource(R.mipmap.new_save_vip),
        contentDescription = null,
        contentScale = ContentScale.FillWidth,
        modifier = modifier.fillMaxWidth().clickable(onClick = onBackClicked),
    )
}

/** Width and height entry for a custom export size, starting from [size]. */
@Composable
fun CustomSize(size: IntSize, onDismiss: () -> Unit, onConfirm: (IntSize) -> Unit) {
    val width = remember(size) { mutableStateOf(size.width.toString()) }
    val height = remember(size) { mutableStateOf(size.height.toString()) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            modifier = Modifier.padding(top = 15.dp),
            text = stringResource(R.string.save_custom),
            color = TelsaTecColors.instance.textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
        Row(
            modifier = Modifier.padding(start = 10.dp, top = 20.dp, end = 10.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            OutlinedTextField(
                value = width.value,
                onValueChange = { width.value = it.filter(Char::isDigit) },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.save_dialog_width)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            OutlinedTextField(
                value = height.value,
                onValueChange = { height.value = it.filter(Char::isDigit) },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.save_dialog_height)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        }
        HorizontalDivider(modifier = Modifier.padding(top = 10.dp), color = Color(0XFFDFDFDF))
        Row(modifier = Modifier.fillMaxWidth().height(50.dp)) {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxHeight().weight(1f),
                content = { Text(text = stringResource(com.ralbenex.commont.R.string.dialog_cancel), color = TelsaTecColors.instance.textColor) },
            )
            VerticalDivider(color = Color(0XFFDFDFDF))
            TextButton(
                onClick = {
                    // Empty or too long entries read as 0, which applyCustomSize ignores.
                    onConfirm(IntSize(width.value.toIntOrNull() ?: 0, height.value.toIntOrNull() ?: 0))
                },
                modifier = Modifier.fillMaxHeight().weight(1f),
                content = { Text(text = stringResource(com.ralbenex.commont.R.string.dialog_confirm), color = TelsaTecColors.instance.textColor) },
            )
        }
    }
}
