/*
 * Sets an EditText's cursor drawable resource by writing a private TextView field through
 * reflection. Any failure, such as the field being absent, is printed and otherwise ignored.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import java.lang.reflect.Field;

public final class CursorDrawableSetter {
    @NonNull2
    public static final CursorDrawableSetter INSTANCE = new CursorDrawableSetter();

    @TargetApi(Build.VERSION_CODES.O)
    public final void setCursorDrawableRes(@NonNull2 EditText editText, @DrawableRes int cursorDrawable) {
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            // Field.set takes an Object, so the id is boxed, and reflection unboxes it into the
            // int field.
            field.set(editText, Integer.valueOf(cursorDrawable));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
