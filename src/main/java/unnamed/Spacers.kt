/*
 * Compose helpers that emit a Spacer of fixed width or height; the Int overloads convert to dp and
 * forward to the Dp versions.
 */
package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/*
 * 常用间距 Composable。
 */

@Composable
fun horizontalSpace(width: Int) = horizontalSpaceDp(width.dp)

@Composable
fun horizontalSpaceDp(width: Dp) = Spacer(Modifier.width(width))

@Composable
fun verticalSpace(height: Int) = verticalSpaceDp(height.dp)

@Composable
fun verticalSpaceDp(height: Dp) = Spacer(Modifier.height(height))
