/*
 * Shows a layout picker that fills the area inside the given padding. It has a 44dp title bar with
 * a close button, and below that a grid of the view model's layouts. Pressing the close button
 * calls unlockUi on the model. The int argument marks which grid position is shown as selected.
 * Tapping any other item passes its index and bean to the function callback. This code never
 * changes the selection itself, so the caller must pass a new int for the highlight to move.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R as CommonR
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R
import com.ralbenex.puzzle.shape.PuzzleLayoutBean


/**
 * 展开布局
 */
@Composable
fun ExpendLayout(values: PaddingValues, model: PuzzleViewModel, function: (Int, PuzzleLayoutBean) -> Unit, int: Int) {

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .padding(values),
        color = Color(0xFFFAFAFB),
    ) {

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The title is centered across the full bar width, while the close icon is aligned
                // to the end.
                Text(
                    text = stringResource(id = R.string.layout),
                    modifier = Modifier.align(Alignment.Center),
                    color = TelsaTecColors.instance.textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium
                )

                val painter = painterResource(CommonR.drawable.icon_unlock_close)

                // The click handler sits after the size and border, so the whole 30dp circle is
                // tappable. The final 5dp padding only insets the tinted icon inside that circle.
                Image(modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 15.dp)
                    .size(30.dp)
                    .solidBorder(
                        6.dp, 0.dp, 6.dp, Color(0x0F000000), Color.White, CircleShape
                    )
                    .align(Alignment.CenterEnd)
                    .clickable { closeLayout(model) }
                    .padding(5.dp), painter = painter, contentDescription = null, colorFilter = ColorFilter.tint(Color.Black))
            }



            // FixedSize fits as many 56dp columns as the width allows. SpaceBetween then spreads
            // the leftover width between those columns.
            LazyVerticalGrid(
                columns = GridCells.FixedSize(56.dp),
                modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp), horizontalArrangement = Arrangement.SpaceBetween,
                content = { addLayoutItems(model, int, function, this) },
            )
        }
    }
}


/**
 * Closing does nothing here beyond asking the model to unlock the UI.
 */
private fun closeLayout(model: PuzzleViewModel) {
    model.unlockUi()
}


private fun addLayoutItems(
    model: PuzzleViewModel,
    int: Int,
    function: (Int, PuzzleLayoutBean) -> Unit,
    lazyGridScope: LazyGridScope
) {


    // If layouts is null, no items are added and the grid stays empty.
    model.layouts?.apply {

        // The list position is the index compared against int and reported to the callback.
        lazyGridScope.itemsIndexed(this) { index, bean ->

            LayoutContent(
                modifier = Modifier.fillMaxWidth(),
                bean = bean,
                selected = index == int
            ) {
                // Selecting the already selected layout does nothing
                if (index == int) return@LayoutContent
                // The callback receives both the position and the bean, so it does not need to
                // look the item up again.
                function.invoke(index, bean)

            }
        }
    }
}
