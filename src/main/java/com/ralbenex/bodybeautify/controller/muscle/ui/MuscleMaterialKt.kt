/*
 * Renders a horizontal strip of muscle thumbnails beside a SexSelector. The first MuscleMaterial
 * overload reads its values and callbacks from a MusclePresenter and forwards them to the second
 * overload. The second overload lays out the row, reads the muscle list, and keys each item by id.
 * A network listener raises a counter on every reconnect, and that counter is passed into each
 * MaterialItem's image request so the thumbnails get fresh requests. Clicking an item hands the
 * bean and a scroll-to-center callback to onMuscleClick, which decides whether to run the
 * callback.
 */
@file:JvmName("MuscleMaterialKt")

package com.ralbenex.bodybeautify.controller.muscle.ui

import coil3.request.ImageRequest
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.database.bean.MuscleBean
import com.ralbenex.database.bean.collection.ui.animateCollectionClickable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.CollectionActions
import unnamed.CollectionTag
import unnamed.ComposeLayoutUtils
import unnamed.MusclePresenter
import unnamed.SexSelector
import unnamed.ShowCollectionTip
import unnamed.vipSelectContent
import unnamed.emptyCollectionLayout
import unnamed.setSizeKey

/**
 * Calls every presenter query once per composition and passes method references as callbacks, so
 * the second overload never touches MusclePresenter. The isPlaceholder result goes to isReady and
 * the isPrimary result goes to isEditing.
 */
@Composable
fun MuscleMaterial(
    modifier: Modifier = Modifier,
    presenter: MusclePresenter
) {
    val state = presenter.lazyState.useLazyListState()
    MuscleMaterial(
        modifier = modifier,
        state = state,
        isReady = presenter.isPlaceholder(),
        isEditing = presenter.isPrimary(),
        onSexChange = presenter::setPrimary,
        getMuscleData = presenter::getMuscles,
        onMuscleClick = presenter::selectMuscle,
        mv = presenter.view
    )
}

/**
 * The default state of rememberLazyListState lets callers without a presenter keep their own
 * scroll position. The padding is applied after the fixed height, so it eats into it: 100dp minus
 * 12dp top and 12dp bottom leaves 76dp for the selector and the items.
 */
@Composable
fun MuscleMaterial(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    isReady: Boolean,
    isEditing: Boolean,
    onSexChange: (Boolean) -> Unit,
    getMuscleData: () -> List<MuscleBean>,
    onMuscleClick: (MuscleBean, () -> Unit) -> Unit,
    mv: CollectionActions
) {
    val height = 100.dp
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .height(height)
            .fillMaxWidth()
            .padding(vertical = 12.dp)
    ) {
        SexSelector(
            modifier = Modifier.fillMaxHeight().padding(start = 18.dp),
            isMan = isEditing,
            onSelected = onSexChange
        )
        val itemSpacingState = with(ComposeLayoutUtils) {
            state.calculateOptimalSpacingState(10.dp)
        }
        // The list is not remembered, so getMuscleData runs on every recomposition and picks up
        // whatever the presenter returns now.
        val list = getMuscleData()
        // Coroutines launched here are cancelled when this composable leaves composition, so a
        // pending scroll cannot outlive the row.
        val scope = rememberCoroutineScope()
        // Starts at 0 and only ever goes up; a disconnect leaves it unchanged.
        var count by remember { mutableIntStateOf(0) }
        // Keyed on Unit, so the listener is registered once per entry into composition and removed
        // on dispose, rather than being added again on each recomposition.
        DisposableEffect(Unit) {
            // Each callback bumps the count, which is part of every item's image request key
            val listener = object : NetworkUtils.OnNetworkStatusChangedListener {
                override fun onConnected(s: NetworkUtils.NetworkType?) {
                    count++
                }

                override fun onDisconnected() {
                }
            }
            NetworkUtils.registerNetworkStatusChangedListener(listener)
            onDispose {
                NetworkUtils.unregisterNetworkStatusChangedListener(listener)
            }
        }
        // weight(1f) gives the row all the width left after the selector. The empty layout flag is
        // true only when isReady is true and the list is empty.
        LazyRow(
            modifier = Modifier.fillMaxHeight().weight(1f).padding(start = 20.dp)
                .emptyCollectionLayout(isReady && list.isEmpty()),
            state = state,
            horizontalArrangement = Arrangement.spacedBy(itemSpacingState.value),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A local helper that launches the suspending scroll on scope, so the plain click
            // callback can trigger it.
            fun scrollTo(index: Int) {
                scope.launch {
                    with(ComposeLayoutUtils) { state.animateScrollToCenterItem(index) }
                }
            }

            // Keying by id keeps each item's remembered image request with its bean when the list
            // reorders. A LazyRow throws if two beans share an id.
            items(list.size, key = { it ->
                list[it].id
            }) {
                MaterialItem(
                    mv = mv,
                    scope = scope,
                    isReady = isReady,
                    count = count,
                    index = it,
                    bean = list[it],
                    function = { bean ->
                        onMuscleClick.invoke(bean) {
                            // Here `it` is the item's index, not the bean. The row scrolls only if
                            // onMuscleClick calls this callback.
                            scrollTo(it)
                        }
                    },
                )
            }

        }
    }
}

