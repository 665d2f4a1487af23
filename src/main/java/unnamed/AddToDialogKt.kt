/*
 * Builds a panel with rounded top corners for picking albums: a header row with cancel, title and
 * add actions sits above a grid of album tiles. The grid gets its albums from a repository flow,
 * which is turned into Compose state and narrowed by the caller's filter. Tapping a tile flips
 * that bean's own selection state and adds the bean to, or removes it from, a selection list owned
 * by the panel. The add action is enabled only while that list is non-empty.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.compose.rememberAsyncImagePainter
import com.ralbenex.album.R
import com.ralbenex.database.bean.PhotoAlbum
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Renders the panel with its default no-op callbacks and a filter that keeps every album.
 */
@Preview
@Composable
fun Preview() {
    AlbumDialogContent()
}

/**
 * Turns a flow into Compose State that starts at initialValue and is replaced by the transformed
 * form of each emission.
 */
@Composable
inline fun <T, R> produceStateByFlow(
    flow: Flow<T>,
    initialValue: R,
    crossinline transform: suspend (T) -> R,
    context: CoroutineContext = EmptyCoroutineContext
): State<R> {
    // produceState is keyed on initialValue, flow and context, so a change to any of them cancels
    // the running collection and starts a new one; transform is not a key.
    return produceState(initialValue, flow, context) {
        // 在 IO 线程上转换，再写入 State；指定了上下文时在该上下文中收集
        flow.map { transform(it) }
            .flowOn(Dispatchers.IO)
            .let {
                // flowOn only moves the upstream flow and the map onto IO; the value writes happen
                // wherever collect runs, which is the producer's own coroutine when no context is
                // given.
                if (context == EmptyCoroutineContext) it.collect { item ->
                    value = item
                } else withContext(context) {
                    it.collect { item ->
                        value = item
                    }
                }
            }
    }
}

/**
 * filter picks which albums appear, onCancel is called by the cancel text, and onAdd receives the
 * selected beans.
 */
@Composable
fun AlbumDialogContent(
    filter: (AlbumItemBean) -> Boolean = { true },
    onCancel: () -> Unit = { },
    onAdd: (List<AlbumItemBean>) -> Unit = { },
) {
    // Remembered so the selection survives recomposition; being a snapshot list, reads of it
    // inside derived state are tracked.
    val selected = remember { mutableStateListOf<AlbumItemBean>() }
    // Derived so the header recomposes only when the list flips between empty and non-empty, not
    // on every add or remove.
    val enableAdd = remember { derivedStateOf { selected.isNotEmpty() } }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(shape = RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp))
            .background(Color(0xe6ffffff)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The emptiness check repeats the enable flag so onAdd is never called with an empty list;
        // the live selection list itself is passed on.
        Head(enableAdd.value, onCancel, { if (selected.isNotEmpty()) onAdd(selected) })
        // Tiles report each toggle here, keeping the list in step with each bean's own selected
        // state.
        AlbumsContent(filter, { selected.add(it) }, { selected.remove(it) })
    }
}

