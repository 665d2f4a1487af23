/*
 * Fills its page with a drawable chosen by page position and clears the guide state's invalidation
 * when the page is tapped. rememberGuideSplashPageDrawable loads an icon painter, a text measurer
 * and a string resource on every composition. It then builds the drawable through the factory only
 * once per key and guide state. createGuideSplashDrawable is the factory used here, and it picks
 * the drawable class from the key.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.rememberTextMeasurer

import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter

import com.ralbenex.telsatec.R

@Composable
fun GuideSplashPage(modifier: Modifier, position: Int, guideState: GuideState) {
    // The page position becomes the key, so position 1 gets ShownGuideSplashDrawable and every
    // other position, such as 0 or 2, gets DefaultGuideSplashDrawable.
    val drawable = rememberGuideSplashPageDrawable(position, guideState, ::createGuideSplashDrawable)
    Spacer(
        modifier
            .fillMaxSize()
            .drawableBackground(drawable)
            .clickable {
                guideState.clearInvalidated()
            }
    )
}

@Composable
fun rememberGuideSplashPageDrawable(
    key: Any,
    guideState: GuideState,
    factory: (Any, GuideState, AsyncImagePainter, String, TextMeasurer) -> AbstractTextOverlay
): AbstractTextOverlay {
    val icInstruct = rememberAsyncImagePainter(model = R.drawable.ic_guide_instruct)
    val textMeasurer = rememberTextMeasurer()
    val text = stringResource(id = R.string.guide_page_splash_1)
    // Rebuilt only when the key or the guide state changes
    return remember(key, guideState) {
        factory(
            key,
            guideState,
            icInstruct,
            text,
            textMeasurer
        )
    }
}

private fun createGuideSplashDrawable(
    key: Any,
    guideState: GuideState,
    painter: AsyncImagePainter,
    text: String,
    textMeasurer: TextMeasurer
): AbstractTextOverlay {
    return when {
        // The key is typed Any, so only an Int equal to 1 matches here; a Long 1L or the string
        // "1" falls through to the default drawable.
        key == 1 -> ShownGuideSplashDrawable(guideState, painter, text, textMeasurer)
        else -> DefaultGuideSplashDrawable(guideState, painter, text, textMeasurer)
    }
}
