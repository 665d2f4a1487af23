package unnamed

import com.telsatec.facemosaic.R

/** The face mosaic home pages' labels: page 0 is the mild blur, any other the severe blur. */
object IndicatorLabelRes {
    fun stringResFor(page: Int): Int = if (page == 0) R.string.fm_blur_mild else R.string.fm_blur_severe
}
