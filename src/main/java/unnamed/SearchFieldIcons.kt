/*
 * Provides two composable lambdas for a search field's icon slots. Both show the same search
 * string resource: the leading one as an image description, the trailing one as visible text. They
 * are stored values rather than functions, so a field can take them directly as slot content.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.tutorial.R

/**
 * The tutorial search field's icons: a search mark before the text, and the search label after it
 * in the hint colour.
 */
object SearchFieldIcons {

    /**
     * The content description reuses the search label, so screen readers announce the trailing
     * word; the 16 dp mark gets 10 dp before it and 6 dp after.
     */
    val leadingIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_search_tip),
            contentDescription = stringResource(id = R.string.label_search),
            modifier = Modifier
                .padding(start = 10.dp, end = 6.dp)
                .size(16.dp)
        )
    }

    /**
     * A 14 sp label with 10 dp on each side, so it keeps clear of the field's edge.
     */
    val trailingIcon: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.label_search),
            color = colorResource(id = R.color.tutorial_hint),
            fontSize = 14.sp,
            modifier = Modifier.padding(horizontal = 10.dp)
        )
    }
}
