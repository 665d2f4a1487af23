/*
 * Wraps the platform ContentInfo.Builder copy constructor so callers can start a builder from an
 * existing ContentInfo.
 */
package unnamed;

import android.view.ContentInfo;

public final class ContentInfoBuilderFactory {
    public static ContentInfo.Builder builderFrom(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }
}
