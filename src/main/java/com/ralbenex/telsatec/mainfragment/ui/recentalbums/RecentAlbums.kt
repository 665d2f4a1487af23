/*
 * Shows a horizontal strip of recent media thumbnails, and RecentAlbums is its entry point: it
 * renders the strip only when albumsState.isBlocked() returns true, otherwise an empty Spacer.
 * RecentAlbumsContent starts permission checking or loading when it enters composition and runs
 * the returned cleanup when it leaves. It then collects the album list as State and wraps the
 * strip in adapterFeatureLayout. Over the strip it overlays either an empty-list message or a
 * permission prompt. A variant of 0 selects the compact portrait tiles, and any other value
 * selects the larger landscape tiles. Tapping any tile calls albumsState.openAlbumItem.
 */
package com.ralbenex.telsatec.mainfragment.ui.recentalbums

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.ralbenex.telsatec.R

import unnamed.RecentAlbumItem
import unnamed.RecentAlbumsState
import unnamed.adapterFeatureLayout
import unnamed.ug3

/**
 * 横屏展开的Item
 */
@Composable
private fun LandscapeItem(
    modifier: Modifier = Modifier,
    album: RecentAlbumItem,
    onClick: () -> Unit
) {
    // The 8dp clip comes after clickable, so it rounds the background and children but not the
    // click indication.
    val newModifier = modifier
        .clickable { onClick() }
        .clip(RoundedCornerShape(8.dp))
        .background(Color(0xFFD9D9D9))

    Box(
        modifier = newModifier,
        contentAlignment = Alignment.Center,
    ) {
        // The image fills the tile and is cropped to keep its aspect ratio, with the item's
        // display name as its accessibility text.
        AsyncImage(
            model = album.uriValue,
            contentDescription = album.displayName,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Video items get an icon overlay at 54% of the tile, so a 93dp tile shows an icon of
        // about 50dp.
        if (album.isVideo) {
            AsyncImage(
                model = R.drawable.ic_video,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize(0.54f)
            )
        }
    }
}

/**
 * 竖屏展开的Item
 */
@Composable
private fun PortraitItem(
    modifier: Modifier = Modifier,
    album: RecentAlbumItem,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // This image reuses the caller's modifier, so it gets the caller's size (76dp from the
        // strip) followed by fillMaxSize, without the click handler, which sits only on the Box.
        AsyncImage(
            model = album.uriValue,
            contentDescription = album.displayName,
            modifier = modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // At the 76dp portrait size, 0.54 gives an icon of about 41dp.
        if (album.isVideo) {
            AsyncImage(
                model = R.drawable.ic_video,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize(0.54f)
            )
        }
    }
}

/**
 * Album列表
 */
@Composable
private fun RecentAlbumContent(
    variant: Int,
    albumsState: RecentAlbumsState,
    listState: LazyListState,
    albumList: State<List<RecentAlbumItem>>
) {
    // When variant is 0, the row is 75dp tall with 76dp tiles, 12dp side padding and 6dp gaps.
    if (variant == 0) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(75.dp),
            state = listState,
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Keying by RecentAlbumItem.key keeps scroll position tied to items as the list
            // changes, and Compose rejects duplicate keys in one list.
            items(
                items = albumList.value,
                key = RecentAlbumItem::key
            ) { album ->
                PortraitItem(modifier = Modifier.size(76.dp), album = album) {
                    albumsState.openAlbumItem(album)
                }
            }
        }
    } else {
        // Every non-zero variant uses 93dp tiles in a 93dp row with 10dp vertical padding, end
        // padding only and 4dp gaps.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp)
                .height(93.dp),
            state = listState,
            contentPadding = PaddingValues(end = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            items(
                items = albumList.value,
                key = RecentAlbumItem::key
            ) { album ->
                LandscapeItem(modifier = Modifier.size(93.dp), album = album) {
                    albumsState.openAlbumItem(album)
                }
            }
        }
    }
}

/**
 * album内容显示
 */
@Composable
private fun RecentAlbumsContent(
    modifier: Modifier,
    variant: Int,
    albumsState: RecentAlbumsState
) {

    val context = LocalContext.current

    val scope = rememberCoroutineScope()

    // Keyed on albumsState, so a new state object disposes the old work before starting again.
    // requestPermissionsOrLoad returns the cleanup lambda that onDispose calls.
    DisposableEffect(albumsState) {
        val dispose = albumsState.requestPermissionsOrLoad(context, scope)
        onDispose {
            dispose()
        }
    }

    // Reading albumList.value below makes this composable recompose when the collected list
    // changes.
    val albumList = albumsState.collectAlbumsAsState()

    // The list state is remembered above both row variants, so switching variant does not create a
    // new one.
    val listState = rememberLazyListState()

    // The edit and all labels go to the surrounding layout, and its refresh action opens the media
    // picker through pickMedia.
    adapterFeatureLayout(
        modifier = modifier,
        variant = variant,
        labelEdit = R.string.label_edit_album,
        labelEditAll = R.string.label_all,
        onRefresh = {
            albumsState.pickMedia()
        },
    ) {
        // IntrinsicSize.Min sizes the Box from its children, so the centred overlay text lines up
        // with the row rather than stretching the Box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            contentAlignment = Alignment.Center
        ) {
            RecentAlbumContent(variant, albumsState, listState, albumList)


            if (albumsState.isPermissionGranted()) {
                // The empty message appears only when the list is empty and hasMoreAlbums reports
                // nothing more, so an empty list that still has more albums shows no text.
                if (albumList.value.isEmpty() && !albumsState.hasMoreAlbums()) {
                    Text(
                        text = stringResource(R.string.recent_content_empty),
                        color = Color(0x42000000),
                        fontSize = 14.sp
                    )
                }
            } else {
                // Without permission, the tip and the request button are drawn over the row.
                Column(
                    modifier = Modifier.padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.album_permission_tip),
                        color = Color(0x42000000),
                        fontSize = 14.sp
                    )

                    // LocalActivity.current is nullable, and it is passed unchanged to
                    // requestPermissions.
                    val activity = LocalActivity.current

                    TextButton(
                        onClick = {
                            albumsState.requestPermissions(activity)
                        }, shape = CircleShape,
                        colors = ButtonDefaults.textButtonColors(
                            containerColor = Color(0x10000000),
                            contentColor = Color(0x42000000)
                        ),
                        content = ug3.a.b()
                    )
                }
            }

        }
    }

}

@Composable
internal fun RecentAlbums(
    modifier: Modifier,
    variant: Int,
    albumsState: RecentAlbumsState
) {
    // When isBlocked() is false, the Spacer still applies the modifier, so any size it carries is
    // kept in the layout.
    if (albumsState.isBlocked()) {
        RecentAlbumsContent(modifier, variant, albumsState)
    } else {
        Spacer(modifier)
    }
}
