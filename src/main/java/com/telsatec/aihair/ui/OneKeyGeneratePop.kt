/*
 * Shows a small popup tip with a centered free-tip text and a cross icon that closes it. A
 * position provider, built from the screen density and the isHdTip flag, supplies the popup's
 * placement, its popup properties and a modifier wrapped around the text's box. Dismissal by the
 * popup and a tap on the cross icon both call the same onDismissRequest callback.
 */
package com.telsatec.aihair.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import coil3.compose.AsyncImage
import com.telsatec.aicore.R

/**
 * When isHdTip is true, the tip uses compact styling: 6/10 dp inner padding instead of 8/15 dp and
 * 10 sp text instead of 12 sp. The flag is also passed to the provider as isLeft.
 */
@Composable
fun OneKeyGeneratePop(isHdTip: Boolean, onDismissRequest: () -> Unit) {

    val density = LocalDensity.current
    // Keyed on density and isHdTip, so the provider is rebuilt only when either changes and the
    // same instance is kept across recompositions.
    val popupPositionProvider = remember(density, isHdTip) {
        OneKeyGeneratePopupPositionProvider(
            density = density,
            isLeft = isHdTip,
        )
    }

    Popup(
        popupPositionProvider = popupPositionProvider,
        onDismissRequest = onDismissRequest,
        properties = popupPositionProvider.popupProperties,
    ) {
        // The cross icon is aligned to the top end of this box, where it overlaps the 15 dp top
        // and side margins left around the bubble.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart,

            ) {

            // Padding order decides which space falls inside the provider's modifier. The 15 dp
            // margins come before it and lie outside. The 5 dp bottom and the inner paddings come
            // after it and lie inside, around the text.
            Box(
                modifier = Modifier.padding(
                    top = 15.dp, start = 15.dp,
                    end = 15.dp,
                    bottom = 0.dp
                )
                    .then(
                        popupPositionProvider.bubble
                    )
                    .padding(bottom = 5.dp)
                    .padding(
                        vertical = if (isHdTip) 6.dp else 8.dp,
                        horizontal = if (isHdTip) 10.dp else 15.dp
                    ),
                contentAlignment = Alignment.TopStart,
            ) {

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.ai_core_free_tip),
                        color = Color(0xCC0F172A),
                        fontSize = if (isHdTip) 10.sp else 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // Close button
            AsyncImage(
                com.ralbenex.commont.R.drawable.ic_bubble_cross,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clickable(onClick = onDismissRequest)
                    .padding(7.dp)
                    .size(16.dp),
            )
        }
    }
}
