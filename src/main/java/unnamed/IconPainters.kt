package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telsatec.facemosaic.R

/** The face mosaic home bar's start icon: the question mark that opens the tutorial. */
class IconPainters private constructor() {

    fun iconContent(): @Composable () -> Unit = {
        Image(
            painter = painterResource(R.mipmap.fm_icon_question_mark),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    companion object {
        @JvmField
        val instance = IconPainters()
    }
}
