/*
 * Creates a ContentInfo.Builder from clip data and a source constant.
 */
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

public final class ClipContentInfoFactory {
    public static ContentInfo.Builder newBuilder(ClipData clipData, int source) {
        return new ContentInfo.Builder(clipData, source);
    }
}
