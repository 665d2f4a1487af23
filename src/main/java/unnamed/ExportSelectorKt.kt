/*
 * Shows a save/export panel: a heading whose subtitle is the export file size as readable text,
 * above a rounded horizontal row of seven save/share choices that reports the tapped choice's
 * integer type. Each choice is a SharingMethod built from that integer type, which the lookup
 * functions below turn into an icon, label, share code or name. Unknown types fall back to 0 for
 * resources, 1000 for the code and "unknown<type>" for the name.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.exporter.R
import java.util.Locale

@Composable
fun ExportSelector(
    modifier: Modifier,
    sizeState: () -> FileSizeState,
    onSelect: (Int) -> Unit,
) {
    // Built once per composition site; the list order (types 0 to 6) is the on-screen order.
    val items = remember { createShareItems() }
    // Keeps the latest FileSizeState in a State object, so the derived label below sees new sizes
    // without being re-remembered.
    val state = rememberUpdatedState(sizeState())
    val context = LocalContext.current
    // derivedStateOf recomputes the label only when state.value changes; the context is the one
    // captured when this was first remembered.
    val label by remember {
        derivedStateOf { formatFileSize(context, state.value) }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GroupHead(title = stringResource(R.string.save_export), subtitle = label)

        LazyRow(
            modifier = Modifier
                .padding(start = 10.dp, top = 12.dp, end = 10.dp)
                .height(60.dp)
                .solidBorder(
                    6.dp,
                    0.dp,
                    4.dp,
                    Color(1086766268),
                    Color.White,
                    RoundedCornerShape(30.dp),
                )
                .clip(RoundedCornerShape(30.dp)),
            content = {
                buildItems(items,onSelect,this)
            }
        )

    }
}

@Preview(showBackground = true)
@Composable
fun ExportSelectorPreview() {
    // 50 * 500L is 25000 bytes, which formatFileSize shows in the KB form (about 24.41).
    ExportSelector(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        sizeState = { FileSizeState.Bytes(50 * 500L) },
        onSelect = {},
    )
}

/**
 * Adds each choice to the row with a divider between neighbours, so n choices give 2n - 1 row
 * entries (7 give 13).
 */
