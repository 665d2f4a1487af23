/*
 * Compose control panel for a line-erase tool. LineEraseUI picks a landscape or portrait layout,
 * and both embed SourceLayout, which shows a line-style selector next to either a discrete size
 * selector (auto mode) or a size slider (manual mode). No selection is kept in local state: every
 * tap is sent as a LineEraseInteraction through source.tryEmit, and the highlighted choices are
 * read back from source.lineStyle, source.lineSize and source.isAutoErase. What appears selected
 * therefore changes only after the source's own state reflects the emitted event. SelectLayout and
 * SelectItem draw the icon-and-label option rows used by both selectors.
 */
package com.ralbenex.photoeraser.controller.lineerase

import android.util.Range
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.photoeraser.R
import unnamed.AutoSizeText
import unnamed.LineOption
import unnamed.RoundedRangeBar
import unnamed.SegmentedSelector
import unnamed.SizeConstraint
import unnamed.horizontalSliderState
import unnamed.shake
import java.util.Objects

/**
 * Shared body of both orientations: style options, then a thin vertical divider, then the size
 * control that the current mode calls for.
 */
@Composable
fun SourceLayout(source: LineEraseMutableInteractionSource){

    // Both lists are remembered without keys, so each is built once for the lifetime of this call
    // site.
    val typeList = rememberLineTypeList()
    val sizeList = rememberLineTypeSize()

    // IntrinsicSize.Min gives the row a definite height, the tallest child's, so the divider's
    // fillMaxHeight(0.5f) has something to take half of.
    Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

        // Keyed on source, so a different source instance gets a fresh derived state. The lookup
        // throws NoSuchElementException if source.lineStyle matches no option value (only 0 or 1
        // match).
        val lineTypeState : State<LineOption> = remember (source) {
            derivedStateOf {
                findSelectedLineStyle(typeList, source)
            }
        }

        // Weights follow list sizes: 2 for styles and 3 for the size area, so styles get 2/5 of
        // the row width and sizes 3/5. The click handler emits the option's value and does not
        // change the highlight itself.
        SelectLayout(Modifier.weight(typeList.size.toFloat()), typeList, getSelectedLineType(lineTypeState)){
            source.tryEmit(LineEraseInteraction.LineStyleType(it.value))
        }

        // Divider is 1dp wide and half the row's intrinsic height, centred vertically.
        val lineWidth = 1.dp
        val lineHeight = 0.5f

        Spacer(Modifier
            .width(lineWidth)
            .fillMaxHeight(lineHeight)
            .background(Color(0x1A0F172A))
            .align(Alignment.CenterVertically)
        )

        // Auto mode offers the three fixed sizes. Manual mode shows a slider bound to
        // source.eraserSize. Both branches use weight 3, so the style selector keeps its width
        // when the mode switches.
        if (source.isAutoErase){
            // Same pattern as the style state. It throws if source.lineSize is not -1, -2 or -3.
            val sizeListState : State<LineOption> = remember (source) {
                derivedStateOf {
                    findSelectedLineSize(sizeList, source)
                }
            }
            SelectLayout(Modifier.weight(sizeList.size.toFloat()), sizeList, getSelectedLineSize(sizeListState)){
               source.tryEmit(LineEraseInteraction.LineSizeType(it.value))
            }
        }else {
            SeekBarLayout(
                Modifier
                    .weight(sizeList.size.toFloat()),
                source.eraserSize
            )
        }

    }
}

/**
 * Reading value here, during composition, subscribes the calling composable to changes of the
 * derived selection.
 */
fun getSelectedLineType(lineTypeState : State<LineOption> ): LineOption {
    return lineTypeState.value
}

fun getSelectedLineSize(lineSizeState : State<LineOption> ): LineOption {
    return lineSizeState.value
}
/**
 * Index 0 is the manual label and index 1 the auto label, which matches the selectedIndex mapping
 * in the landscape selector. The strings are resolved once and then cached by remember.
 */
@Composable
fun rememberIndicatorTexts(): List<String> {
    val resources = LocalResources.current
    return remember {
        listOf(
            resources.getString(R.string.line_erase_manual),
            resources.getString(R.string.line_erase_auto)
        )
    }
}

/**
 * The third argument is the value that is emitted as LineStyleType and compared against
 * source.lineStyle.
 */
