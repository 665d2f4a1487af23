/*
 * Builds the main banner area of a Compose screen, with the banner carousel and the sign-in,
 * free-VIP and subscription-reminder controls laid over it in a ConstraintLayout. MainBanner pins
 * itself inside a lazy layout only when adMode is 1, calls PrepareBanner, then picks the landscape
 * or portrait layout. Both layouts read the sign-in, invite and VIP states from the same
 * MainBannerViewModel, and every click handler calls back into that view model. Overlay controls
 * go through constrainAsVisible, so a hidden control is laid out as Gone. VipAd takes its sizes
 * from rememberVipAdTheme, which picks them by window width.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.Visibility
import coil3.compose.AsyncImage
import com.ralbenex.commont.base.windowadapter.rememberAsyncImageRequest
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.mainfragment.ui.subscribeVipState
import kotlin.time.Duration.Companion.seconds
import com.ralbenex.telsatec.mainfragment.ui.mianbanner.BannerContent
import unnamed.MainBannerPreviewState
import unnamed.MainBannerViewModel
import unnamed.TelsaTecColors
import unnamed.VipAdTheme
import com.ralbenex.commont.R as CommontR

/**
 * Needs the ConstraintLayoutScope because constrainAs is a member extension of that scope, and
 * with(constraintScope) brings it into reach from a plain Modifier extension.
 */
private fun Modifier.constrainAsVisible(
    constraintScope: ConstraintLayoutScope,
    ref: ConstrainedLayoutReference,
    visible: Boolean,
    block: ConstrainScope.() -> Unit
): Modifier = with(constraintScope) {
    constrainAs(ref) {
        block()
        // Visibility is set after block runs, so any visibility the caller sets inside block is
        // overwritten. Gone collapses the item, so widgets linked to it close up instead of
        // leaving a gap.
        visibility = if (visible) {
            Visibility.Visible
        } else {
            Visibility.Gone
        }
    }
}



/**
 * The result is remembered per adaptiveInfo, so the theme is rebuilt only when the window info
 * changes. Breakpoints are tested from widest to narrowest: a 900dp window takes the first branch,
 * 700dp the second and 400dp the compact one. Testing 600 first would send expanded windows to the
 * medium branch. The two wide branches differ only in contentInsets: 52x20 against 42x24.
 */
@Composable
fun rememberVipAdTheme(): VipAdTheme {
    val adaptiveInfo = currentWindowAdaptiveInfo()

    return remember(adaptiveInfo) {
        if (adaptiveInfo.windowSizeClass.isWidthAtLeastBreakpoint(840)) {
            VipAdTheme(
                brush = Brush.horizontalGradient(listOf(Color(0xFFE1EDFA), Color(0xFFEAEAFF))),
                textColorValue = TelsaTecColors.instance.textColor,
                textSizeValue = 16.sp,
                textWeightValue = FontWeight.Medium,
                textPaddingValue = PaddingValues(horizontal = 36.dp),
                leftSize = DpSize(32.dp, 26.dp),
                rightSize = DpSize(32.dp, 32.dp),
                marginValues = PaddingValues(36.dp, 16.dp),
                shapeValue = CircleShape,
                contentInsets = PaddingValues(52.dp, 20.dp)
            )
        } else if (adaptiveInfo.windowSizeClass.isWidthAtLeastBreakpoint(600)) {
            VipAdTheme(
                brush = Brush.horizontalGradient(listOf(Color(0xFFE1EDFA), Color(0xFFEAEAFF))),
                textColorValue = TelsaTecColors.instance.textColor,
                textSizeValue = 16.sp,
                textWeightValue = FontWeight.Medium,
                textPaddingValue = PaddingValues(horizontal = 36.dp),
                leftSize = DpSize(32.dp, 26.dp),
                rightSize = DpSize(32.dp, 32.dp),
                marginValues = PaddingValues(36.dp, 16.dp),
                shapeValue = CircleShape,
                contentInsets = PaddingValues(42.dp, 24.dp)
            )
        } else {
            VipAdTheme(
                brush = Brush.horizontalGradient(listOf(Color(0xFFE1EDFA), Color(0xFFEAEAFF))),
                textColorValue = TelsaTecColors.instance.textColor,
                textSizeValue = 12.sp,
                textWeightValue = FontWeight.Normal,
                textPaddingValue = PaddingValues(horizontal = 20.dp),
                leftSize = DpSize(20.dp, 16.dp),
                rightSize = DpSize(24.dp, 24.dp),
                marginValues = PaddingValues(22.dp, 8.dp),
                shapeValue = CircleShape,
                contentInsets = PaddingValues(24.dp, 20.dp)
            )
        }
    }
}

