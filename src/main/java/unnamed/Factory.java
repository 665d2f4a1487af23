/*
 * Generic factory that builds a T from Lottie frame information typed to that same T.
 */
package unnamed;

import com.airbnb.lottie.value.LottieFrameInfo;

public interface Factory<T> {
    T create(LottieFrameInfo<T> info);
}