@Composable
fun rememberLineTypeList(): List<LineOption> {
    return remember {
        listOf(
            LineOption(R.string.line_erase_line_default, R.drawable.ic_le_line_default, 0), //   默认线适用
            LineOption(R.string.line_erase_line_segment, R.drawable.ic_le_line_segment, 1) //    断线适用
        )
    }
}


/**
 * Size values are negative (-1 fine, -2 medium, -3 coarse); they are emitted as LineSizeType and
 * compared against source.lineSize.
 */
@Composable
fun rememberLineTypeSize(): List<LineOption> {
    return remember {
        listOf(
            LineOption(R.string.line_erase_fine, R.drawable.ic_le_thin_line, -1),        //      细线适用
            LineOption(R.string.line_erase_medium, R.drawable.ic_le_midline, -2),      //        中等线适用
            LineOption(R.string.line_erase_coarse, R.drawable.ic_le_thick_line, -3) // 粗线适用
        )
    }
}

/**
 * first returns the first match by value and throws NoSuchElementException when no option matches,
 * so source must hold a value present in the list.
 */
fun findSelectedLineStyle(typeList: List<LineOption>, source: LineEraseMutableInteractionSource) =  typeList.first {
    it.value == source.lineStyle
}

fun findSelectedLineSize(sizeList: List<LineOption>, source: LineEraseMutableInteractionSource) =  sizeList.first {
    it.value == source.lineSize
}


/**
 * Both branches get the same source, go-button flag and click callback.
 */
@Composable
fun LineEraseUI(
    orientation: Int,
    source: LineEraseMutableInteractionSource,
    showGoButton: Boolean,
    onGoClick: () -> Unit
){
    // 1 selects the landscape layout, any other value the portrait one
    if (orientation ==  1){
        LineEraseUILandscape(source, showGoButton, onGoClick)
    }else {
        LineEraseUIPortrait(source, showGoButton, onGoClick)
    }
}

/**
 * Fills the whole area: a mode selector at the top, a divider, the shared option row, and the go
 * button pushed to the bottom.
 */
@Composable
fun LineEraseUILandscape(
    source: LineEraseMutableInteractionSource,
    showGoButton: Boolean,
    onGoClick: () -> Unit
){

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = colorResource(id = com.ralbenex.commont.R.color.controller_bg_color)
    ) {

        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Selector width is 80% of the column but never more than 300dp. The 20dp vertical
            // padding sits outside the 32dp height.
            val selector = Modifier
                .widthIn(max = 300.dp)
                .fillMaxWidth(0.8f)
                .padding(vertical = 20.dp)
                .height(32.dp)

            val manualStr = rememberIndicatorTexts()
            // Auto mode maps to index 1 and manual to index 0. A tap at index 0 emits ManualErase
            // and any other index emits AutoErase, and the highlight follows only once
            // source.isAutoErase changes.
            SegmentedSelector(
                modifier = selector,
                options = manualStr,
                selectedIndex = if (source.isAutoErase) 1 else 0,
            ){ index, _ ->
                if(index == 0){
                    source.tryEmit(LineEraseInteraction.ManualErase())
                }else {
                    source.tryEmit(LineEraseInteraction.AutoErase())
                }
            }

            HorizontalDivider(color = Color(0x24000000))

            SourceLayout(source)

            // The weighted spacer takes all leftover height, so the go button sits 72dp above the
            // bottom edge.
            Spacer(Modifier.weight(1f))

            if (showGoButton) {
                Image(painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_effect_go),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 72.dp)
                        .size(54.dp)
                        .clickable(onClick = onGoClick)
                        .shake(offset = 0.05f)
                )
            }


        }
    }
}

/**
 * Puts the go button above the panel, aligned to the end. Inside the panel are the shared option
 * row and a pair of text toggles for manual and auto mode.
 */
