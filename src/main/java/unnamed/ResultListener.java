package unnamed;

import androidx.annotation.Nullable;

@Deprecated
public interface ResultListener {
    /**
     * result may be null, and implementations must handle that.
     */
    void onResult(@Nullable BaseLayer2 result);
}
