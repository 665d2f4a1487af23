/*
 * Shows muscle materials for landscape layouts in a six-column grid, using state read from a
 * MusclePresenter. The first cell holds two buttons that set the presenter's primary flag, and
 * each later cell is a MaterialItemLandscape card keyed by muscle id. A remembered counter goes up
 * whenever CountIncrementListener gets a connection event. That counter is passed to every card so
 * it builds a new image request after reconnecting. A click calls selectMuscle on the presenter,
 * and the selection comes back as muscleIndex on a later recomposition.
 */
package com.ralbenex.bodybeautify.controller.muscle.ui

import coil3.request.ImageRequest
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.body.R
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.database.bean.MuscleBean
import com.ralbenex.database.bean.collection.ui.animateCollectionClickable
import kotlinx.coroutines.CoroutineScope
import unnamed.CollectionActions
import unnamed.CollectionTag
import unnamed.ManButton
import unnamed.MusclePresenter
import unnamed.ShowCollectionTip
import unnamed.WomanButton
import unnamed.emptyCollectionLayout
import unnamed.setSizeKey
import unnamed.vipSelectContent

/**
 * Draws one card: a square image area with selection, VIP and collection overlays on top, and a
 * label strip below that fills the remaining height.
 */
@Composable
fun MaterialItemLandscape(
    view: CollectionActions,
    scope: CoroutineScope,
    ready: Boolean,
    count: Int = 0,
    index: Int,
    man: MuscleBean,
    selected: Boolean,
    onClick: (MuscleBean) -> Unit
) {
    val shape = RoundedCornerShape(4.dp)
    // The aspect ratio is below 1, so the card is taller than wide; the square image box takes the
    // full width and the label Box takes the remaining height through weight(1f).
    Box(
        modifier = Modifier.aspectRatio(0.74626863f)
            .animateCollectionClickable(
                true,
                man.baseCollectionListener,
                view,
                scope
            ) { onClick(man) }.applyCardStyle(2.dp, Color.White, shape),
        contentAlignment = Alignment.TopStart
    ) {
        // The tip is shown on the first item only, and only while ready is false.
        if (!ready && index == 0) {
            ShowCollectionTip(actions = view)
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Box(Modifier.fillMaxWidth().aspectRatio(1f), contentAlignment = Alignment.TopStart) {
                val context = LocalContext.current
                // The count is part of the key so a new request is built whenever it changes
                val request = remember(man.small, count) {
                    // Because of the remember keys, a change in man.small or count builds a new
                    // request; otherwise the same instance is reused across recompositions.
                    ImageRequest.Builder(context).data(man.small).setSizeKey(count).build()
                }
                AsyncImage(
                    model = request,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize()
                )
                // Drawn after AsyncImage so the semi-transparent overlay and the select icon sit
                // on top of the picture.
                if (selected) {
                    Box(Modifier.fillMaxSize().background(Color(0x800F172A)))
                    Image(
                        painter = painterResource(R.drawable.ic_select),
                        contentDescription = null,
                        modifier = Modifier.padding(10.dp).align(Alignment.Center)
                    )
                }
                // A vip value of zero or below counts as non-VIP.
                val isVip = man.vip > 0
                vipSelectContent(
                    man,
                    false,
                    Color(0x4D0F172A),
                    isVip,
                    circleColor = Color(0x1A000000)
                )
                // Same condition as the tip, but applied to every item rather than just the first.
                if (!ready) {
                    CollectionTag(
                        Modifier.align(Alignment.BottomEnd)
                            .padding(end = 3.dp, bottom = 3.dp), item = man.baseCollectionListener
                    )
                }
            }
            Box(
                Modifier.fillMaxWidth().weight(1f)
                    .background(if (selected) Color(0xFF3D73FF) else Color.White),
                contentAlignment = Alignment.Center
            ) {
                // Falls back to name when tagName is null.
                Text(
                    text = man.tagName ?: man.name,
                    fontSize = 8.sp,
                    textAlign = TextAlign.Center,
                    color = if (selected) Color.White else Color.Black,
                )
            }
        }
    }
}

@Composable
fun MuscleMaterialLandscape(modifier: Modifier = Modifier, presenter: MusclePresenter) {
    val lazyGridState = presenter.lazyState.useLazyGridState()
    val ready = presenter.isPlaceholder
    val editing = presenter.isPrimary
    val muscles = presenter.muscles
    val scope = rememberCoroutineScope()
    // Remembered so the counter survives recomposition; its value is read inside the items block,
    // so each increment reaches every card as a new count.
    val countState = remember { mutableIntStateOf(0) }
    val selectMuscleId = presenter.muscleIndex
    // Keyed on Unit, so the listener is registered once when this composable enters composition
    // and unregistered in onDispose when it leaves.
    DisposableEffect(Unit) {
        val listener = CountIncrementListener(countState)
        NetworkUtils.registerStatusListener(listener)
        onDispose {
            NetworkUtils.unregisterStatusListener(listener)
        }
    }

    // The empty-collection layout is visible only when ready is true and the list is empty.
    LazyVerticalGrid(
        columns = GridCells.Fixed(6),
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp)
            .emptyCollectionLayout(visible = ready && muscles.isEmpty()),
        state = lazyGridState,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Uses the same aspect ratio as the cards so the first row lines up; the two buttons split
        // the column's height evenly through weight(1f).
        item {
            Column(
                modifier = Modifier.aspectRatio(0.74626863f),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // ManButton gets editing and WomanButton gets its negation, and each click sets
                // the primary flag to match its own button.
                ManButton(Modifier.aspectRatio(1f).weight(1f), editing, 40.dp) {
                    presenter.setPrimary(true)
                }
                WomanButton(Modifier.aspectRatio(1f).weight(1f), !editing, 40.dp) {
                    presenter.setPrimary(false)
                }
            }
        }
        // Lazy grid keys must be unique, so two muscles with the same id would throw; stable keys
        // let items keep their state when the list changes order.
        items(
            count = muscles.size,
            key = { muscles[it].id }
        ) { index ->
            val muscle = muscles[index]
            // The item is selected when its id equals the presenter's muscle index (the id selectMuscle stores).
            val selected = muscle.id == selectMuscleId
            MaterialItemLandscape(
                presenter.view,
                scope,
                ready,
                countState.intValue,
                index,
                muscle,
                selected
            ) {
                // The completion lambda is empty, so the highlight changes only through
                // muscleIndex.
                presenter.selectMuscle(it) {}
            }
        }
    }
}

/**
 * The shadow comes first with clip set to false so it draws outside the shape, then the background
 * fills the rounded shape, and clip comes last so children such as the image and overlays are cut
 * to the rounded corners.
 */
fun Modifier.applyCardStyle(elevation: Dp, color: Color, shape: Shape): Modifier {
    return this
        .shadow(elevation, shape, false)
        .background(color, shape)
        .clip(shape)
}