@Composable
fun LineEraseUIPortrait(
    source: LineEraseMutableInteractionSource,
    showGoButton: Boolean,
    onGoClick: () -> Unit
){

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (showGoButton) {
            Image(painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_effect_go),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(end = 20.dp)
                    .size(46.dp)
                    .clickable(onClick = onGoClick)
                    .shake(offset = 0.05f)
            )
        }

        // The 14dp top padding keeps the go button from overlapping the panel background.
        Surface(
            modifier = Modifier
                .padding(top = 14.dp)
                .fillMaxWidth(),
            color = colorResource(id = com.ralbenex.commont.R.color.controller_bg_color)
        ) {


            Column(
                modifier = Modifier
                    .fillMaxWidth().padding(bottom = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                SourceLayout(source)

                HorizontalDivider(color = Color(0x0F0F172A))

                // Two text toggles replace the segmented selector. The blue text marks whichever
                // mode source.isAutoErase currently reports.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {

                    Box(
                        modifier = Modifier
                            .padding(12.dp)
                            .clickable {
                                // Emits the event whether or not manual mode is already active.
                                source.tryEmit(LineEraseInteraction.ManualErase())
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(R.string.line_erase_manual),
                            color = if (!source.isAutoErase) Color(0xFF3D73FF) else Color(0xCC0F172A), // 选中颜色不同
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 12.sp
                        )
                    }

                    Box(
                        modifier = Modifier
                            .padding(12.dp)
                            .clickable {
                                // Emits AutoErase even when auto mode is already active.
                                source.tryEmit(LineEraseInteraction.AutoErase())
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(R.string.line_erase_auto),
                            color = if (source.isAutoErase) Color(0xFF3D73FF) else Color(0xCC0F172A),
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 12.sp
                        )
                    }
                }

            }

        }
    }
}


/**
 * Preview with a source built from a 10 to 45 float range, shown in landscape (orientation 1) with
 * the go button visible.
 */
@Composable
@Preview(locale = "zh")
fun LineEraseUIPreview(){

    val source = LineEraseMutableInteractionSource(Objects.requireNonNull(Range.create(10f,45f)))


    LineEraseUI(1, source, true){}
}

/**
 * Manual-mode size control. The slider is driven entirely by the RoundedRangeBar passed in, and
 * its two end labels reuse the fine and coarse size strings.
 */
@Composable
fun SeekBarLayout(modifier: Modifier = Modifier,slider: RoundedRangeBar) {

    Column(
        modifier = modifier
            .padding(horizontal = 20.dp)
            .padding(top = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val height = 18.dp
        // 18dp tall and spanning the padded column width.
        horizontalSliderState(
            Modifier
                .fillMaxWidth()
                .height(height),
            slider = slider,
        )

        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(
                text = stringResource(R.string.line_erase_fine),
                color = Color(0xCC0F172A),
                fontSize = 11.sp
            )
            Text(
                text = stringResource(R.string.line_erase_coarse),
                color = Color(0xCC0F172A),
                fontSize = 11.sp
            )
        }
    }

}

/**
 * Fixed 45×60dp cell. When selected, both the icon tint and the text are blue. When unselected,
 * the icon keeps its own colours and the text is dark.
 */
@Composable
fun SelectItem(
    option: LineOption,
    selected: Boolean,
    onClick: () -> Unit
) {

    val textColor: Color = if (selected) Color(0xFF3D73FF) else Color(0xFF0F172A)

    Column(
        modifier = Modifier
            .size(width = 45.dp, height = 60.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = option.iconRes),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 8.dp)
                .size(24.dp),
            colorFilter =  if (selected) ColorFilter.tint(textColor) else null
        )

        // Labels may wrap to two lines and are auto-sized to fit the 45dp width.
        AutoSizeText(
            text = stringResource(id = option.labelRes),
            modifier = Modifier
                .padding(top = 6.dp)
                .fillMaxWidth(),
            color = textColor,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            maxLines = 2)
    }


}

/**
 * Highlights the entry equal to select (compared with equals) and passes the tapped option to
 * onSelectChange.
 */
@Composable
fun SelectLayout(
    modifier: Modifier = Modifier,
    list : List<LineOption>,
    select : LineOption,
    onSelectChange: (LineOption) -> Unit,
){
    // The click lambdas read the callback through this state, so they always call the most recent
    // onSelectChange passed in.
    val onSelectChangeState = rememberUpdatedState(onSelectChange)
    Row(
        modifier = modifier
            .padding(4.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Items are emitted in list order, so the list order sets the on-screen order.
        list.forEach { option ->
            SelectItem(
                option = option,
                selected = option == select,
                onClick = { onSelectChangeState.value(option) }
            )
        }
    }
}
