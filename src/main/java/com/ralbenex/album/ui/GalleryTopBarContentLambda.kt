/*
 * Composable content for a constraint-layout top bar: a back control, a centred clickable title
 * column with a switch label and a rotating arrow, then a camera control, an album-name text and a
 * camera-roll control. Each run touches recomposeTrigger, marks the composition source, resets the
 * scope, recreates five references and emits the children with their constraint blocks. A
 * SideEffect then captures the resulting constraint set into the shared cached and pending states
 * or the channel. Click callbacks and texts come from the caller. panelState feeds the constraint
 * blocks, the album click wrapper and the album text colour, and rotation drives the arrow.
 */
package com.ralbenex.album.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.LayoutReference
import androidx.constraintlayout.compose.RawConstraintSet
import com.ralbenex.album.R
import com.ralbenex.commont.R as CommonR
import kotlinx.coroutines.channels.Channel
import unnamed.AutoSizeText
import unnamed.SizeConstraint
import unnamed.PanelStateHolder

/**
 * Holds the states and channel that are shared with ConstraintSetUpdateLambda, plus the callbacks
 * and strings shown in the bar; the lambda keeps no state of its own.
 */
class GalleryTopBarContentLambda(
    private val recomposeTrigger: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val cachedSet: MutableState<RawConstraintSet?>,
    private val pendingSet: MutableState<RawConstraintSet?>,
    private val onBackClick: () -> Unit,
    private val onSwitchClick: () -> Unit,
    private val onCameraClick: () -> Unit,
    private val panelState: PanelStateHolder,
    private val onAlbumClick: () -> Unit,
    private val albumName: String,
    private val onCameraRollClick: () -> Unit,
    private val title: String,
    private val rotation: State<Float>
) : Function2<Composer?, Int, Unit> {

    @Composable
    override fun invoke(composer: Composer?, changed: Int) {
        // This runs on every composition of this content, and the value written is always Unit.
        recomposeTrigger.value = Unit
        // Only an Unknown source is changed to Content; any other value already set is left as is.
        if (compositionSource.value == androidx.constraintlayout.compose.CompositionSource.Unknown) {
            compositionSource.value = androidx.constraintlayout.compose.CompositionSource.Content
        }
        // The reset comes before createRefs, so references and constraints from the previous run
        // do not build up in the scope.
        scope.reset()
        with(scope) {
            // Destructuring is positional: back control, title column, camera control, album text
            // and camera-roll control, in that order.
            val (back, switch, camera, album, cameraroll) = scope.createRefs()
            // The back control is placed by ConstrainBackButtonLambda, and its description is
            // resolved here during composition.
            CardImage(
                modifier = Modifier.constrainAs(back, ConstrainBackButtonLambda),
                icon = CommonR.drawable.icon_black_back,
                padding = 5.dp,
                description = stringResource(id = CommonR.string.describe_back),
                onClick = onBackClick
            )
            // This is resolved outside the semantics block because stringResource is composable
            // and that block is not.
            val desc = stringResource(id = CommonR.string.describe_thc)
            // The title column is centred in the parent. With mergeDescendants false, its children
            // keep their own semantics nodes. requiredSizeIn enforces a 48dp minimum height and a
            // 140dp maximum width whatever the incoming constraints are, and clicks pass through
            // ClickGuardLambda.
            Column(
                modifier = Modifier
                    .constrainAs(switch, ConstrainFillParentLambda)
                    .semantics(mergeDescendants = false, properties = ContentDescriptionSemanticsLambda(desc))
                    .requiredSizeIn(minHeight = 48.dp, maxWidth = 140.dp)
                    .clickable(onClick = ClickGuardLambda(onSwitchClick)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title is one bold line starting at 18sp; any sizing beyond fontSize is left
                // to AutoSizeText with SizeConstraint.All(6.sp).
                AutoSizeText(
                    text = title,
                    modifier = Modifier,
                    fontSize = 18.sp,
                    color = Color(0xCC0F172A),
                    sizeConstraint = SizeConstraint.All(6.sp),
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                // The switch label and arrow sit side by side, vertically centred; the label is
                // capped at 120dp wide and two lines.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AutoSizeText(
                        text = stringResource(id = R.string.album_switch),
                        modifier = Modifier.widthIn(max = 120.dp),
                        fontSize = 12.sp,
                        color = Color(0x800F172A),
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        sizeConstraint = SizeConstraint.All(4.sp)
                    )
                    // The arrow is decorative, so it has no content description. Its rotation
                    // state is read inside the graphics layer block rather than during this
                    // composition.
                    Image(
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(12.dp)
                            .graphicsLayer(RotationLayerLambda(rotation)),
                        painter = painterResource(id = R.drawable.icon_album_switch),
                        contentDescription = null
                    )
                }
            }
            // The camera control's constraint block is built from panelState.
            CardImage(
                modifier = Modifier.constrainAs(camera, CameraIconLambda(panelState)),
                icon = R.drawable.icon_album_camera,
                padding = 7.dp,
                description = stringResource(id = CommonR.string.describe_camera),
                onClick = onCameraClick
            )
            // The album name's constraints and click wrapper both take panelState, and its colour
            // is read from panelState.indicatorColor at composition. clickable comes before
            // requiredSizeIn and padding, so the touch area covers the 48dp minimum height and the
            // 10dp end padding.
            AutoSizeText(
                modifier = Modifier
                    .constrainAs(album, CameraRollBoundsLambda(panelState))
                    .clickable(onClick = CameraClickLambda(panelState, onAlbumClick))
                    .requiredSizeIn(minHeight = 48.dp, maxWidth = 50.dp)
                    .padding(end = 10.dp)
                    .wrapContentHeight(),
                text = albumName,
                fontSize = 13.sp,
                color = panelState.indicatorColor,
                textAlign = TextAlign.Center,
                maxLines = 2,
                sizeConstraint = SizeConstraint.All(2.sp)
            )
            // The barrier sits at whichever start edge of the album text or camera control lies
            // further toward the start, giving the camera-roll control one edge to constrain
            // against.
            val startBarrier = scope.createStartBarrier(
                elements = *arrayOf<LayoutReference>(album, camera)
            )
            // The camera-roll control is constrained through startBarrier and panelState.
            CardImage(
                modifier = Modifier.constrainAs(cameraroll, CameraRollIconLambda(startBarrier, panelState)),
                icon = R.drawable.icon_album_system,
                padding = 7.dp,
                description = stringResource(id = CommonR.string.describe_cameraroll),
                onClick = onCameraRollClick
            )
        }
        // SideEffect runs after the composition is applied, so the snapshot includes every
        // constraint declared above.
        SideEffect(ConstraintSetUpdateLambda(scope, cachedSet, pendingSet, channel))
    }
}
