package unnamed;

import android.graphics.Typeface;

/**
 * 设置字体
 */
public interface TypefaceSetter {

    /**
     * Null is accepted; its handling is left to the implementation.
     */
    void setTypeface(@Nullable3 Typeface typeface);
}
