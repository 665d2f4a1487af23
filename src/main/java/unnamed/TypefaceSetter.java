/*
 * Single-method callback for anything that accepts a Typeface, which may be null.
 */
package unnamed;

import android.graphics.Typeface;
import org.jetbrains.annotations.Nullable;

/**
 * 设置字体
 */
public interface TypefaceSetter {

    void setTypeface(@Nullable Typeface typeface);
}
