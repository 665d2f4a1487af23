package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.puzzle.R

/**
 * The puzzle's finger tip, created once and shared by every caller: white 14sp text centred in a
 * dark rounded box with 15dp of padding. The Kotlin form of PuzzleTipSingletons.java, which spells
 * out the compiler's composer calls; the Java file stays in the tree, out of the build.
 */
object PuzzleTipSingletons {
    val tipContent: @Composable () -> Unit = {
        Box(Modifier.background(Color(0xFF313131), RoundedCornerShape(12.dp))) {
            Text(
                text = stringResource(R.string.finger_tip),
                modifier = Modifier.padding(15.dp).align(Alignment.Center),
                color = Color.White,
                fontSize = 14.sp,
            )
        }
    }
}