/**
 * adMode 1 selects the landscape layout, and any other value selects the portrait layout.
 */
@Composable
fun MainBanner(
    modifier: Modifier = Modifier,
    adMode: Int,
    mainBannerViewModel: MainBannerViewModel,
) {
    val pinnableContainer = LocalPinnableContainer.current
    // 横屏模式下固定（pin）该条目，避免被懒加载列表回收
    DisposableEffect(pinnableContainer, adMode) {
        // The effect is keyed on adMode, so leaving mode 1 disposes the old effect and releases
        // the pin. Every other mode yields a null handle, so onDispose does nothing. The safe call
        // also covers a missing container, since LocalPinnableContainer is null outside a pinnable
        // layout. Without the release in onDispose, the item would stay pinned after it leaves
        // composition.
        val pinnedHandle =
            (if (adMode == 1) pinnableContainer else null)?.pin()
        onDispose {
            pinnedHandle?.release()
        }
    }
    // PrepareBanner is called on every composition before the branch, so both layouts get it.
    mainBannerViewModel.PrepareBanner()
    if (adMode == 1) {
        LandscapeMainBanner(modifier = modifier, mainBannerViewModel)
    } else {
        PortraitMainBanner(modifier = modifier, mainBannerViewModel)
    }
}

/**
 * Places the banner at the start edge, stacks the two buttons against the banner's end, and puts
 * VipAd at the banner's bottom-start. All three overlays are Gone while vipStateCore is true.
 */
