/*
 * Draws a titled section in one of two layouts chosen by layoutId, passing the caller's content
 * lambda a 0 or 1 that tells it which layout it sits in. Layout 0 stacks a header row, holding the
 * title and an optional text button, above the content. Any other layoutId gives a white rounded
 * card: a fixed-width title, then the content and an optional arrow button. In both layouts a
 * btnLabel of 0 means no button is drawn and onButtonClick is never wired up.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * btnLabel defaults to 0, which is the "no button" value, so callers that omit it also get no
 * button even if they pass onButtonClick.
 */
@Composable
fun AdapterFeatureLayout(
    modifier: Modifier,
    layoutId: Int,
    @StringRes title: Int,
    @StringRes btnLabel: Int = 0,
    onButtonClick: () -> Unit = {},
    content: @Composable (layoutId: Int) -> Unit
) {
    // Only 0 selects the stacked layout; every other value, such as 1, 2 or -1, falls into the
    // card branch.
    when (layoutId) {
        0 -> {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header row is fixed at 44dp tall, and SpaceBetween pushes the button to the
                // end edge; with no button, the title sits alone at the start.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier = Modifier.padding(start = 12.dp),
                        text = stringResource(title),
                        color = TelsaTecColors.textColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The resource id 0 stands for "no label" here, so stringResource is never
                    // called with it.
                    if (btnLabel != 0) {
                        TextButton(
                            onClick = onButtonClick,
                            colors = ButtonDefaults.textButtonColors(
                                containerColor = Color.Transparent,
                                contentColor = TelsaTecColors.primaryColor,
                            ),
                            content = {
                                Text(
                                    text = stringResource(btnLabel),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        )
                    }
                }
                // The literal 0 is passed rather than layoutId, matching the branch taken.
                Box(contentAlignment = Alignment.TopStart) { content(0) }
            }
        }
        else -> {
            // Padding comes before background in the modifier chain, so the white rounded card is
            // inset 20dp on each side and 16dp from the top, with the padding left outside the
            // card.
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 0.dp)
                    .background(Color.White, RoundedCornerShape(10.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title keeps a fixed 80dp width so content lines up across cards. Step-based
                // auto sizing shrinks the text from 20sp toward 10sp until it fits within two
                // lines at that width.
                Text(
                    text = (stringResource(id = title)),
                    modifier = Modifier
                        .padding(horizontal = 20.dp, vertical = 0.dp)
                        .width(80.dp),
                    color = TelsaTecColors.textColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    autoSize = TextAutoSize.StepBased(minFontSize = 10.sp, maxFontSize = 20.sp),
                    maxLines = 2
                )
                // With a button, the content and arrow share the width left after the title.
                // Without one, the else Box has no weight and takes only the width its content
                // needs.
                if (btnLabel != 0) {
                    // IntrinsicSize.Min makes this row as tall as its tallest child, which gives
                    // the Button's fillMaxHeight a bounded height to fill.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .height(IntrinsicSize.Min), // Allow children to define height
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Content Box
                        Box(
                            modifier = Modifier.weight(1f), // Content takes remaining space
                            contentAlignment = Alignment.TopStart,
                            content = { content(1) }
                        )

                        // Only the end corners are rounded, at the card's 10dp radius, so the
                        // button's pressed area follows the card's right edge. Zero content
                        // padding keeps it as narrow as the icon.
                        Button(
                            onClick = onButtonClick,
                            modifier = Modifier.fillMaxHeight(), // Fill height of the Row (from IntrinsicSize)
                            shape = RoundedCornerShape(topStart = 0.dp, topEnd = 10.dp, bottomEnd = 10.dp, bottomStart = 0.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Transparent,
                                contentColor = Color.Gray,
                            ),
                            contentPadding = PaddingValues.Zero,
                            content = {
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                    contentDescription = null
                                )
                            }
                        )
                    }
                } else  Box(contentAlignment = Alignment.TopStart, content = { content(1) })
            }
        }
    }
}
