/*
 * A composable function object that lays out the main banner screen inside a ConstraintLayoutScope
 * and passes the resulting constraint set on. Each call writes the recompose trigger, marks the
 * composition source if it is still unknown, and resets the scope. It then creates eight
 * references and places the banner, the buttons, the two side entries and the ad against them,
 * with clicks and visibility taken from the view model and the three boolean states. After
 * composition it snapshots the scope into a RawConstraintSet. The first snapshot fills both
 * cachedSet and sentSet, and later snapshots go to the channel.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import com.ralbenex.telsatec.R
import kotlinx.coroutines.channels.Channel
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import unnamed.MainBannerViewModel
import unnamed.RemoteBanner

internal class BannerContent(
    private val recomposeTrigger: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val cachedSet: MutableState<RawConstraintSet?>,
    private val sentSet: MutableState<RawConstraintSet?>,
    private val bannerText: String,
    private val viewModel: MainBannerViewModel,
    private val gap: Float,
    private val signInVisibleState: State<Boolean>,
    private val adVisibleState: State<Boolean>,
    private val insVisibleState: State<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The trigger state is written on every call, before any layout work, so it is touched on
        // each composition of this content.
        recomposeTrigger.value = Unit
        // Only a source still set to Unknown becomes Content; any other stored value is left as it
        // is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears whatever the previous pass left in the scope, so that createRefs and the
        // constraints below start from empty.
        scope.reset()
        with(scope) {
            // One call creates all eight references; later links such as settingRef.bottom,
            // signInRef.bottom and rootRef.bottom depend on these names.
            val (rootRef, vipProRef, insRef, helpRef, settingRef, signInRef, freeVipRef, closeRef) = createRefs()

            // autoHide turns the view model's interval from seconds into a Duration, so an
            // interval of 5 becomes 5 seconds.
            RemoteBanner(
                modifier = Modifier.constrainAs(rootRef, FillParentConstraints2.INSTANCE),
                text = bannerText,
                autoHide = viewModel.bannerIntervalSeconds().toDuration(DurationUnit.SECONDS),
                viewModel = viewModel
            )

            // Its click reports true to the view model, the opposite of the ad's dismiss handler
            // below.
            VipProButton(
                modifier = Modifier.constrainAs(vipProRef, TopStartOffsetConstraints.INSTANCE),
                transform = 0,
                onClick = { viewModel.onBannerVisibleChanged(true) },
            )

            // The icon comes from the view model each time this composes. The constraints receive
            // vipProRef, helpRef, the view model and the gap in dp.
            SimpleIconButton(
                modifier = Modifier.constrainAs(insRef, BannerConstraintsBlock(vipProRef, helpRef, gap.dp, viewModel)),
                modifierContent = Modifier.width(24.dp),
                iconRes = viewModel.getBannerType(),
                contentDescription = stringResource(com.ralbenex.commont.R.string.describe_ins),
                onClick = BannerActionBlock(viewModel),
            )

            // It links to settingRef, which is placed later in this pass; this works because every
            // reference exists from createRefs.
            SimpleIconButton(
                modifier = Modifier.constrainAs(helpRef, BetweenRefsConstraints(vipProRef, settingRef, gap.dp)),
                modifierContent = Modifier.width(24.dp),
                iconRes = R.drawable.ic_help,
                contentDescription = stringResource(com.ralbenex.commont.R.string.describe_introduction),
                onClick = RetryClickAction(viewModel),
            )

            SimpleIconButton(
                modifier = Modifier.constrainAs(settingRef, ParentEndConstraints(vipProRef)),
                modifierContent = Modifier.width(24.dp),
                iconRes = R.drawable.ic_setting,
                contentDescription = stringResource(com.ralbenex.commont.R.string.describe_setting),
                onClick = DismissClickAction(viewModel),
            )

            // This entry needs the sign-in state to be true and the ad state to be false.
            showSignInButton(
                modifier = Modifier.constrainAs(
                    signInRef,
                    visible = isPortraitSignInVisible(signInVisibleState) && !isPortraitAdVisible(adVisibleState)
                ) {
                    end.linkTo(parent.end, 12.dp)
                    // It sits 30dp below the settings button and 12dp in from the parent's end.
                    top.linkTo(settingRef.bottom, 30.dp)
                },
                signInIconRes = R.drawable.icon_sign_in,
                signInTextRes = com.ralbenex.commont.R.string.sign_in,
                signInContentDesc = stringResource(com.ralbenex.commont.R.string.describe_signin),
                clickListener = { viewModel.onSignInClick() }
            )

            // It uses the same rule as the sign-in entry, but with the ins state, and it passes no
            // content description.
            showSignInButton(
                modifier = Modifier.constrainAs(
                    freeVipRef,
                    visible = isPortraitInsVisible(insVisibleState) && !isPortraitAdVisible(adVisibleState)
                ) {
                    end.linkTo(parent.end, 12.dp)
                    // It is anchored 18dp under signInRef, so moving the sign-in entry moves this
                    // one too.
                    top.linkTo(signInRef.bottom, 18.dp)
                },
                signInIconRes = R.drawable.icon_sign_in_free_vip,
                signInTextRes = com.ralbenex.commont.R.string.free_vip,
                clickListener = { viewModel.onFreeVipClick() }
            )

            // Its visibility is the negated ad term, the same term both entries above need.
            showVipAd(
                modifier = Modifier.constrainAs(
                    closeRef,
                    visible = !isPortraitAdVisible(adVisibleState),
                ) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(rootRef.bottom)
                    // It spans the parent's width, and its bottom edge lines up with the banner
                    // root's bottom.
                    width = Dimension.fillToConstraints
                },
                onDismiss = { viewModel.onBannerVisibleChanged(false) },
            )

            // This runs after composition succeeds, so it captures the constraints declared in
            // this pass.
            SideEffect {
                // The first constraint set is stored directly; later ones go through the channel.
                val rawSet = RawConstraintSet(scope.containerObject.clone())
                // If either state is still null, as on the first pass, both states receive this
                // same set and nothing goes to the channel.
                if (cachedSet.value == null || sentSet.value == null) {
                    cachedSet.value = rawSet
                    sentSet.value = cachedSet.value
                } else {
                    // trySend does not suspend; if the channel cannot accept the set, the result
                    // is ignored and this set is lost.
                    channel.trySend(rawSet)
                }
            }
        }
    }
}
