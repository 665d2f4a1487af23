/*
 * Builds a Compose tool panel for stroke settings: a list of stroke items and, while a stroke is
 * selected, a parameter area above it with size and distance sliders, a soft toggle button and a
 * horizontally scrolling row of materials. stokeUi passes its state and callbacks down to
 * buildStokeContent and stokeParameterUi, and stokeParameterUi fills the material row through
 * buildItems, which draws each material with buttonContent or colorContent by its kind. No
 * selection is stored here: callers pass predicates that decide what is highlighted and callbacks
 * that receive clicks. One LazyListState is shared by the material row and the scroll that follows
 * each material click.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.utils.smoothScrollToItem
import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.background.BackgroundButton
import com.telsatec.oneclickcutout.controller.background.BaseMaterial
import com.telsatec.oneclickcutout.controller.background.ColorMaterial
import com.telsatec.oneclickcutout.controller.background.PlaceholderMaterial
import com.telsatec.oneclickcutout.controller.background.SelectableBackgroundButton
import com.telsatec.oneclickcutout.controller.background.UriImageMaterial
import com.telsatec.oneclickcutout.controller.background.ImageMaterial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The default selectedStoke is the first item, so a non-empty stokeItems shows the parameter area
 * at once, while an empty list leaves it null and hidden. The default onSelectStoke ignores
 * clicks, so the selection never changes unless the caller supplies a callback and passes back a
 * new selectedStoke.
 */
@Composable
fun stokeUi(
    modifier: Modifier = Modifier,
    backgroundType: Int = BACKGROUND_TYPE_BLACK,
    stokeItems: List<StokeItem> = rememberStokeItems(),
    selectedStoke: StokeItem? = stokeItems.firstOrNull(),
    onSelectStoke: (StokeItem) -> Unit =
        { Unit },
    stokeParameterListState: LazyListState =
        androidx.compose.foundation.lazy.rememberLazyListState(),
    backgroundItems: List<BaseMaterial>,
    stokeSizeState: SliderState2,
    stokeDistanceState: SliderState2,
    isStokeSoftEnabled: () -> Boolean,
    onShowMaterials: () -> Unit = {},
    isMaterialSelected: (BaseMaterial) -> Boolean = { false },
    onSelectMaterial: (BaseMaterial) -> Unit = {}
) {
    // Only BACKGROUND_TYPE_WHITE skips the extra tint; any other int, including the default black,
    // gets white with alpha 0xE6 (230 of 255, about 90% opaque).
    ToolPanel(
        modifier.then(
            if (backgroundType == BACKGROUND_TYPE_WHITE) Modifier
            else Modifier.background(Color(0xE6FFFFFF))
        ),
        backgroundType == BACKGROUND_TYPE_WHITE,
        Arrangement.Top,
        topContent = {
            // Stroke parameters, shown only while a stroke is selected
            AnimatedVisibility(visible = selectedStoke != null) {
                // Callbacks are handed through under new names: onShowMaterials becomes
                // onSoftClicked and isMaterialSelected becomes canSelectMaterial.
                stokeParameterUi(
                    modifier = Modifier,
                    stokeParameterListState = stokeParameterListState,
                    backgroundList = backgroundItems,
                    stokeSizeState = stokeSizeState,
                    stokeDistanceState = stokeDistanceState,
                    getIsSoftEnable = isStokeSoftEnabled,
                    onSoftClicked = onShowMaterials,
                    canSelectMaterial = isMaterialSelected,
                    onMaterialSelected = onSelectMaterial
                )
            }
        },
        content = {
            buildStokeContent(stokeItems, selectedStoke, onSelectStoke)
        },
        bottomContent = {}
    )
}

/**
 * Declared on ColumnScope, so it can only be called from inside a column's content lambda.
 */
