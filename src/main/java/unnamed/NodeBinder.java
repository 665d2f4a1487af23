/*
 * Library-internal contract for a node reached by key paths: bindValue attaches a value callback
 * for a property, and attachChild receives the partial path, the depth and the list for fully
 * resolved paths.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface NodeBinder {
    <T> void bindValue(T value, @Nullable LottieValueCallback<T> callback);

    void attachChild(KeyPath currentPartialKeyPath, int depth, List<KeyPath> fullyResolvedKeyPaths, KeyPath keyPath);
}
