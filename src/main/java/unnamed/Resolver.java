/*
 * Looks up a NamedNode for a Lottie layer within a drawable and its composition, or returns null.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

public interface Resolver {
    @Nullable
    NamedNode resolve(LottieDrawable drawable, LottieComposition layer, BaseLayer bl);
}
