/*
 * Builds the album picker's top bar in two interchangeable ways: GalleryTopBar hosts a
 * GalleryHeaderView through AndroidView, and GalleryTopBarCompose draws comparable controls
 * natively in a ConstraintLayout. In the view path, createTopBarView builds the header once and
 * configureGalleryHeader pushes every flag, label and callback into it on each update. In the
 * Compose path, a remembered PanelStateHolder is refreshed from the flags on every recomposition.
 * Its derived states decide which end-side controls show, the done text color and the arrow
 * rotation. Icon buttons share CardImageView, which draws each icon in a translucent circle and
 * skips clicks that BaseActivity.isFastClick flags.
 */
package com.ralbenex.album.ui

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Visibility
import com.ralbenex.album.R
import com.ralbenex.commont.base.activity.BaseActivity
import unnamed.AutoSizeText
import unnamed.SizeConstraint
import unnamed.GalleryHeaderView
import unnamed.PanelStateHolder
import unnamed.solidBorder

/**
 * No-op targets used as default callback values below, so callers can leave out any handler. The
 * pairing is not by name: for example, onEmptyBack is the default for onAlbumClick and
 * onEmptySelect for onDoneClick.
 */
fun onEmptyClick() {}
fun onEmptyAction() {}
fun onEmptyBack() {}
fun onEmptySystemAlbum() {}
fun onEmptyDone() {}
fun onEmptyTitle() {}
fun onEmptyMenu() {}
fun onEmptySwitch() {}
fun onEmptySelect() {}
fun onEmptyCamera() {}

/**
 * Serves as the AndroidView factory, so it runs only when the hosting node is created. Settings
 * that change between renders belong in configureGalleryHeader, not here.
 */
fun createTopBarView(context: Context): GalleryHeaderView {
    return GalleryHeaderView(context)
}

/**
 * Runs from the AndroidView update block whenever a captured argument changes, so it must restate
 * the whole header each time. The arguments are positional. The callbacks are passed as back,
 * camera, menu, done, system album, which differs from this function's parameter order. Reordering
 * that call would re-wire the buttons.
 */
fun configureGalleryHeader(
    showBack: Boolean,
    showSwitch: Boolean,
    showMenu: Boolean,
    showCamera: Boolean,
    showAlbum: Boolean,
    doneText: String,
    allImagesText: String,
    onBackClick: () -> Unit,
    onDoneClick: () -> Unit,
    onMenuClick: () -> Unit,
    onSystemAlbumClick: () -> Unit,
    onCameraClick: () -> Unit,
    header: GalleryHeaderView
) {
    // The header takes (hideComplete, expanded, selected, showSystemAlbum, showCamera, complete
    // text, title, back, camera, switch/title, complete, system album) in that order.
    header.configure(
        showBack, showSwitch, showMenu, showAlbum, showCamera, doneText, allImagesText,
        onBackClick, onCameraClick, onMenuClick, onDoneClick, onSystemAlbumClick
    )
}

/**
 * Draws a circular frame through solidBorder: a translucent black shadow, blurred 6dp and dropped
 * 6dp downward, under a translucent white border. The circle takes whatever size the modifier
 * chain has reached where this is applied.
 */
fun Modifier.roundedBackground(): Modifier {
    return this.solidBorder(
        blurRadius = 6.dp,
        offsetX = 0.dp,
        offsetY = 6.dp,
        shadowColor = Color(0x0F000000),
        borderColor = Color(0xB3FFFFFF),
        shape = CircleShape
    )
}

/**
 * Icon button with a fixed 48dp touch target, where modifier order sets the layers. Clickable
 * comes first so the whole 48dp responds. The 10dp outer padding then leaves a 28dp circle for
 * roundedBackground, and the padding argument insets the icon inside it. With padding 7dp the icon
 * gets 28 − 14 = 14dp; with 5dp it gets 18dp.
 */
@Composable
fun CardImageView(
    modifier: Modifier,
    @DrawableRes iconRes: Int,
    padding: Dp,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    Image(
        modifier = modifier
            .clickable(onClick = {
                // Clicks are ignored while BaseActivity reports them as blocked
                if (!BaseActivity.isFastClick()) onClick()
            })
            .size(48.dp)
            .padding(10.dp)
            .roundedBackground()
            .padding(padding),
        painter = painterResource(id = iconRes),
        contentDescription = contentDescription
    )
}

