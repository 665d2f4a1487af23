package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

/**
 * Library-only API. In bindValue, callback may be null.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface NodeBinder {
    <T> void bindValue(T value, @Nullable mja<T> callback);

    void attachChild(no9 currentPartialKeyPath, int depth, List<no9> fullyResolvedKeyPaths, no9 keyPath);
}
