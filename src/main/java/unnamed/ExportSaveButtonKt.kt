/*
 * Builds a save/export section: a header with a gradient accent bar and title text, followed by
 * either a row of save-type choices or a single export button. ExportSaveButton picks the variant
 * from mode and passes the same onTypeSelected callback down. Every tap ends as an Int handed back
 * to the caller: the tapped item's type from SaveButton, or the fixed value 2 from ExportButton.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.exporter.R

// mode 1 shows the save type picker, any other mode the single export button
@Composable
fun ExportSaveButton(mode: Int, onTypeSelected: (Int) -> Unit) {
    WithNoRippleIndication {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Height IntrinsicSize.Min sizes the row to its tallest child, the text column, so the
            // accent bar's fillMaxHeight matches the text block instead of having no height bound
            // to fill.
            Row(
                modifier = Modifier
                    .padding(15.dp)
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only mode 0 insets the bar by 5dp at top and bottom, making it shorter than the
                // text beside it. Mode 1 and every other value get the full-height bar.
                androidx.compose.foundation.layout.Spacer(
                    Modifier
                        .then(if (mode == 0) Modifier.fillMaxHeight().width(5.dp).padding(vertical = 5.dp) else Modifier.fillMaxHeight().width(5.dp))
                        .background(brush = Brush.verticalGradient(listOf(Color(0xFF3EB2FF), Color(0xFF442CFF))))
                )
                Column(
                    modifier = Modifier.padding(start = 6.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Mode 1 gets a two-line heading, a title plus a hint to pick a type. Every
                    // other mode gets the single save_title line, which matches the export
                    // button's label.
                    if (mode == 1) {
                        Text(
                            stringResource(R.string.save_export),
                            color = Color(0xFF0F172A),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Text(
                            stringResource(R.string.select_export_type),
                            color = Color(0x990F172A),
                            fontSize = 12.sp
                        )
                    } else {
                        Text(
                            stringResource(R.string.save_title),
                            color = Color(0xFF0F172A),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
            // This uses the same mode test as the heading, so the type picker always appears under
            // its two-line heading and the export button under the single title.
            if(mode == 1){
                SaveButton(onTypeSelected)
            }else{
                ExportButton(onTypeSelected)
            }
        }
    }
}

@Composable
fun ExportButton(onTypeSelected: (Int) -> Unit){
    Box(modifier = Modifier
        .padding(start = 26.dp, top = 20.dp, end = 26.dp)
        .fillMaxWidth()
        .height(44.dp)
        .clickable { onTypeSelected(2) }
        .solidBorder(
            12.dp,
            0.dp,
            7.dp,
            Color(0x332574FF),
            Color(0xFF3D73FF),
            CircleShape,
        ),
        contentAlignment = Alignment.Center) {
        Text(
            text = stringResource(R.string.save_title),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium)
    }
}

@Composable
fun SaveButton(onTypeSelected: (Int) -> Unit) {
    val data = rememberVideoSaveTypeItemList()
    // The padding before solidBorder is margin outside the pill, and the padding after
    // it insets the items inside it. Swapping them moves the stroke. Width IntrinsicSize.Min
    // shrinks the pill to fit its items.
    Row(
        modifier = Modifier
            .padding(horizontal = 26.dp)
            .padding(top = 14.dp)
            .height(IntrinsicSize.Min)
            .width(IntrinsicSize.Min)
            .solidBorder(
                6.dp,
                0.dp,
                4.dp,
                Color(0x40C6BCBC),
                Color.White,
                RoundedCornerShape(percent = 50),
            )
            .padding(horizontal = 26.dp)
            .padding(top = 14.dp, bottom = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For n items, n-1 dividers are drawn, one between each neighbouring pair. For example,
        // three items lay out as item, divider, item, divider, item. An empty list draws no items
        // and no dividers, leaving only the padded pill.
        data.forEachIndexed { index, item ->
            SaveTypeItemNode(option = item)  { onTypeSelected(it.type) }
            if(index != data.size - 1){
                // fillMaxHeight works here only because the row's height is IntrinsicSize.Min. The
                // 17dp bottom padding stops the 1dp line short of the row's bottom edge.
                Spacer(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(bottom = 17.dp)
                        .width(1.dp)
                        .background(color = Color(0xFFBDBDBD))
                )
            }
        }
    }
}

/**
 * Previews the mode 1 picker variant with a callback that ignores every selection.
 */
@Preview(showBackground = true)
@Composable
fun ExportSaveButtonPreview() {
    ExportSaveButton(1) {
    }
}