@Composable
private fun ColumnScope.buildStokeContent(
    stokeItems: List<StokeItem>,
    selectedStoke: StokeItem?,
    onSelectStoke: (StokeItem) -> Unit
) {
    // The list shows selectedStoke as highlighted but does not change it itself; clicks only reach
    // onSelectStoke.
    StokeItemList(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
        stokeItems = stokeItems,
        selectedStrokeItem = selectedStoke,
        onSelectStrokeItem = onSelectStoke
    )
}

@Composable
fun stokeParameterUi(
    modifier: Modifier = Modifier,
    stokeParameterListState: LazyListState = rememberLazyListState(),
    backgroundList: List<BaseMaterial>,
    stokeSizeState: SliderState2,
    stokeDistanceState: SliderState2,
    getIsSoftEnable: () -> Boolean,
    onSoftClicked: () -> Unit = {},
    canSelectMaterial: (BaseMaterial) -> Boolean = { false },
    onMaterialSelected: (BaseMaterial) -> Unit = {}
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the sliders whatever width is left after the divider and the
            // fixed-size soft button are measured.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 18.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                LabeledSlider(
                    modifier = Modifier,
                    label = stringResource(id = R.string.one_size),
                    sliderState = stokeSizeState
                )
                LabeledSlider(
                    modifier = Modifier,
                    label = stringResource(id = R.string.one_distance),
                    sliderState = stokeDistanceState
                )
            }
            // Alpha 0x1A is about 10%, so the divider is a faint line between the sliders and the
            // button.
            VerticalDivider(modifier = Modifier.height(50.dp), color = Color(0x1A0F172A))

            // The icon is chosen by calling getIsSoftEnable during composition, so it changes only
            // when this content recomposes; a click just calls onSoftClicked and does not flip the
            // icon itself.
            IconButton(
                onClick = onSoftClicked,
                modifier = Modifier.padding(horizontal = 10.dp),
                content = {
                    Image(
                        painter = painterResource(
                            id = if (getIsSoftEnable()) R.drawable.ic_one_soft_enable else R.drawable.ic_one_soft_disable),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
            )
        }

        // rememberCoroutineScope ties the scope to this composable, so a scroll still running when
        // the row leaves composition is cancelled.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            state = stokeParameterListState,
            contentPadding = PaddingValues(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = buildItems(
                list = backgroundList,
                onClick = onMaterialSelected,
                scope = rememberCoroutineScope(),
                state = stokeParameterListState,
                isSelected = canSelectMaterial
            )
        )
    }
}

/**
 * Returns a LazyListScope lambda instead of emitting items directly, so it is not composable
 * itself; the lambda captures list, scope and state and reads list by index each time the row asks
 * for an item.
 */
private fun buildItems(
    list: List<BaseMaterial>,
    onClick: (BaseMaterial) -> Unit,
    scope : CoroutineScope,
    state : LazyListState,
    isSelected: (BaseMaterial) -> Boolean
) : LazyListScope.() -> Unit {
    return {
        // With key null the items are identified by position, so if the list is reordered, the
        // remembered item state and the scroll target follow the index rather than the material.
        items(
            count = list.size,
            key = null,
            contentType = { list[it].type },
            itemContent = {
                val item = list[it]

                IconButton(
                    onClick = {
                        // Select the material, then scroll the row to it
                        onClick.invoke(item)
                        scope.launch {
                            // Here it is the item index from itemContent, as the launch block has
                            // no parameter of its own. The coroutine starts after onClick has run,
                            // so the caller sees the selection first and the scroll follows; for
                            // example, clicking the fifth material scrolls toward index 4.
                            smoothScrollToItem(state, it)
                        }
                    },
                    modifier = Modifier.requiredSize(36.dp),
                    content = {
                        when (item) {
                            is BackgroundButton -> buttonContent(item, isSelected)
                            is ColorMaterial -> colorContent(item, isSelected)
                            is ImageMaterial -> {}
                            is PlaceholderMaterial -> {}
                            is UriImageMaterial -> {}
                        }
                    }
                )
            }
        )
    }

}

