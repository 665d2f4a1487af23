/*
 * Builds the album gallery screen from a GalleryViewModel: a top bar, a partial media permission
 * prompt, and a weighted content area. The caller's selection strategy supplies the done text and
 * decides whether the capture and system album buttons show, with defaults when the strategy is
 * null. Values read from the model's state drive recomposition. Clicks go back to caller lambdas
 * or to model methods such as toggleDropdown and addMoreInvalidate. getRequestPermissionMediaType
 * collapses the requested media types into the one permission kind the prompt needs.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import com.ralbenex.album.GalleryViewModel
import com.ralbenex.album.R
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.datasource.bean.MediaFolder
import com.ralbenex.album.ui.GalleryTopBarCompose

private fun MutableState<Boolean>.readMutableBoolean(): Boolean = value

private fun State<MediaFolder>.readFolder(): MediaFolder = value

private fun State<Boolean>.readBoolean(): Boolean = value

/**
 * Add is enabled only outside selectable mode and once at least one file is selected.
 */
private fun GalleryViewModel.isAddEnabled(): Boolean = !isSelectable() && selectedFiles.isNotEmpty()

private fun noOpUnit() = Unit

@Composable
fun Gallery(
    modifier: Modifier = Modifier,
    model: GalleryViewModel,
    mediaTypes: List<MediaType2>,
    selection: GalleryStrategy?,
    showFolderList: Boolean,
    onFileClick: (MediaFile) -> Unit,
    onBackClick: () -> Unit,
    onAlbumClick: () -> Unit = ::noOp,
    onCaptureClick: () -> Unit = ::noOpAction,
    onSelectClick: () -> Unit = ::noOpUnit
) {


    val currentFolder = model.getCurrentFolder()
    // Keyed on the folder value, so the name is looked up again only when the current folder
    // changes.
    val currentFolderName = remember(currentFolder.readFolder()) {
        model.getFolderName(currentFolder.readFolder())
    }
    val showFolder = model.dropdownVisible
    // The unkeyed remember keeps one derived state for the composable's lifetime. It reevaluates
    // when snapshot state read inside isAddEnabled changes, and readers are notified only when the
    // Boolean result flips.
    val addEnabled = remember { derivedStateOf { model.isAddEnabled() } }
    val context = LocalResources.current
    val addText = remember(selection) {
        // With no selection strategy the generic complete string is used.
        context.getString(selection?.completeTextRes ?: R.string.album_complete)
    }
    // Both buttons show by default when no strategy is given.
    val showCaptureButton = selection?.isShowCaptureButton ?: true
    val systemAlbum = selection?.isSystemAlbum ?: true
    val toggleDropdown = model::toggleDropdown

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        GalleryTopBarCompose(
            modifier = Modifier.fillMaxWidth(),
            showBack = model.isSelectable(),
            showSwitch = showFolder.readMutableBoolean(),
            showMenu = addEnabled.readBoolean(),
            showCamera = showCaptureButton,
            showAlbum = systemAlbum,
            doneText = addText,
            allImagesText = currentFolderName,
            onActionClick = onBackClick,
            onSwitchClick = onCaptureClick,
            onTitleClick = toggleDropdown,
            onAlbumClick = onAlbumClick,
            onDoneClick = onSelectClick
        )
        GalleryPartialMediaPermission(
            state = model.config,
            permission = MediaPermissionType.valueOf(getRequestPermissionMediaType(mediaTypes).name),
            onDismiss = model::addMoreInvalidate
        )
        // Box children are drawn in order, so the bottom content and, when shown, the folder list
        // lie over the pager column.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                GalleryPager(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    types = mediaTypes,
                    viewModel = model,
                    mediaListStrategy = selection,
                    selectable = showFolderList,
                    onSelected = onFileClick
                )
                galleryAd(model)
            }
            GalleryBottomContentStrategy(selection, model.getMediaType(), model)
            if (showFolderList) {
                MediaFolderList(model.getMediaType(), model)
            }
        }
    }
}

@Composable
fun getRequestPermissionMediaType(mediaTypes: List<MediaType2>): MediaType2 {
    // Recomputed only when the list changes. For example, IMAGE with VIDEO gives ALL, GIF alone
    // gives IMAGE, VIDEO alone gives VIDEO, and an empty list falls through to IMAGE.
    return remember(mediaTypes) {
        val hasAll = mediaTypes.any { it == MediaType2.ALL }
        val hasImages = mediaTypes.any { it == MediaType2.IMAGE || it == MediaType2.GIF }
        val hasVideos = mediaTypes.any { it == MediaType2.VIDEO }
        when {
            hasAll || (hasImages && hasVideos) -> MediaType2.ALL
            hasVideos -> MediaType2.VIDEO
            else -> MediaType2.IMAGE
        }
    }
}