@Composable
private fun LandscapeMainBanner(modifier: Modifier, mainBannerViewModel: MainBannerViewModel) {
    val vipStateCore by subscribeVipState(mainBannerViewModel.vipState)
    val signInBtnVisible by mainBannerViewModel.signInVisibleState
    val freeVipBtnVisible by mainBannerViewModel.inviteVisibleState
    ConstraintLayout(
        modifier = modifier.fillMaxWidth()
    ) {
        val (bannerRef, signInBtn, freeVipBtn, vipAdRef) = createRefs()

        // The packed style keeps the two buttons adjacent as one group instead of spreading them
        // apart.
        createVerticalChain(signInBtn, freeVipBtn, chainStyle = ChainStyle.Packed)

        // There is no width constraint here, so the banner keeps its own width, unlike the
        // portrait layout, which stretches it with fillToConstraints.
        BannerContent(
            Modifier.constrainAs(bannerRef) {
                start.linkTo(parent.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            "HMain",
            mainBannerViewModel.bannerIntervalSeconds.seconds,
            mainBannerViewModel
        )

        // Padding comes after constrainAsVisible. This 16dp bottom padding and the free-VIP
        // button's 16dp top padding together leave 32dp between the two buttons.
        SignInButton(
            modifier = Modifier
                .constrainAsVisible(
                    this@ConstraintLayout,
                    signInBtn,
                    signInBtnVisible && !vipStateCore
                ) {
                    end.linkTo(bannerRef.end)
                    bottom.linkTo(freeVipBtn.top)
                }
                .padding(bottom = 16.dp),
            iconRes = R.drawable.icon_sign_in,
            textRes = CommontR.string.sign_in,
            text = stringResource(CommontR.string.describe_signin)
        ) {
            mainBannerViewModel.showSignInDialogIfNeeded()
        }

        SignInButton(
            modifier = Modifier
                .constrainAsVisible(
                    this@ConstraintLayout,
                    freeVipBtn,
                    freeVipBtnVisible && !vipStateCore
                ) {
                    top.linkTo(signInBtn.bottom)
                    end.linkTo(bannerRef.end)
                }
                .padding(top = 16.dp),
            iconRes = R.drawable.icon_sign_in_free_vip,
            textRes = CommontR.string.free_vip
        ) {
            mainBannerViewModel.showInviteDialog()
        }

        // Only start and bottom are linked here; VipAd's own fillMaxWidth and margins decide its
        // width.
        VipAd(
            Modifier.constrainAsVisible(
                this@ConstraintLayout,
                vipAdRef,
                !vipStateCore
            ) {
                start.linkTo(bannerRef.start)
                bottom.linkTo(bannerRef.bottom)
            }
        ) {
            mainBannerViewModel.hiddenBanner()
        }
    }
}


/**
 * Previews only the landscape layout because adMode is 1, and passes MainBannerPreviewState where
 * a MainBannerViewModel is expected.
 */
@Preview
@Composable
private fun MainBannerPreview() {
    MainBanner(modifier = Modifier, adMode = 1, mainBannerViewModel = MainBannerPreviewState())
}

/**
 * Stretches the banner across the full width and puts a row of buttons along its top: the pro
 * button at top-start, then ins, help and settings towards the end. Sign-in and free-VIP stack
 * below settings, and VipAd spans the banner's bottom.
 */
@Composable
private fun PortraitMainBanner(
    modifier: Modifier,
    mainBannerViewModel: MainBannerViewModel
) {
    val buttonPadding = 6.dp
    val vipStateCore by subscribeVipState(mainBannerViewModel.vipState)
    val signInBtnVisible by mainBannerViewModel.signInVisibleState
    val freeVipBtnVisible by mainBannerViewModel.inviteVisibleState
    val config = LocalConfiguration.current
    // Uses smallestScreenWidthDp, which does not change on rotation. A 411x891dp phone gets "main"
    // in either orientation, while an 800x1280dp tablet always gets "SMain".
    val sizeClassTag = if (config.smallestScreenWidthDp >= 600) "SMain" else "main"


    ConstraintLayout(
        modifier = modifier.fillMaxWidth()
    ) {
        val (bannerRef, vipProBtn, insBtn, helpBtn,
            settingBtn, signInBtn, freeVipBtn, vipAdRef
        ) = createRefs()

        BannerContent(
            Modifier.constrainAs(bannerRef) {
                linkTo(parent.start, parent.end)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                // Linking both sides to the parent and using fillToConstraints makes the banner
                // exactly as wide as the layout.
                width = Dimension.fillToConstraints
            }, sizeClassTag, mainBannerViewModel.bannerIntervalSeconds.seconds, mainBannerViewModel
        )

        // Passes icon 0 through to rememberAsyncImageRequest together with R.drawable.ic_pro; a
        // click calls showBanner.
        VipProButton(
            modifier = Modifier.constrainAs(vipProBtn) {
                top.linkTo(parent.top, 4.dp)
                start.linkTo(parent.start, 4.dp)
            },
            icon = 0,
            onClick = {
                mainBannerViewModel.showBanner()
            }
        )

        SimpleIconButton(
            Modifier.constrainAs(insBtn) {
                // With both horizontal sides linked and the default bias, the button is centred in
                // the gap between the pro button and help. Its top and bottom follow help, so it
                // stays level with the row.
                start.linkTo(vipProBtn.end)
                end.linkTo(helpBtn.start, margin = buttonPadding)
                top.linkTo(helpBtn.top)
                bottom.linkTo(helpBtn.bottom)
                // getBannerType is used twice, as this visibility test and as the drawable id
                // below. A type of 0 makes the button Gone.
                visibility = if (mainBannerViewModel.getBannerType() != 0) {
                    Visibility.Visible
                } else {
                    Visibility.Gone
                }
            },
            modifier2 = Modifier.width(24.dp),
            iconRes = mainBannerViewModel.getBannerType(),
            text = stringResource(CommontR.string.describe_ins),
            onClick = {
                mainBannerViewModel.onBannerConfirm()
            }
        )

        SimpleIconButton(
            Modifier.constrainAs(helpBtn) {
                // Vertically centred on the pro button and kept 6dp to the left of settings; ins
                // then chains off this button.
                top.linkTo(vipProBtn.top)
                end.linkTo(settingBtn.start, margin = buttonPadding)
                bottom.linkTo(vipProBtn.bottom)
            },
            modifier2 = Modifier.width(24.dp),
            iconRes = R.drawable.ic_help,
            text = stringResource(CommontR.string.describe_introduction),
            onClick = {
                mainBannerViewModel.onBannerRefresh()
            }
        )

        SimpleIconButton(
            Modifier.constrainAs(settingBtn) {
                top.linkTo(vipProBtn.top)
                bottom.linkTo(vipProBtn.bottom)
                end.linkTo(parent.end)
            },
            modifier2 = Modifier.width(24.dp),
            iconRes = R.drawable.ic_setting,
            text = stringResource(CommontR.string.describe_setting),
            onClick = {
                mainBannerViewModel.dismissBanner()
            }
        )

        val isShowSignInBtn =
            signInBtnVisible && !vipStateCore //展示签到按钮

        SignInButton(
            modifier =
            Modifier.constrainAsVisible(
                this@ConstraintLayout, signInBtn,
                isShowSignInBtn
            ) {
                // Hangs below settings with matching end edges. When this button is Gone,
                // ConstraintLayout collapses it to a point, so the free-VIP button linked to its
                // bottom moves up under settings.
                top.linkTo(settingBtn.bottom)
                end.linkTo(settingBtn.end)
            }, iconRes = R.drawable.icon_sign_in, textRes = CommontR.string.sign_in,
            text = stringResource(CommontR.string.describe_signin),
            onClick = {
                mainBannerViewModel.showSignInDialogIfNeeded()
            },
        )

        val isShowInsPro =
            freeVipBtnVisible && !vipStateCore //展示免费会员按钮


        SignInButton(
            modifier =
            Modifier.constrainAsVisible(
                this@ConstraintLayout, freeVipBtn,
                isShowInsPro
            ) {
                top.linkTo(signInBtn.bottom)
                end.linkTo(signInBtn.end)
            }, iconRes = R.drawable.icon_sign_in_free_vip, textRes = CommontR.string.free_vip,
            onClick = {
                mainBannerViewModel.showInviteDialog()
            }
        )



        // Linking both horizontal sides to the banner lets VipAd's fillMaxWidth span the banner,
        // less the theme's margins.
        VipAd(
            Modifier.constrainAsVisible(
                this@ConstraintLayout, vipAdRef, !vipStateCore
            ) {
                // 横向位置绑定到横幅两侧
                start.linkTo(bannerRef.start)
                end.linkTo(bannerRef.end)

                // 垂直位置绑定到横幅底部
                bottom.linkTo(bannerRef.bottom)

            }
        ) {
            mainBannerViewModel.hiddenBanner()
        }


    }

}


/**
 * The visible label always comes from textRes, while text only feeds the icon's
 * contentDescription. The free-VIP callers pass no text, so their description is the same as the
 * label. The 56dp box holds a 50dp icon at the top and the label at the bottom, so the label
 * overlaps the lower part of the icon.
 */
@Composable
private fun SignInButton(
    modifier: Modifier,
    @DrawableRes iconRes: Int,
    @StringRes textRes: Int,
    text: String = stringResource(textRes),
    onClick: () -> Unit,
) {
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .height(56.dp)
            .clickable(onClick = onClick),
    ) {
        // The Int model loads a drawable resource through Coil. The 8dp padding comes after border
        // and background, so the artwork is drawn 34dp wide (50 minus 2x8) inside the 50dp
        // gradient circle.
        AsyncImage(
            model = iconRes,
            contentDescription = text,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .size(50.dp)
                .border(
                    1.5.dp,
                    Color.White,
                    CircleShape
                )
                .background(
                    Brush.horizontalGradient(listOf(Color(0xFF5ABDF8), Color(0xFF3165F6))),
                    CircleShape
                )
                .padding(8.dp)
        )
        // Its gradient runs the opposite way to the icon's, from dark blue to light.
        Text(
            text = stringResource(textRes),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .border(1.5.dp, Color.White, CircleShape)
                .background(
                    Brush.horizontalGradient(listOf(Color(0xFF3165F6), Color(0xFF5ABDF8))),
                    CircleShape
                )
                .padding(10.dp, 2.dp),
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium
        )
    }

}

/**
 * modifier goes to the IconButton, which sets the touch target, and modifier2 goes to the image,
 * which sets the drawn icon size. The callers here pass width 24dp.
 */
@Composable
fun SimpleIconButton(
    modifier: Modifier = Modifier,
    modifier2: Modifier = Modifier,
    @DrawableRes
    iconRes: Int,
    text: String? = null,
    iconTint: Color = Color.Unspecified,
    onClick: () -> Unit,
) {
    // Remembered per iconTint. Color.Unspecified, the default used by every caller in this file,
    // gives a null filter, so the drawable keeps its own colours; any other colour tints the whole
    // icon.
    val colorFilterCore = remember(iconTint) {
        when (iconTint) {
            Color.Unspecified -> {
                null
            }
            else -> {
                ColorFilter.tint(color = iconTint)
            }
        }
    }

    IconButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        AsyncImage(
            model = iconRes,
            contentDescription = text,
            modifier = modifier2,
            colorFilter = colorFilterCore
        )
    }
}