/**
 * The tint applies only to a SelectableBackgroundButton for which onSelect returns true; because
 * && short-circuits, the predicate is never called for a plain BackgroundButton. buildItems passes
 * its (BaseMaterial) -> Boolean predicate here, which Kotlin accepts because function types are
 * contravariant in their parameter.
 */
@Composable
fun buttonContent(item: BackgroundButton, onSelect: (BackgroundButton) -> Boolean) {
    Image(
        painter = painterResource(id = item.iconRes),
        contentDescription = null,
        colorFilter = if (item is SelectableBackgroundButton && onSelect(item)) ColorFilter.tint(
            ThemeColors.ONE_COLOR
        ) else null,
        modifier = Modifier.size(24.dp),
        contentScale = ContentScale.Fit
    )
}
/**
 * Draws one of four shapes: an unselected color is a filled 24dp dot, and a selected one is a 24dp
 * ring in that color around a 12dp filled dot. White gets light grey outlines instead, since a
 * white fill would not stand out on the white panel.
 */
@Composable
fun colorContent(item: ColorMaterial, onSelect: (ColorMaterial) -> Boolean) {
    // An exact Color comparison, so only pure opaque white gets the grey outline; a near-white
    // such as 0xFFFEFEFE takes the colored path and has no visible edge.
    val isWhite = item.color == Color.White
    val isSelected = onSelect.invoke(item)
    if (isWhite) {
        if (!isSelected) {
            Spacer(
                modifier = Modifier
                    .size(24.dp)
                    .background(item.color, CircleShape)
                    .border(2.dp, Color(0xFFEAEAEA), CircleShape)
            )
        } else {
            // The selected white swatch has no fill, so the panel background shows through inside
            // the grey ring and around the inner circle.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .border(2.dp, Color(0xFFEAEAEA), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Spacer(
                    modifier = Modifier
                        .size(12.dp)
                        .border(1.dp, Color(0xFFEAEAEA), CircleShape)
                )
            }
        }
    } else {
        // For a selected color the 2dp ring and the 12dp center share item.color, leaving a gap of
        // panel background between them.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .border(2.dp, item.color, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Spacer(
                    modifier = Modifier
                        .size(12.dp)
                        .background(item.color, CircleShape)
                )
            }
        } else {
            Spacer(
                modifier = Modifier
                    .size(24.dp)
                    .background(item.color, CircleShape)
            )
        }
    }
}

/**
 * Private to this file; stokeUi treats only the value 1 as white, and every other value gets the
 * tinted background like black.
 */
private const val BACKGROUND_TYPE_BLACK = 0
private const val BACKGROUND_TYPE_WHITE = 1

/**
 * The preview material list holds two buttons and six colors, so both the button branch and the
 * color branch of buildItems are drawn.
 */
@Preview(showBackground = true)
@Composable
fun stokeUiPreview() {
    // remember keeps each slider state across recompositions of the preview, so moving a slider is
    // not reset on the next frame.
    val stokeSizeState = remember { createSliderState(0f..100f, 0f..100f) }
    val stokeDistanceState = remember { createSliderState(0f..100f, 0f..100f) }
    val materialList = remember {
        buildList<BaseMaterial> {
            add(BackgroundButton(R.drawable.ic_one_color_picker))
            add(BackgroundButton(R.drawable.ic_one_palette))
            add(ColorMaterial(Color.White))
            add(ColorMaterial(Color(0xFFFF0000)))
            add(ColorMaterial(Color.Green))
            add(ColorMaterial(Color.Blue))
            add(ColorMaterial(Color.Magenta))
            add(ColorMaterial(Color.Cyan))
        }
    }

    stokeUi(
        modifier = Modifier,
        backgroundItems = materialList,
        stokeSizeState = stokeSizeState,
        stokeDistanceState = stokeDistanceState,
        isStokeSoftEnabled = { true },
        onShowMaterials = {},
        isMaterialSelected = { (it as? ColorMaterial)?.color == Color.White }
    )
}