/**
 * Stacks the Compose-drawn bar above the view-backed one, split by a red divider, so both can be
 * compared at the same width and in the same locale.
 */
@Preview(locale = "ru")
@Composable
fun GalleryTopPreview() {
    Column(horizontalAlignment = Alignment.Start) {
        GalleryTopBarCompose(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
            showBack = true,
            showSwitch = true,
            showMenu = true,
            doneText = "完成",
            allImagesText = "全部图片"
        )
        HorizontalDivider(color = Color.Red)

        GalleryTopBar(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
            showBack = true,
            showMenu = true,
            doneText = "完成",
            allImagesText = "全部图片"
        )
    }
}

/**
 * View-backed variant. The header is created once, and each recomposition that changes an argument
 * reruns update, which reapplies all flags, texts and callbacks together. Back, done, menu, system
 * album and camera each get their own handler here.
 */
@Composable
fun GalleryTopBar(
    modifier: Modifier = Modifier,
    showBack: Boolean = true,
    showSwitch: Boolean = false,
    showMenu: Boolean,
    showCamera: Boolean = true,
    showAlbum: Boolean = true,
    doneText: String,
    allImagesText: String,
    onBackClick: () -> Unit = ::onEmptyClick,
    onDoneClick: () -> Unit = ::onEmptyDone,
    onMenuClick: () -> Unit = ::onEmptyMenu,
    onSystemAlbumClick: () -> Unit = ::onEmptySystemAlbum,
    onCameraClick: () -> Unit = ::onEmptyCamera
) {
    AndroidView(
        modifier = modifier,
        factory = ::createTopBarView,
        update = { header ->
            configureGalleryHeader(
                showBack = showBack,
                showSwitch = showSwitch,
                showMenu = showMenu,
                showCamera = showCamera,
                showAlbum = showAlbum,
                doneText = doneText,
                allImagesText = allImagesText,
                onBackClick = onBackClick,
                onDoneClick = onDoneClick,
                onMenuClick = onMenuClick,
                onSystemAlbumClick = onSystemAlbumClick,
                onCameraClick = onCameraClick,
                header = header
            )
        }
    )
}

/**
 * Compose-drawn variant. Handlers map to controls as follows: onActionClick to the back icon,
 * onTitleClick to the centered title block, onSwitchClick to the camera icon, onDoneClick to the
 * done text and onAlbumClick to the system album icon. onMenuClick has no counterpart.
 */
