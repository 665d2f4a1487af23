/*
 * Offers a Modifier that attaches a LottieAnimationSizeElement with fixed width and height, and a
 * helper that scales a packed Size by a packed ScaleFactor into a packed IntSize.
 */
package unnamed;

import androidx.compose.runtime.Stable;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.layout.ScaleFactor;
import androidx.compose.ui.unit.IntSizeKt;

import com.airbnb.lottie.compose.LottieAnimationSizeElement;

public final class LottieAnimationSizeKt {

    @Stable
    @NonNull2
    public static final Modifier lottieAnimationSize(@NonNull2 Modifier modifier, int width, int height) {
        return modifier.then(new LottieAnimationSizeElement(width, height));
    }

    /**
     * The second argument is read as a ScaleFactor. Each axis is multiplied and truncated toward
     * zero: a 101×40 size with scale 0.5×1.5 gives 50×60.
     */
    public static final long scaleToIntSize(long size, long animatedSize) {
        int scaledHeight = (int) (Size.getHeight_impl(size) * ScaleFactor.getScaleY_impl(animatedSize));
        return IntSizeKt.IntSize((int) (Size.getWidth_impl(size) * ScaleFactor.getScaleX_impl(animatedSize)), scaledHeight);
    }
}
