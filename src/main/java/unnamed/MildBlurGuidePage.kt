/*
 * Builds a guide screen in Compose. A gray banner sits at the top. Below it, a narrower centered
 * column holds a tip text, a correct example image over three captioned error examples, a divider
 * row with a label, and three sample images. The tip forwards taps to onClick. Each sample image
 * reports its own drawable id to onImageClick. Both callbacks default to no-ops, and the only
 * remembered values are two fixed resource lists that are kept across recompositions.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.telsatec.facemosaic.R

/**
 * onImageClick receives the drawable resource id of the tapped sample image, so the caller gets
 * exactly the id listed in exampleImages.
 */
@Composable
fun MildBlurGuidePage(
    onClick: () -> Unit = {},
    onImageClick: (imageRes: Int) -> Unit = {},
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {

        // The banner is a full-width strip fixed at 34dp high with its text centered; the text
        // comes from guideBannerText called with 0.
        Box(Modifier.fillMaxWidth().height(34.dp).background(Color(0xFFF1F1F2)), contentAlignment = Alignment.Center) {
            Text(
                guideBannerText(0),
                color = TelsaTecColors.textColor,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }

        Column(Modifier.fillMaxWidthUpTo(0.72f, 375f.dp), horizontalAlignment = Alignment.CenterHorizontally) {

            TutorialText(
                Modifier.padding(top = 30f.dp),
                stringResource(R.string.fm_select_image_tip_1),
                TelsaTecColors.textColor,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                onClick = onClick,
            )

            // The fixed 258dp height with SpaceBetween pins the 140dp correct example to the top
            // and the error row to the bottom. Any leftover height becomes the gap between them,
            // and taller captions do not make this column grow.
            Column(Modifier.padding(top = 14.dp).height(258.dp), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.CenterHorizontally) {

                AsyncImage(
                    R.mipmap.mild_blur_correct_example,
                    null,
                    Modifier.height(140f.dp),
                )

                // Pairs of an error example image and its description text
                val errorExamples = remember {
                    // The order of the pairs sets the left-to-right order of the error examples in
                    // the row below.
                    listOf(
                        R.mipmap.mild_blur_error_examples_1 to R.string.fm_error_image_desc_1,
                        R.mipmap.mild_blur_error_examples_2 to R.string.fm_error_image_desc_2,
                        R.mipmap.mild_blur_error_examples_3 to R.string.fm_error_image_desc_3,
                    )
                }

                // SpaceBetween puts the first example at the left edge and the last at the right
                // edge, and spreads the spare width evenly between the three.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // Each Pair is destructured into the image id and the string id of its
                    // caption.
                    for ((imageRes, messageRes) in errorExamples) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            AsyncImage(
                                imageRes,
                                null,
                                Modifier.height(72f.dp),
                            )
                            // Each description is capped at 72dp wide and two lines, and
                            // SizeConstraint.ALL lets it shrink to fit.
                            // wrapContentHeight(unbounded = true) lets the text measure taller
                            // than the space the fixed column leaves it.
                            AutoSizeText(
                                stringResource(messageRes),
                                Modifier.padding(top = 6.dp).widthIn(max = 72f.dp).wrapContentHeight(unbounded = true),
                                TelsaTecColors.textColor,
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                            )
                        }
                    }
                }
            }

            // These drawable ids are both the images shown and the values handed to onImageClick.
            val exampleImages = remember {
                listOf(
                    R.drawable.mild_blur_example_1,
                    R.drawable.mild_blur_example_2,
                    R.drawable.mild_blur_example_3,
                )
            }

            // The two Spacers below both have weight 1f, so they split the width left after the
            // label equally. This keeps the label centered between two 1dp lines whose color has
            // alpha 0x33, roughly 20% black.
            Row(Modifier.fillMaxWidth().padding(top = 30.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Spacer(Modifier.weight(1f).height(1f.dp).background(Color(0x33000000)))
                Text(
                    stringResource(R.string.fm_try_these),
                    Modifier.padding(horizontal = 12f.dp),
                    TelsaTecColors.textColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.weight(1f).height(1f.dp).background(Color(0x33000000)))
            }

            Row(Modifier.fillMaxWidth().padding(top = 20.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                for (imageRes in exampleImages) {
                    // clip comes before clickable in the chain, so the click's touch feedback is
                    // drawn inside the same 6dp rounded corners as the image.
                    AsyncImage(
                        imageRes,
                        null,
                        Modifier.height(72f.dp).clip(RoundedCornerShape(6f.dp)).clickable { onImageClick(imageRes) },
                    )
                }
            }
        }
    }
}

/**
 * The preview renders at 1280x800dp and 240dpi with Russian string resources and a background.
 */
@Preview(device = "spec:width=1280dp,height=800dp,dpi=240", locale = "ru", showBackground = true)
@Composable
fun MildBlurGuidePagePreview() {
    // No arguments are passed, so both callbacks stay as their default no-ops.
    MildBlurGuidePage()
}
