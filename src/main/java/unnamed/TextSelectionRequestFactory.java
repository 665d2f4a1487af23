/*
 * Wraps the TextSelection.Request.Builder constructor for a text and a start-to-end range, leaving
 * options and build() to the caller.
 */
package unnamed;

import android.view.textclassifier.TextSelection;

/**
 * TextSelection.Request对象生成类
 */
public final class TextSelectionRequestFactory {

    public static TextSelection.Request.Builder newRequestBuilder(
            CharSequence charSequence, int start, int end) {
        return new TextSelection.Request.Builder(charSequence, start, end);
    }
}
