/*
 * Shows hair colour choices from a HairColorState as a six-column swatch grid and applies the
 * colour the user taps. HairColorPagerGrid only adds the background and padding, and
 * ColorContentGrid draws the grid. Each cell watches the state's selected-colour flow to decide
 * its look and whether it can be tapped. Taps go through vg.isSelectable and, for StaticColor
 * items flagged isSelected, an UnlockHelper check. The colour is applied by calling vg.reset() and
 * then vg.selectColor().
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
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
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Wrapper that paints vg.getDataSource().backgroundColor behind the grid, with 8.dp top padding
 * and belowNavBarHeight (default 20.dp) bottom padding.
 */
@Composable
fun HairColorPagerGrid(modifier: Modifier = Modifier, vg: HairColorState, belowNavBarHeight: Dp = 20.dp) {

    Column(
        modifier = modifier
            .background(vg.getDataSource().backgroundColor)
            .fillMaxWidth()
            .padding(0.dp, 8.dp, 0.dp, belowNavBarHeight)
    ) {
        ColorContentGrid(vg)
    }
}


@Composable
fun ColorContentGrid(vg: HairColorState) {

    // True when Compose renders inside a design-time preview instead of a running app.
    val isPreview = LocalInspectionMode.current

    // Inspection mode reads vg.getColors() directly instead of calling loadColors with a Context.
    val allColors = if (isPreview) vg.getColors() else vg.loadColors(LocalContext.current)

    // Collecting the flow as State makes every cell's derived selection re-read when the selected
    // colour changes.
    val selectedState = vg.getSelectedStateFlow().collectAsState()
    val scope = rememberCoroutineScope()

    // Ref is a plain holder, not snapshot state, so setting or clearing the job never triggers
    // recomposition. remember keeps the same holder across recompositions.
    val unlockJob: Ref<Job?> = remember { Ref() }

    // Grid scroll state is taken from vg.lazyListState rather than created in this composable.
    val gLazyGridState = vg.lazyListState.useLazyGridState()

    // Six fixed columns with 3.dp between rows and no gap between columns. The fixed count sets
    // each cell's width from the grid width.
    LazyVerticalGrid(
        columns = GridCells.Fixed(6),
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        state = gLazyGridState,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        userScrollEnabled = true
    ) {


        // Items are keyed by position (key = null), so a cell's remembered values follow its
        // index, and remember(colorItem) resets them when a different item lands there.
        items(
            count = allColors.count(),
            key = null,
            contentType = { null }) { index ->

            val colorItem = allColors[index]

            // derivedStateOf makes a cell recompose only when its own selected/unselected result
            // flips, not on every change of the selected colour.
            val isSelected = remember(colorItem) {
                derivedStateOf {
                    selectedState.value.isSameColor(colorItem)
                }
            }

            // Tapping the colour that is already selected is disabled. The handler does nothing
            // when vg.isSelectable(colorItem) returns true.
            val singleclick = Modifier.clickable(enabled = !isSelected.value, onClick = {

                if (!vg.isSelectable(colorItem)) {

                    val rawColorItem = colorItem

                    // Paid colours go through the unlock flow before being applied.
                    if (rawColorItem is ColorChoice.StaticColor && rawColorItem.isSelected) {

                        // When this returns true, the colour waits for an asynchronous check. When
                        // it returns false, the colour is applied at once.
                        val disablepay = UnlockHelper.checkUnlockByTypeNoActivity(0, false)
                        if (disablepay) {
                            // If an earlier check is still running, the tap is ignored. This
                            // prevents overlapping checkUnlockWithIds calls and double selection.
                            val oldUnlockJob = unlockJob.value

                            // Only one unlock request at a time.
                            if (oldUnlockJob == null || oldUnlockJob.isCompleted) {

                                // The coroutine comes from rememberCoroutineScope, so it is
                                // cancelled if this grid leaves composition.
                                unlockJob.value = scope.launch {
                                    val unlock =
                                        UnlockHelper.checkUnlockWithIds(0, intArrayOf(1))
                                    // The colour is applied only when checkUnlockWithIds returns
                                    // false.
                                    if (!unlock) {
                                        vg.reset()
                                        vg.selectColor(colorItem)
                                    }

                                    // Clears the holder once the check is done, so the next tap
                                    // can start a new one.
                                    unlockJob.value = null
                                }
                            }
                        } else {
                            vg.reset()
                            vg.selectColor(colorItem)
                        }
                    } else {
                        // Any item other than a flagged StaticColor, including NoneColor and
                        // CustomColor, is applied right away.
                        vg.reset()
                        vg.selectColor(colorItem)
                    }
                }
            })

            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(1.dp), contentAlignment = Alignment.Center
            ) {
                // Each ColorChoice subtype draws its own content. singleclick is attached to that
                // content, so only the drawn area takes taps, not the padded cell.
                when (colorItem) {
                    is ColorChoice.NoneColor -> {
                        // The "none" icon is tinted with vg.seedColor only while selected and
                        // otherwise keeps its own colours.
                        Image(
                            painter = painterResource(id = R.drawable.ic_bb_none_color),
                            contentDescription = null,
                            modifier = Modifier
                                .size(30.dp)
                                .then(singleclick),
                            colorFilter = if (isSelected.value) ColorFilter.tint(vg.seedColor) else null
                        )
                    }

                    is ColorChoice.CustomColor -> {
                        // The custom colour swaps between two drawables to show selection and is
                        // larger (40.dp) than the other swatches (30.dp).
                        Image(
                            painter = painterResource(id = if (isSelected.value) R.drawable.ic_bb_custom_color_select else R.drawable.ic_bb_custom_color_unselect),
                            contentDescription = null,
                            modifier = Modifier
                                .size(40.dp)
                                .then(singleclick)
                        )
                    }

                    is ColorChoice.StaticColor -> {

                        // The preview is derived from vg.getPreviewBitmap() and shown above the
                        // swatch's solid staticColor background.
                        val file = colorItem.previewAsState(vg.getPreviewBitmap())

                        // A 30.dp circle filled with staticColor, with the preview from
                        // previewAsState drawn over it and scaled to fit. Modifier order puts the
                        // padding outside the circle and the click area on the circle.
                        AsyncImage(
                            model = file.value,
                            contentDescription = colorItem.previewName,
                            modifier = Modifier
                                .padding(horizontal = 5.dp)
                                .size(30.dp)
                                .background(colorItem.staticColor, shape = CircleShape)
                                .then(singleclick),
                            contentScale = ContentScale.Fit
                        )

                        if (isSelected.value) {
                            // The check mark uses the same padding and size as the swatch, so the
                            // centred Box places it exactly over the circle.
                            Icon(
                                Icons.Default.Done,
                                null,
                                Modifier
                                    .padding(horizontal = 5.dp)
                                    .size(30.dp)
                                    .background(Color(0x14000000), shape = CircleShape)
                                    .padding(5.dp), tint = Color.White
                            )
                        }

                        if (colorItem.isSelected) {
                            // Badge for StaticColor items flagged isSelected, pinned to the cell's
                            // top-end corner and shifted 1.dp right and 1.dp up.
                            Image(
                                painter = painterResource(id = com.ralbenex.commont.R.drawable.ai_vip),
                                contentDescription = null,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .offset(x = 1.dp, y = (-1).dp)
                                    .size(13.dp),
                            )
                        }
                    }
                }
            }

        }
    }
}
