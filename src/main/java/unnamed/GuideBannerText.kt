package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.telsatec.facemosaic.R

/** The face-mosaic guide's banner line for a blur level: 0 mild, anything else severe (as the home page shows it). */
@Composable
fun guideBannerText(blurAmbiguity: Int): String =
    stringResource(if (blurAmbiguity == 0) R.string.fm_blur_mild_desc else R.string.fm_blur_severe_desc)
