/*
 * Defines the two kinds of cards that CourseHelpFragment.initData builds for a course help list,
 * and each card draws itself through courseContent. Both kinds hold an image URL, loaded at full
 * width with Coil's AsyncImage, and their own DpRect padding. GifAndText wraps the image and a
 * column of text resources in one shadowed card. OnlyGif applies the same shadow and padding
 * straight to the image.
 */
package com.ralbenex.commont.helper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import unnamed.solidShadow

sealed class CourseItem {
    abstract val imageUrl: String


    /**
     * This is placed after solidShadow in each modifier chain, so it spaces the content
     * inside the card rather than around it.
     */
    abstract val padding: DpRect


    /**
     * Each subclass draws its whole card here, applying solidShadow and then the padding from its
     * own fields.
     */
    @Composable
    abstract fun courseContent()


    /**
     * The fragment picks this kind when the type has a non-empty text list.
     */
    class GifAndText(
        override val imageUrl: String, val textResIds: List<Int>, override val padding: DpRect
    ) : CourseItem() {


        @Composable
        override fun courseContent() {

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .solidShadow(
                        10.dp,
                        0.dp,
                        0.dp,
                        Color(0xFFDCDCDC),
                        Color.White,
                        RoundedCornerShape(10.dp)
                    )
                    .padding(
                        start = padding.left,
                        top = padding.top,
                        end = padding.right,
                        bottom = padding.bottom
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                AsyncImage(
                    model = imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)),
                    contentScale = ContentScale.FillWidth
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp, 12.dp, 12.dp, 15.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Draws one Text per resource ID, in list order, separated by the 10.dp
                    // spacedBy gap.
                    textResIds.forEach { textResId ->
                        Text(
                            text = stringResource(textResId),
                            color = Color(0xCC0F172A),
                            fontSize = 13.sp,
                        )
                    }


                }

            }

        }
    }


    /**
     * The fragment picks this kind when the text list for the type is null or empty.
     */
    class OnlyGif(
        override val imageUrl: String, override val padding: DpRect
    ) : CourseItem() {
        @Composable
        override fun courseContent() {

            // With no wrapping Column, the modifier chain sits on the image itself, so the padding
            // insets the image within its shadowed area.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .solidShadow(
                        10.dp,
                        0.dp,
                        0.dp,
                        Color(0xFFDCDCDC),
                        Color.White,
                        RoundedCornerShape(10.dp)
                    )
                    .padding(
                        start = padding.left,
                        top = padding.top,
                        end = padding.right,
                        bottom = padding.bottom
                    ),
                contentScale = ContentScale.FillWidth
            )

        }
    }
}