private fun buildItems(
    list: List<SharingMethod>,
    onClick: (Int) -> Unit,
    lazyRowScope: LazyListScope
) {
    for (i in 0 until list.size) {
        val item = list[i]
        // The type is the item key, so types in the list must be unique or LazyRow will fail on
        // duplicate keys.
        lazyRowScope.item(
            key = item.type,
            contentType = 0,
            content = {
                Column(
                    modifier = Modifier
                        .width(72.dp)
                        .clickable { onClick(item.type) }
                        .fillParentMaxHeight()
                        .padding(top = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = item.iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                    // Only the type 0 label takes the theme's primary colour; all others use a
                    // fixed dark colour.
                    Text(
                        text = stringResource(id = item.labelRes),
                        modifier = Modifier.padding(top = 2.dp),
                        fontSize = 10.sp,
                        color = if (item.type == 0) TelsaTecColors.instance.primaryColor else Color(0xFF0F172A)
                    )
                }
            }
        )

        // No divider after the last choice. Dividers use a separate contentType (-1) so they are
        // not recycled as choice cells.
        if (i != list.size - 1) {
            lazyRowScope.item(
                key = null,
                contentType = -1,
                content = ListDividers.spacerLambda
            )
        }
    }
}

/**
 * Picks the largest unit whose value is strictly above 1, formats it to two decimals in a fixed
 * locale and swaps the "MB" text of the result string for the right unit. Exactly 1024 bytes gives
 * sizeKb = 1.0, which is not above 1, so it prints "1024.00" with "B". Any exception is logged and
 * the failure string is returned instead.
 */
fun formatFileSize(context: Context, size: FileSizeState): String {
    return runCatching {
        when (size) {
            is FileSizeState.Bytes -> {
                val sizeKb = size.size / 1024f
                val sizeMb = sizeKb / 1024f
                val sizeGb = sizeMb / 1024f
                when {
                    sizeGb > 1f -> {
                        // The string resource holds the "MB" unit text, so the GB, KB and byte
                        // branches rewrite it after formatting.
                        val text = context.getString(R.string.save_export_result, "%.2f".format(Locale.CHINA, sizeGb))
                        text.replace("MB", "GB")
                    }

                    sizeMb > 1f -> {
                        context.getString(R.string.save_export_result, "%.2f".format(Locale.CHINA, sizeMb))
                    }

                    sizeKb > 1f -> {
                        val text = context.getString(R.string.save_export_result, "%.2f".format(Locale.CHINA, sizeKb))
                        text.replace("MB", "KB")
                    }

                    else -> {
                        val text = context.getString(
                            R.string.save_export_result,
                            "%.2f".format(Locale.CHINA, size.size.toFloat())
                        )
                        text.replace("MB", "B")
                    }
                }
            }

            FileSizeState.Unknown -> context.getString(R.string.save_export_result_fail)
            FileSizeState.Calculating -> {
                // While calculating, the "MB" unit is stripped so only the calculating text fills
                // the template.
                context.getString(R.string.save_export_result, context.getString(R.string.save_calculating)).replace("MB", "")
            }
        }
    }.onFailure {
        LogUtils2.e3("parseFileSize", it)
    }.getOrDefault(context.getString(R.string.save_export_result_fail))
}

fun getIconRes(type: Int): Int = when (type) {
    0 -> R.mipmap.save
    1 -> R.mipmap.share_ins
    2 -> R.mipmap.share_facebook
    3 -> R.mipmap.share_sina
    4 -> R.mipmap.share_email
    5 -> R.mipmap.share_x
    6 -> R.mipmap.share_more
    else -> 0
}

/**
 * Types 0 and 4 have no colourful icon and get 0, like unknown types.
 */
fun getColorfulIconRes(type: Int): Int = when (type) {
    1 -> R.mipmap.share_ins_colorful
    2 -> R.mipmap.share_facebook_colorful
    3 -> R.mipmap.share_sina_colorful
    5 -> R.mipmap.share_x_colorful
    6 -> R.mipmap.share_more_colorful
    else -> 0
}

fun getLabelRes(type: Int) = when (type) {
    0 -> R.string.save_function_save
    1 -> R.string.save_function_ins
    2 -> R.string.save_function_facebook
    3 -> R.string.save_function_weibo
    4 -> R.string.save_function_email
    5 -> R.string.save_function_twitter
    6 -> R.string.save_function_more
    else -> 0
}

fun createShareItem(type: Int): SharingMethod = SharingMethod(
    type = type,
    labelRes = getLabelRes(type),
    iconRes = getIconRes(type)
)

/**
 * Same as createShareItem except for the icon, so types 0 and 4 end up with icon resource 0.
 */
fun createColorfulShareItem(type: Int): SharingMethod = SharingMethod(
    type = type,
    labelRes = getLabelRes(type),
    iconRes = getColorfulIconRes(type)
)

fun createShareItems(): List<SharingMethod> {
    return listOf(
        createShareItem(0),
        createShareItem(1),
        createShareItem(2),
        createShareItem(3),
        createShareItem(4),
        createShareItem(5),
        createShareItem(6),
    )
}

/**
 * Type 6 and any unknown type fall back to the same code as type 0.
 */
fun mapShareCode(type: Int): Int = when (type) {
    0 -> 1000
    1 -> 1005
    2 -> 1002
    3 -> 1006
    4 -> 1001
    5 -> 1004
    else -> 1000
}

/**
 * Unknown types keep their number in the name, so distinct unknown types stay distinguishable.
 */
fun getShareName(type: Int): String = when (type) {
    0 -> "album"
    1 -> "ins"
    2 -> "facebook"
    3 -> "weibo"
    4 -> "email"
    5 -> "X"
    6 -> "other"
    else -> "unknown$type"
}
