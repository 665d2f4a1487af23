/*
 * Holds two reusable composable lambdas that take layout constraints inside a box scope. The first
 * draws nothing, and the second shows a small fixed-size hint text.
 */
package unnamed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R

/**
 * Composable lambdas shared by the lazy list drag helper.
 */
internal object ComposeLazyListDragHelperSingletons {
  /**
   * Emits no UI and ignores its Constraints argument.
   */
  val lambda: @Composable BoxScope.(Constraints) -> Unit = { }
  /**
   * Also ignores the Constraints; the text is fixed at 68dp wide and at most 40dp high, with 10sp
   * centered type.
   */
  val lambda2: @Composable BoxScope.(Constraints) -> Unit = {
    // 长按提示文字
    Text(
      text = stringResource(R.string.function_long_click),
      modifier = Modifier.width(68.dp).heightIn(max = 40.dp),
      color = Color(0xFF7A7A7A),
      fontSize = 10.sp,
      textAlign = TextAlign.Center,
    )
  }
}