/**
 * Fixed at 56dp wide, with a square 56dp image on top. In the 76dp-high row, that leaves 20dp for
 * the label band below it.
 */
@Composable
fun MaterialItem(
    mv: CollectionActions,
    scope: CoroutineScope,
    isReady: Boolean,
    count: Int = 0,
    index: Int,
    bean: MuscleBean,
    function: (MuscleBean) -> Unit
) {
    // withRoundedBackground is chained last, so its shadow, fill and clip wrap the whole item,
    // including the click modifier's area.
    val modifier = Modifier.fillMaxHeight().width(56.dp).animateCollectionClickable(
        true,
        bean.baseCollectionListener,
        mv,
        scope
    ) { function(bean) }.withRoundedBackground(2.dp, Color.White, RoundedCornerShape(8.dp))
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
    ) {
        // Tip on the first item
        if (!isReady && index == 0) {
            ShowCollectionTip(actions = mv)
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(modifier = Modifier.fillMaxWidth().aspectRatio(1f)) {
                val context = LocalContext.current
                // Keys on both the URL and count, so recompositions reuse the request while a URL
                // change or a reconnect builds a new one.
                val request = remember(bean.small, count) {
                    ImageRequest.Builder(context).data(bean.small).setSizeKey(count).build()
                }
                AsyncImage(
                    request, modifier = Modifier.fillMaxSize(), contentDescription = null
                )
                // The last argument is true only when vip is greater than 0; zero or negative
                // values pass false.
                vipSelectContent(
                    bean,
                    false,
                    Color(0x4D0F172A),
                    bean.vip > 0
                )

                if (!isReady)
                    CollectionTag(
                        modifier = Modifier.align(Alignment.BottomEnd).padding(end = 3.dp, bottom = 3.dp),
                        item = bean.baseCollectionListener
                    )
            }
            // weight(1f) inside the Column gives this band all the height left below the square
            // image. The gradient runs from left to right.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f).background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color(0xFF442CFF),
                            Color(0xFF3EB2FF)
                        )
                    )
                ), contentAlignment = Alignment.Center
            ) {
                // Shows name only when tagName is null.
                Text(
                    text = bean.tagName ?: bean.name,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    color = Color.White
                )
            }
        }
    }
}


/**
 * The order matters. The shadow uses clip = false, so it draws outside the shape without cutting
 * anything. The background then fills the shape, and the final clip trims the child content to the
 * same corners. Moving clip earlier would also cut away the shadow.
 */
fun Modifier.withRoundedBackground(
    elevation: Dp,
    color: Color,
    shape: Shape
) = this
    .shadow(elevation = elevation, shape = shape, clip = false)
    .background(color = color, shape = shape)
    .clip(shape)
