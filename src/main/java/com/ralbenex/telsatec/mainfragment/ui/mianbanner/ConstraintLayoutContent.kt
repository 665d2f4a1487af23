/*
 * Builds the content of a ConstraintLayout around a full-width remote banner, with two buttons
 * stacked at its end and an ad strip along its bottom edge. Each pass marks the trigger and the
 * composition source, clears the shared layoutScope and rebuilds every reference and constraint. A
 * SideEffect then turns the container's constraints into a RawConstraintSet that feeds
 * currentSetState, lastSetState or constraintSetChannel. The three visibility states are read
 * during the pass, so a change to any of them produces a new pass and a new set.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import com.ralbenex.telsatec.R
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.channels.Channel
import unnamed.MainBannerViewModel
import unnamed.RemoteBanner

class ConstraintLayoutContent(
    private val recomposeTrigger: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val layoutScope: ConstraintLayoutScope,
    private val constraintSetChannel: Channel<RawConstraintSet>,
    private val currentSetState: MutableState<RawConstraintSet?>,
    private val lastSetState: MutableState<RawConstraintSet?>,
    private val viewModel: MainBannerViewModel,
    private val signInVisibleState: State<Boolean>,
    private val bannerAdVisibleState: State<Boolean>,
    private val freeVipVisibleState: State<Boolean>
) {
    @Composable
    operator fun invoke() {
        recomposeTrigger.value = Unit
        // Only an Unknown source is replaced, so a source already recorded as something else is
        // left as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // Resetting before createRefs keeps the references and constraints of the previous pass
        // out of this one, so every pass must declare all four elements again.
        layoutScope.reset()
        with(layoutScope) {
            val (bannerRef, signInRef, freeVipRef, adRef) = createRefs()
            // signInRef's top sits on the banner's top and freeVipRef's bottom on the banner's
            // bottom, so the packed chain keeps the two buttons together and centres the pair
            // vertically within the banner's height.
            createVerticalChain(signInRef, freeVipRef, chainStyle = ChainStyle.Packed)

            RemoteBanner(
                Modifier.constrainAs(bannerRef) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                    // The width stretches between the parent's edges, while the height follows the
                    // banner's own content; the buttons and the ad align to that height.
                    width = Dimension.fillToConstraints
                    height = Dimension.wrapContent
                },
                "HMain",
                viewModel.autoSlideSeconds().toDuration(DurationUnit.SECONDS),
                viewModel
            )

            // For example, signIn true with the ad flag false gives true, while any case where the
            // ad flag is true gives false, whatever the signIn state says.
            val signInVisible = signInVisibleState.value && !bannerAdVisibleState.value
            showSignInButton(
                modifier = Modifier.constrainVisibleAs(layoutScope, signInRef, signInVisible) {
                    end.linkTo(parent.end, margin = 12.dp)
                    top.linkTo(bannerRef.top)
                    bottom.linkTo(freeVipRef.top)
                }
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 16.dp),
                resId = R.drawable.icon_sign_in,
                text = com.ralbenex.commont.R.string.sign_in,
                accessibilityLabel =
                    stringResource(com.ralbenex.commont.R.string.describe_signin),
                onSignClick = { viewModel.signIn() }
            )

            val freeVipVisible = freeVipVisibleState.value && !bannerAdVisibleState.value
            showSignInButton(
                modifier = Modifier.constrainVisibleAs(layoutScope, freeVipRef, freeVipVisible) {
                    end.linkTo(parent.end, margin = 12.dp)
                    top.linkTo(signInRef.bottom)
                    bottom.linkTo(bannerRef.bottom)
                }
                    .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 0.dp),
                resId = R.drawable.icon_sign_in_free_vip,
                text = com.ralbenex.commont.R.string.free_vip,
                onSignClick = { viewModel.freeVip() }
            )

            // Shown when bannerAdVisibleState is true, the opposite of the condition both buttons need.
            val bannerAdVisible = bannerAdVisibleState.value
            showVipAd(
                modifier = Modifier.constrainVisibleAs(layoutScope, adRef, bannerAdVisible) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // The ad shares the banner's bottom and keeps its default wrapped height, so
                    // it lies over the lower part of the banner rather than below it.
                    bottom.linkTo(bannerRef.bottom)
                    width = Dimension.fillToConstraints
                },
                onDismiss = HideBannerAction(viewModel)
            )
        }

        SideEffect {
            // Seed both states on the first pass; afterwards hand new sets to the channel.
            val constraintSet = RawConstraintSet(layoutScope.containerObject.clone())
            if (currentSetState.value == null || lastSetState.value == null) {
                currentSetState.value = constraintSet
                lastSetState.value = currentSetState.value
            } else {
                // trySend never suspends inside the effect; if the channel cannot take the set,
                // for example because it is full or closed, this pass's set is not delivered.
                constraintSetChannel.trySend(constraintSet)
            }
        }
    }
}
