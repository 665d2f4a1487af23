/*
 * Renders the super-resolution dialog body: a white rounded card with an illustration, two text
 * lines, a pill-shaped action button and mode-specific explanation, plus a close icon below the
 * card. The composable first shows state.getActionMode(), then replaces it with the value from
 * loadCommodityList once that succeeds, which also clears a local loading flag. While loading, the
 * button shows a spinner and both the button and close icon ignore taps. Afterwards, the button
 * label and explanation come from the loaded mode, a button tap reports that mode through
 * onAction, and the close icon calls onError with null.
 */
package com.ralbenex.photoeraser.controller.deleteobject.superresolution

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.photoeraser.R
import unnamed.AutoSizeText
import unnamed.SizeConstraint

/**
 * onError is called with the load failure's throwable, or with null when the user taps close;
 * onAction is called with whichever mode result currently holds.
 */
@Composable
internal fun SuperResolutionContent(
    state: SuperResolutionState,
    onError: (Throwable?) -> Unit,
    onAction: (SuperResolutionState.ActionMode) -> Unit,
) {
    // Remembered across recompositions and set to false only in the success branch, so after a
    // failed load the spinner stays and both tap handlers keep ignoring input.
    var loading by remember {
        mutableStateOf(true)
    }
    // Loads the action mode; clears the loading flag on success and reports failures.
    val result = produceState(state.getActionMode()) {
        state.loadCommodityList().onSuccess {
            value = it
            loading = false
        }.onFailure {
            onError.invoke(it)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color.White, RoundedCornerShape(12.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_super_resolution),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )

            Row(
                modifier = Modifier
                    .padding(start = 15.dp, top = 20.dp, end = 15.dp)
                    .align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AutoSizeText(
                    text = stringResource(id = R.string.pe_effect_super_resolution_content1),
                    color = Color(0xCC0F172A),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1)

                Image(
                    painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_start_tip),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }

            AutoSizeText(
                text = stringResource(id = R.string.pe_effect_super_resolution_content2),
                modifier = Modifier
                    .padding(start = 15.dp, end = 15.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color(0xCC0F172A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 2)

            Box(
                modifier = Modifier
                    .padding(start = 2.dp, top = 20.dp, end = 2.dp)
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(color = Color(0xFF375AF8), RoundedCornerShape(50))
                    .clickable {
                        // This guard keeps the initial mode from being forwarded before loading
                        // has finished.
                        if (!loading) {
                            onAction.invoke(result.value)
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(top = 48.dp)
                            .size(84.dp)
                            .align(Alignment.Center),
                        color = Color(0xFF3D73FF),
                        strokeWidth = 8.dp,
                        strokeCap = StrokeCap.Round
                    )
                } else {
                    // The label is read from the loaded mode, so it changes if loadCommodityList
                    // returns a different mode than the initial one.
                    Text(
                        text = result.value.actionName(),
                        modifier = Modifier,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // This runs on every composition, so while loading it shows the initial mode's
            // explanation, then switches to the loaded mode's explanation.
            result.value.ExplainContent()
        }

        Image(
            painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_sign_in_close),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 46.dp)
                .size(32.dp)
                .clickable {
                    // Close is blocked while loading too; passing null lets the caller tell a user
                    // dismissal apart from a load error.
                    if (!loading) {
                        onError.invoke(null)
                    }
                }
        )
    }
}

@Preview(locale = "zh-rCN")
@Composable
fun SuperResolutionDialogPreview() {
    // The preview passes no-op callbacks, so load errors, close taps and button taps have no
    // effect here.
    SuperResolutionContent(SuperResolutionState(skipVipCheck = false), {}, {})
}
