/*
 * Defines the portrait layout of the hairstyle screen together with small reusable layout helpers.
 * HairstyleContentPortrait stacks HairstylePortraitContent and a click panel pinned to the bottom
 * inside a ConstraintLayout, and sends panel clicks to the caller's onAction. The preview sets up
 * global application and build settings before it builds a BodyViewModel and a prepared
 * HairstyleColorState to render that layout. AlignRow, TwoSlotRow and TextImage are standalone
 * building blocks for rows and icon-with-label items.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import android.annotation.SuppressLint
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.ralbenex.bodybeautify.BodyViewModel
import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.composeex.PreviewApplication
import com.ralbenex.commont.widget.compose.NoIndication
import unnamed.AppBuildConfig
import unnamed.AppFeatures
import unnamed.consumeOtherPointers

@Composable
fun HairstyleContentPortrait(
    colorState: HairstyleColorState,
    onAction: () -> Unit = {},
) {
    // Every clickable inside this subtree uses NoIndication.instance as its indication instead of
    // the theme default, including the bottom panel.
    CompositionLocalProvider(
        LocalIndication provides NoIndication.instance
    ) {
        // The outer box spans the full width and aligns its child to the bottom centre; the
        // consumeOtherPointers modifier is applied to this whole area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .consumeOtherPointers(),
            contentAlignment = Alignment.BottomCenter
        ) {
            ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
                HairstylePortraitContent(colorState)
                // The reference is created after HairstylePortraitContent has been emitted, and
                // only the panel is constrained with it.
                val panel = createRef()
                // The panel is linked to the parent's start, end and bottom, so it sits
                // horizontally centred at the bottom, and any tap on it calls onAction.
                Box(
                    modifier = Modifier
                        .constrainAs(panel) {
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                        }
                        .clickable(onClick = onAction)
                )
            }
        }
    }
}

@SuppressLint("ViewModelConstructorInComposable")
@Preview
@Composable
fun HairstyleContentPortraitPreview() {
    // The global application and the build config are set first, ahead of constructing the view
    // model and the state that use this application.
    val application = PreviewApplication.create()
    AppUtils.setApplication(application)
    AppFeatures.setBuildConfig(
        AppBuildConfig(
            true,
            "com.ralbenex.bodybeautify",
            "com.ralbenex.bodybeautify",
            "china",
            1,
            "1.0",
            "china",
            "china"
        )
    )
    val bodyViewModel = BodyViewModel(application)
    val coroutine = rememberCoroutineScope()

    // The stack mode is set on the new state before prepare(), and the result of prepare() is what
    // gets passed to the layout.
    val colorState: HairstyleColorState = HairstyleColorState( bodyViewModel, coroutine ).apply {
        setStackMode( 1 )
    }.prepare()
    HairstyleContentPortrait(colorState)
}


@Composable
inline fun AlignRow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Layout(
        modifier = modifier,
        content = content,
        measurePolicy = remember {
            AlignRowMeasurePolicy()
        }
    )
}



@Composable
inline fun TwoSlotRow(
    modifier: Modifier = Modifier,
    spacing: Dp = 0.dp,
    first: @Composable () -> Unit,
    second: @Composable () -> Unit
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
    ) {
        // Both slots take weight 1f, so each gets half the row width. The inner padding leaves a
        // gap of twice the spacing between them: with a 200dp row and 8dp spacing, each box is
        // 100dp wide with 92dp for content, and the gap is 16dp.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding( end = spacing ),
            contentAlignment = Alignment.Center
        ) {
            first()
        }
        Box(
            modifier = Modifier
                .weight(1f)
                .padding( start = spacing ),
            contentAlignment = Alignment.Center
        ) {
            second()
        }
    }
}



@Composable
fun TextImage(
    modifier: Modifier = Modifier,
    @StringRes text: Int,
    @DrawableRes icon: Int,
    color: Color
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
       ) {
        // The icon has no content description and is treated as decorative, so the text label
        // carries the meaning. The tint and the text share one color, so both change together.
        Image(
            modifier = Modifier.size(24.dp),
            painter = painterResource(id = icon),
            contentDescription = null,
            colorFilter = ColorFilter.tint( color )
        )
        Text(
            modifier = Modifier.padding(top = 8.dp),
            text = stringResource(id = text),
            color = color,
            fontSize = 11.sp,
        )
    }
}
