/*
 * Holds two fixed composable lambdas for a purchase-record list: a bold 16sp title from the
 * mine_buy_log string, and a footer from the mine_noMore string. As fields of an object, each
 * lambda is created once and the same instance is reused wherever it is passed.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.usercenter.R

internal object BuyRecordListSingletons {
    val buyLogTitleLambda: @Composable () -> Unit =  @Composable {
        Text(
            text = stringResource(R.string.mine_buy_log),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content. The
     * full width and fixed 40dp height keep the text centered in a band of constant size.
     */
    val noMoreFooterLambda: @Composable LazyItemScope.() -> Unit =  @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.mine_noMore),
                fontSize = 13.sp,
                color = colorResource(id = R.color.video_gary_color)
            )
        }
    }
}