/**
 * Modifier order matters. The first padding acts as an outer margin outside the background, and
 * clickable comes after the background, so the touch area is the pill shape. The last padding is
 * the inner inset. On a compact window that is a 22x8dp margin followed by a 24x20dp inset.
 */
@Composable
private fun VipAd(modifier: Modifier, onClick: () -> Unit) {
    val theme = rememberVipAdTheme()

    Row(
        modifier = modifier
            .padding(theme.marginValues)
            .fillMaxWidth()
            .alpha(0.9f)
            .background(theme.brush, shape = theme.shapeValue)
            .clickable(onClick = onClick)
            .padding(theme.contentInsets),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            R.drawable.ic_email_point,
            contentDescription = stringResource(CommontR.string.describe_gmb),
            modifier = Modifier.size(theme.leftSize)
        )
        // weight(1f) gives the text whatever width the two icons leave. The padding comes before
        // basicMarquee, so the scrolling text stays inside the padded area and repeats for as long
        // as the text overflows.
        Text(
            text = stringResource(R.string.reminder_subscription),
            modifier = Modifier
                .weight(1f)
                .padding(theme.textPaddingValue)
                .basicMarquee(
                    iterations = Int.MAX_VALUE,
                ),
            color = theme.textColorValue,
            fontSize = theme.textSizeValue,
            fontWeight = theme.textWeightValue

        )

        AsyncImage(
            R.drawable.ic_chevron_right,
            contentDescription = stringResource(CommontR.string.describe_gmb),
            modifier = Modifier.size(theme.rightSize)
        )

    }
}

/**
 * The transparent colours, RectangleShape and zero content padding remove the button's own
 * styling, so it only frames the image. ContentScale.FillWidth scales the image to the button's
 * width and keeps its aspect ratio for the height.
 */
@Composable
fun VipProButton(
    modifier: Modifier,
    icon: Int,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick, modifier = modifier, colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent
        ),
        shape = RectangleShape,
        contentPadding = PaddingValues.Zero
    ) {
        AsyncImage(
            rememberAsyncImageRequest(
                R.drawable.ic_pro,
                icon
            ), contentDescription = stringResource(CommontR.string.describe_joinmembership),
            modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth
        )
    }
}