@Composable
fun GalleryTopBarCompose(
    modifier: Modifier = Modifier,
    showBack: Boolean = true,
    showSwitch: Boolean = false,
    showMenu: Boolean,
    showCamera: Boolean = true,
    showAlbum: Boolean = true,
    doneText: String,
    allImagesText: String,
    onActionClick: () -> Unit = ::onEmptyAction,
    onSwitchClick: () -> Unit = ::onEmptySwitch,
    onTitleClick: () -> Unit = ::onEmptyTitle,
    onDoneClick: () -> Unit = ::onEmptySelect,
    onAlbumClick: () -> Unit = ::onEmptyBack,
) {
    // Remembered so the holder survives recomposition. Update is called on every pass, not once,
    // so the derived states always follow the latest flags. Its arguments run in a different order
    // from this function's parameters.
    val state = remember { PanelStateHolder() }
    // pinned = switch (arrow turned), expanded = back, active = camera, hovered = album,
    // highlighted = done enabled; the done text and the album icon follow the derived states.
    state.update(showSwitch, showBack, showCamera, showAlbum, showMenu)
    // Targets 180 degrees while pinned and 0 otherwise, so the arrow animates between the two
    // instead of snapping.
    val rotate by animateFloatAsState(
        targetValue = if (state.isPinned()) 180f else 0f,
        label = "rotate"
    )

    ConstraintLayout(
        modifier = modifier.padding(bottom = 16.dp)
    ) {
        // The back button sits on the left and the title block is centered on the whole parent.
        // Camera and done are both linked to the right edge, and the system album icon sits
        // against a barrier to their left.
        val (imgToggle, layoutSwitch, imgCamera, tvSelect, icAlbumSystem) = createRefs()
        val btnToggleRef = Modifier.constrainAs(imgToggle) {
            start.linkTo(parent.start)
            centerVerticallyTo(parent)
        }
        CardImageView(
            modifier = btnToggleRef,
            iconRes = com.ralbenex.commont.R.drawable.icon_black_back,
            padding = 5.dp,
            onClick = onActionClick,
            contentDescription = stringResource(com.ralbenex.commont.R.string.describe_back)
        )
        // Read here because stringResource is composable and cannot be called inside the
        // non-composable semantics block below.
        val thcDescription = stringResource(com.ralbenex.commont.R.string.describe_thc)
        // The column is at least 48dp tall for touch and at most 140dp wide. The switch row fits
        // because its parts add up to at most 120dp of label, 4dp of padding and a 12dp arrow,
        // which is 136dp.
        Column(
            modifier = Modifier
                .constrainAs(layoutSwitch) {
                    centerTo(parent)
                }
                .semantics(mergeDescendants = false) {
                    contentDescription = thcDescription
                }
                .requiredSizeIn(minHeight = 48.dp, maxWidth = 140.dp)
                .clickable(onClick = {
                    if (!BaseActivity.isFastClick()) onTitleClick()
                }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AutoSizeText(
                text = allImagesText,
                modifier = Modifier,
                color = Color(0xCC0F172A),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                sizeConstraint = SizeConstraint.All(6.sp)
            )
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AutoSizeText(
                    text = stringResource(id = R.string.album_switch),
                    color = Color(0x800F172A),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    sizeConstraint = SizeConstraint.All(4.sp),
                    modifier = Modifier.widthIn(max = 120.dp),
                )
                // Reads rotate inside the graphicsLayer block, so each animation frame only
                // updates the layer's rotation rather than recomposing the row.
                Image(
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(12.dp)
                        .graphicsLayer { rotationZ = rotate },
                    painter = painterResource(id = R.drawable.icon_album_switch),
                    contentDescription = null
                )
            }
        }
        CardImageView(
            modifier = Modifier.constrainAs(imgCamera) {
                end.linkTo(parent.end)
                centerVerticallyTo(parent)
                // Shown only while the holder reports marked. Gone, unlike invisible, leaves no
                // empty slot at the right edge.
                visibility = if (state.isMarked()) Visibility.Visible else Visibility.Gone
            },
            iconRes = R.drawable.icon_album_camera,
            padding = 7.dp,
            onClick = onSwitchClick,
            contentDescription = stringResource(com.ralbenex.commont.R.string.describe_camera)
        )
        // Done fires only while it shows and is highlighted (adding enabled), so taps on the
        // dimmed text do nothing even though it shows.
        AutoSizeText(
            text = doneText,
            modifier = Modifier
                .constrainAs(tvSelect) {
                    end.linkTo(parent.end)
                    centerVerticallyTo(parent)
                    // Shown only while canExpand holds. In the chain that follows, clickable wraps
                    // the whole box and requiredSizeIn caps it at 50dp wide. The 10dp end padding
                    // leaves 40dp for text, and wrapContentHeight centers the text within the 48dp
                    // minimum height.
                    visibility = if (state.canExpand()) Visibility.Visible else Visibility.Gone
                }
                .clickable(onClick = {
                    if (!BaseActivity.isFastClick() && state.canExpand() && state.isHighlighted()) onDoneClick()
                })
                .requiredSizeIn(minHeight = 48.dp, maxWidth = 50.dp)
                .padding(end = 10.dp)
                .wrapContentHeight(),
            color = state.getIndicatorColor(),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
            sizeConstraint = SizeConstraint.All(2.sp)
        )

        // The barrier follows the leftmost start edge of the done text and the camera icon. This
        // keeps the album icon left of whichever of them extends further.
        val start = createStartBarrier(tvSelect, imgCamera)
        val btnAlbumRef = Modifier.constrainAs(icAlbumSystem) {
            end.linkTo(start)
            centerVerticallyTo(parent)
            // Shown only while the holder reports dimmed.
            visibility = if (state.isDimmed()) Visibility.Visible else Visibility.Gone
        }
        CardImageView(
            modifier = btnAlbumRef,
            iconRes = R.drawable.icon_album_system,
            padding = 7.dp,
            onClick = onAlbumClick,
            contentDescription = stringResource(com.ralbenex.commont.R.string.describe_cameraroll)
        )
    }
}
