/*
 * Renders a horizontal row of hair colour choices and sends taps on them to a HairColorState.
 * HairColorPager wraps ColorContent in a padded, coloured column. ColorContent loads the colour
 * list, collects the selected colour from the state's flow, and passes a shared coroutine scope
 * and job holder to buildColorItems, which emits one row item per choice. A tap selects a colour
 * through vg.reset then vg.selectColor, then scrolls vg.lazyListState to centre the tapped index.
 * That is the same state the LazyRow is bound to, so selection and scroll position move together.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ralbenex.body.R
import com.ralbenex.commont.R as CommonR
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Adds one item per choice to lazyScope. ref and scope come from ColorContent, so every item
 * shares one job holder and one scope.
 */
fun buildColorItems(
    list: List<ColorChoice>,
    vg: HairColorState,
    ref: Ref<Job>,
    scope: CoroutineScope,
    selectedColor: State<ColorChoice>,
    lazyScope: LazyListScope
) {
    // index is the position in list and is what the scroll call centres, so list order must match
    // the LazyRow's item order.
    lazyScope.itemsIndexed(list) { index, choice ->
        val selected by remember(choice) {
            // derivedStateOf makes an item recompose only when its own selected flag flips, not on
            // every change of selectedColor. remember is keyed on choice, so a replaced choice
            // gets a fresh derivation.
            derivedStateOf { selectedColor.value.isSameColor(choice) }
        }
        // The click is disabled while the item is selected, so tapping the current colour does
        // nothing.
        val clickable = Modifier.clickable(!selected) {
            // The handler acts only when vg.isSelectable(choice) returns false; for other choices
            // a tap changes nothing.
            if (!vg.isSelectable(choice)) {
                when {
                    // Locked colours go through the unlock flow; only one unlock job runs at a time
                    choice is ColorChoice.StaticColor && choice.isSelected && UnlockHelper.checkUnlockByTypeNoActivity(0, false) -> {
                        // A new job starts only when none is stored or the stored one has
                        // finished, so taps made while an unlock check is running are dropped.
                        if (ref.value == null || ref.value?.isCompleted == true) {
                            ref.value = scope.launch {
                                // The colour is applied only when checkUnlockWithIds returns
                                // false.
                                if (!UnlockHelper.checkUnlockWithIds(0, intArrayOf(1))) {
                                    vg.reset()
                                    vg.selectColor(choice)
                                    vg.lazyListState.animateScrollToCenterItem2(index)
                                }
                                // Cleared whether or not the colour was applied, so the next tap
                                // can start a fresh check.
                                ref.value = null
                            }
                        }
                    }

                    else -> {
                        // reset runs before selectColor, so the new colour is applied to a cleared
                        // state. The scroll is launched afterwards and does not block the click.
                        vg.reset()
                        vg.selectColor(choice)
                        scope.launch {
                            vg.lazyListState.animateScrollToCenterItem2(index)
                        }
                    }
                }
            }
        }

        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(1.dp),
            contentAlignment = Alignment.Center
        ) {
            when (choice) {
                is ColorChoice.NoneColor -> {
                    Image(
                        painter = painterResource(R.drawable.ic_bb_none_color),
                        contentDescription = null,
                        modifier = Modifier
                            .size(30.dp)
                            .then(clickable),
                        colorFilter = if (selected) {
                            // The selected marker for the none choice is a tint in the state's
                            // seed colour rather than a separate icon.
                            ColorFilter.tint(vg.seedColor)
                        } else {
                            null
                        }
                    )
                }

                is ColorChoice.CustomColor -> {
                    // The custom choice swaps between two drawables instead of being tinted.
                    val id = if (selected) {
                        R.drawable.ic_bb_custom_color_select
                    } else {
                        R.drawable.ic_bb_custom_color_unselect
                    }
                    Image(
                        painter = painterResource(id),
                        contentDescription = null,
                        modifier = Modifier
                            .size(40.dp)
                            .then(clickable),
                    )
                }

                is ColorChoice.StaticColor -> {
                    // The preview is keyed on the preview bitmap, so a new bitmap gives a new preview.
                    val loadFile by choice.previewAsState(vg.getPreviewBitmap())
                    // The static colour fills the circle behind the preview, so the swatch still
                    // shows while the image loads or if the model is null.
                    AsyncImage(
                        model = loadFile,
                        contentDescription = choice.previewName,
                        modifier = Modifier
                            .padding(horizontal = 5.dp)
                            .size(30.dp)
                            .background(choice.staticColor, CircleShape)
                            .then(clickable),
                        contentScale = ContentScale.Fit
                    )

                    if (selected) {
                        // Drawn after the preview inside the same Box, so the check mark sits
                        // centred on top of the swatch.
                        Icon(
                            imageVector = Icons.Default.Done,
                            contentDescription = null,
                            modifier = Modifier
                                .padding(horizontal = 5.dp)
                                .size(30.dp)
                                .background(Color(0x14000000), CircleShape)
                                .padding(5.dp),
                            tint = Color.White
                        )
                    }

                    // The badge depends on choice.isSelected, the same flag that sends a tap into
                    // the unlock branch, not on the selected state derived above.
                    if (choice.isSelected) {
                        Image(
                            painter = painterResource(CommonR.drawable.ai_vip),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(13.dp)
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun ColorContent(vg: HairColorState) {
    // Preview mode uses vg.getColors() as they are, without calling loadColors.
    val colors = if (LocalInspectionMode.current) {
        vg.getColors()
    } else {
        vg.loadColors(LocalContext.current)
    }
    val selectedColor = vg.getSelectedStateFlow().collectAsState()
    // A scope from rememberCoroutineScope is cancelled when ColorContent leaves composition, which
    // also cancels a running unlock job.
    val scope = rememberCoroutineScope()
    // Remembered so the stored job survives recomposition; without it every recomposition would
    // forget a running check and allow a second one.
    val ref = remember { Ref<Job>() }
    // The row's state comes from vg.lazyListState, the object the click handlers scroll, so a
    // selection moves this row.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 5.dp, bottom = 5.dp)
            .height(42.dp),
        state = vg.lazyListState.useLazyListState(),
        contentPadding = PaddingValues(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        buildColorItems(colors, vg, ref, scope, selectedColor, this)
    }
}

/**
 * Applies the data source's background and a caller-set bottom padding, 20 dp by default, around
 * the colour row.
 */
@Composable
fun HairColorPager(
    modifier: Modifier = Modifier,
    vg: HairColorState,
    bottomPadding: Dp = 20.dp
) {
    Column(
        modifier = modifier
            .background(vg.getDataSource().backgroundColor)
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ColorContent(vg)
    }
}