@Composable
private fun AlbumItem(
    bean: AlbumItemBean,
    onSelect: (AlbumItemBean) -> Unit,
    onDeselect: (AlbumItemBean) -> Unit
) {
    // The whole tile is drawn at half opacity unless bean.isSelected is true.
    Column(
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 5.dp)
            .fillMaxWidth()
            .let { if (bean.isSelected) it.alpha(1f) else it.alpha(0.5f) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val cover by bean.getThumbState()
        // Delegated to the bean's state, so writing isSelected updates the bean and recomposes
        // this tile.
        var isSelected by bean.selectedState
        // aspectRatio(1f) makes the cover as tall as the grid cell is wide; TopEnd places the
        // check icon in the top-right corner.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(shape = RoundedCornerShape(2.dp))
                .background(Color.White)
                .clickable(
                    enabled = bean.isSelected,
                    onClick = {
                        if (isSelected) {
                            // The bean's state changes before the parent is told, so the border
                            // and icon redraw from the bean while the list records the same
                            // change.
                            isSelected = false
                            onDeselect(bean)
                        } else {
                            isSelected = true
                            onSelect(bean)
                        }
                    },
                ),
            contentAlignment = Alignment.TopEnd,
        ) {
            // Crop fills the square without letterboxing; cover is read from state, so a new
            // thumbnail recomposes the image.
            AsyncImage(
                model = cover,
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
                    .let {
                        // A 3.5dp border in the shared select colour marks a picked tile;
                        // otherwise the modifier is left unchanged.
                        if (isSelected) it.border(
                            border = BorderStroke(
                                width = 3.5.dp,
                                brush = SolidColor(colorResource(id = com.ralbenex.commont.R.color.select_color))
                            )
                        )
                        else it
                    },
                contentScale = ContentScale.Crop,
            )
            // The icon appears only when bean.isSelected holds, and it shows checked or unchecked
            // according to the toggled state.
            if (bean.isSelected) {
                Image(
                    painter = rememberAsyncImagePainter(R.drawable.icon_album_checked.takeIf { isSelected } ?: R.drawable.icon_album_unchecked),
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                        .padding(top = 5.dp, end = 5.dp)
                )
            }
        }

        Text(
            text = bean.getName(),
            modifier = Modifier
                .padding(top = 6.dp),
            color = Color(0xcc0f172a),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // A negative count shows as blank text, e.g. -1 gives "" while 12 gives "12".
        val count by bean.getPhotosCountState()
        Text(
            text = if (count < 0) "" else count.toString(),
            modifier = Modifier
                .padding(top = 6.dp),
            color = Color(0x7f0f172a),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Header row with cancel on the left, a centred title in the middle and add on the right.
 */
@Composable
private fun Head(
    enableAdd: Boolean,
    onCancel: () -> Unit = { },
    onAdd: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clickable comes before padding, so the 5dp padding is part of the touch area.
        Text(
            text = stringResource(id = com.ralbenex.commont.R.string.dialog_cancel),
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .clickable(onClick = { onCancel() })
                .padding(5.dp),
            color = colorResource(id = com.ralbenex.commont.R.color.select_color),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )

        // weight(1f) gives the title all the width left after the two wrap-content texts, so it is
        // centred within that space, not within the full row.
        Text(
            text = stringResource(id = R.string.album_add_to_album),
            modifier = Modifier
                .weight(1f)
                .padding(5.dp),
            color = Color(0xcc0f172a),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        // When enableAdd is false, the text is dimmed to half opacity and clicks are disabled.
        Text(
            text = stringResource(id = R.string.album_add),
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .alpha(if (enableAdd) 1.0f else 0.5f)
                .clickable(enabled = enableAdd, onClick = { onAdd() })
                .padding(5.dp),
            color = colorResource(id = com.ralbenex.commont.R.color.select_color),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun AlbumsContent(
    filter: (AlbumItemBean) -> Boolean = { true },
    onSelect: (AlbumItemBean) -> Unit,
    onDeselect: (AlbumItemBean) -> Unit
) {
    // Remembered so the same flow object is reused; a new flow on each recomposition would change
    // the produceState key and restart collection.
    val flow = remember { AlbumRepository.instance.observeAlbums() }
    // Each emission rebuilds the whole list with fresh beans and drops albums the filter rejects,
    // e.g. five albums with two rejected give three tiles.
    val albums = produceStateByFlow(flow, emptyList<AlbumItemBean>(), { value: List<PhotoAlbum> ->
        value.mapNotNull { album ->
            AlbumItemBean(album).run { if (filter(this)) this else null }
        }
    })
    // Adaptive fits as many columns as allow at least 100dp each, e.g. a 360dp width less 10dp of
    // padding gives three columns of about 116dp.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 100.dp),
        modifier = Modifier.padding(5.dp),
    ) {
        // Items carry no key, so each tile is identified by its position in the list.
        items(albums.value) {
            AlbumItem(
                bean = it,
                onSelect = onSelect,
                onDeselect = onDeselect
            )
        }
    }
}
