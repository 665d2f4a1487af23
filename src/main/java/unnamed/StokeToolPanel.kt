/*
 * Lays out the stroke tool's bottom panel and passes every choice back through callbacks. It holds
 * no state of its own apart from a coroutine scope used for scrolling. StokeToolPanel puts the
 * effect row at the bottom, with an animated block above it that shows only while an effect is
 * selected; that block holds the two sliders, the soft toggle and StokeMaterialRow.
 * StokeMaterialRow reports a tapped material to onItemClick, then scrolls the caller's listState
 * to it. Colour materials are drawn by StokeColorSwatch, which asks isSelected how to look.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.utils.ScrollUtils
import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.background.BackgroundButton
import com.telsatec.oneclickcutout.controller.background.BaseMaterial
import com.telsatec.oneclickcutout.controller.background.ColorMaterial
import kotlinx.coroutines.launch

/**
 * The stroke tool's panel: the effect row, and while an effect is chosen the size and distance
 * sliders, the soft toggle and the colour row. rotateKey 1 (the side panel) draws on the screen's
 * own background, any other key on a light backdrop.
 */
@Composable
fun StokeToolPanel(
    rotateKey: Int,
    effects: List<StrokePathEffectItem>,
    selectedEffect: StrokePathEffectItem?,
    onEffectSelected: (StrokePathEffectItem?) -> Unit,
    listState: LazyListState,
    materials: List<BaseMaterial>,
    sizeSlider: PainterSliderState,
    strengthSlider: PainterSliderState,
    inverted: () -> Boolean,
    onToggleInverted: () -> Unit,
    isSelected: (BaseMaterial) -> Boolean,
    onItemClick: (BaseMaterial) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (rotateKey == 1) Modifier else Modifier.background(Color(0xE6FFFFFF))),
        verticalArrangement = Arrangement.Bottom,
    ) {
        // Visibility depends only on selectedEffect: a null selection hides the sliders, the
        // toggle and the colour row with an animation, while the effect row below stays.
        AnimatedVisibility(visible = selectedEffect != null) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the sliders all the width left after the divider and the
                    // toggle button, which keep their own sizes.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 18.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Both sliders read and write through the PainterSliderState objects
                        // passed in, so the panel keeps no slider value itself.
                        HorizontalTextSlider(label = stringResource(R.string.one_size), sliderState = sizeSlider)
                        HorizontalTextSlider(label = stringResource(R.string.one_distance), sliderState = strengthSlider)
                    }
                    VerticalDivider(modifier = Modifier.height(50.dp), color = Color(0x1A0F172A))
                    // The button only calls onToggleInverted. The icon is chosen from inverted()
                    // at composition, so it shows the new state only once the caller's value
                    // changes and this recomposes.
                    IconButton(onClick = onToggleInverted, modifier = Modifier.padding(horizontal = 10.dp)) {
                        Image(
                            painter = painterResource(
                                if (inverted()) R.drawable.ic_one_soft_enable else R.drawable.ic_one_soft_disable
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                }
                // The row scrolls with the caller's listState, so its position outlives this block
                // being hidden and shown again.
                StokeMaterialRow(listState, materials, isSelected, onItemClick)
            }
        }
        // It is placed after the animated block, so it always sits below it and never hides.
        StokePathEffectUI(
            items = effects,
            selectedItem = selectedEffect,
            onClick = onEffectSelected,
        )
    }
}

@Composable
private fun StokeMaterialRow(
    listState: LazyListState,
    materials: List<BaseMaterial>,
    isSelected: (BaseMaterial) -> Boolean,
    onItemClick: (BaseMaterial) -> Unit,
) {
    // The scope is tied to this composable, so a scroll that is still running is cancelled if the
    // row leaves composition.
    val scope = rememberCoroutineScope()
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        state = listState,
        contentPadding = PaddingValues(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keying contentType on the material's type lets the lazy row reuse a cell only for an
        // item of the same type, for example one colour swatch for another.
        items(count = materials.size, contentType = { materials[it].type }) { index ->
            val item = materials[index]
            // onItemClick runs before the scroll is launched, so the selection changes at once
            // while the row animates toward index.
            IconButton(
                onClick = {
                    onItemClick(item)
                    scope.launch { ScrollUtils.smoothScrollToItem(listState, index) }
                },
                modifier = Modifier.requiredSize(36.dp),
            ) {
                // A material that is neither a button nor a colour gets an empty cell that can
                // still be clicked.
                when (item) {
                    is BackgroundButton -> Image(
                        painter = painterResource(item.iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                    )
                    is ColorMaterial -> StokeColorSwatch(item.color, isSelected(item))
                    else -> Unit
                }
            }
        }
    }
}

/** A disc in the colour; a chosen colour is a ring with a dot. Light colours get a grey rim. */
@Composable
private fun StokeColorSwatch(color: Color, selected: Boolean) {
    // Only exactly Color.White switches to the grey rim; every other colour, however light, is
    // rimmed in itself.
    val rim = if (color == Color.White) Color(0xFFEAEAEA) else color
    if (selected) {
        // When selected, a 24dp outline ring holds a 12dp filled dot, so the backdrop shows
        // between them.
        Box(
            modifier = Modifier
                .size(24.dp)
                .border(2.dp, rim, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(color, CircleShape)
                    .border(1.dp, rim, CircleShape)
            )
        }
    } else {
        // When not selected, the swatch takes the same 24dp filled solid, so a change of selection
        // does not shift the row.
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(color, CircleShape)
                .border(2.dp, rim, CircleShape)
        )
    }
}
