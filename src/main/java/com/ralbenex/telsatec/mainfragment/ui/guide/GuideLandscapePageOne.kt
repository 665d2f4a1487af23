/*
 * Builds the first landscape page of an on-screen guide. A full-screen column is drawn over a
 * background from GuideLandscapePageOneDrawable, which is built from guideState and an image
 * loaded through Coil. The same drawable also supplies offsets for three text tips, each tagged
 * with guideHighlightArea under the key it passes to getTextOffset. A top button clears the
 * state's invalidation, and a bottom button forwards to onNext.
 */
package com.ralbenex.telsatec.mainfragment.ui.guide

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.rememberAsyncImagePainter
import com.ralbenex.telsatec.R
import unnamed.GuideState

@Composable
fun GuideLandscapePageOne(
    modifier: Modifier,
    guideState: GuideState,
    onNext: () -> Unit = {},
){
    val painter = rememberAsyncImagePainter(
        model = R.drawable.ic_guide_instruct,
    )

    // Keyed on guideState only, so the drawable and the painter it captured survive recompositions
    // and are rebuilt only when a different GuideState instance is passed.
    val guideLandscapePageOne = remember(guideState) {
        GuideLandscapePageOneDrawable(
            state = guideState,
            painter = painter
        )
    }

    // The background is applied before statusBarsPadding, so it fills behind the status bar while
    // the content starts below it.
    Column(
        modifier
            .fillMaxSize()
            .drawableBackground(guideLandscapePageOne)
            .statusBarsPadding()
        , verticalArrangement = Arrangement.Top ,
        horizontalAlignment = Alignment.Start) {
        // The button and the title share this box at the same vertical position, with the button
        // inset 40dp at the start and the title centered.
        Box(
            Modifier.fillMaxWidth()
                .padding(top = 10.dp)
            , contentAlignment = Alignment.TopStart
        ) {
            GuideActionButton(
                modifier =
                Modifier.padding(start = 40.dp, end = 40.dp)
                    .align(Alignment.CenterStart)
                ,
                fontSize = 22.sp,
                contentPadding = PaddingValues(
                    horizontal = 28.dp,
                    vertical = 6.dp
                )
            ){
                guideState.clearInvalidated()
            }
            Text(
                modifier = Modifier
                    .padding(start = 20.dp , end = 20.dp)
                    .align(Alignment.Center),
                text = stringResource(id = R.string.guide_page_one_1),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 30.sp,
            )
        }

        // Takes 60% of the page width, with content shifted 80dp in from its start.
        Column(
            Modifier
                .fillMaxWidth(0.6f)
                .padding(start = 80.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Key 32 goes to both guideHighlightArea and getTextOffset, which keeps the tip paired
            // with its offset. The offset lambda is read at placement time, so a changed offset
            // moves the tip without recomposing it.
            GuideTextTip(modifier = Modifier
                .guideHighlightArea(
                    guideState, 32
                )
                .offset {
                    guideLandscapePageOne.getTextOffset(32)
                },
                titleRes = R.string.guide_page_one_2,
                subtitleRes = R.string.guide_page_one_3
            )
            GuideTextTip(
                Modifier.guideHighlightArea(guideState, 64)
                    .offset {
                        guideLandscapePageOne.getTextOffset(64)
                    },
                titleRes =
                R.string.guide_page_one_4,
                subtitleRes =
                R.string.guide_page_one_5

            )
            GuideTextTip(
                Modifier.guideHighlightArea(guideState, 128)
                    .offset {
                        guideLandscapePageOne.getTextOffset(128)
                    },
                titleRes =
                R.string.guide_page_one_6,
                subtitleRes =
                R.string.guide_page_one_7
            )
        }

        // Takes all leftover height, which pushes the next button to the bottom of the page.
        Spacer(modifier = Modifier.weight(1f))

        // widthIn caps the incoming width at 320dp before fillMaxWidth takes 80% of it. With 900dp
        // available the button is 256dp wide; with 300dp it is 240dp.
        GuideActionButton(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 32.dp)
                .navigationBarsPadding()
                .padding(bottom = 10.dp)
                .widthIn(max = 320.dp)
                .fillMaxWidth(0.8f),
            fontSize = 16.sp,
            textRes = R.string.guide_next
        ){
            onNext()
        }
    }
}

/**
 * Stacks a semibold 16sp title over a 13sp subtitle, both white. Position and highlighting come
 * entirely from the caller's modifier.
 */
@Composable
fun GuideTextTip(
    modifier: Modifier,
    @StringRes titleRes: Int,
    @StringRes subtitleRes: Int,
){
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = titleRes),
            modifier = Modifier,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp )
        Text(
            text = stringResource(
                id = subtitleRes
            ),
            modifier = Modifier,
            color = Color.White,
            fontSize = 13.sp )
    }
}
