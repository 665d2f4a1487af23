/*
 * A deprecated callback that receives a Lottie composition, which may be null.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

@Deprecated
public interface ResultListener {
    void onResult(@Nullable LottieComposition result);
}
