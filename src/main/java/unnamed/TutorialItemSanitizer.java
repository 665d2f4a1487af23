/*
 * Normalises a tutorial item by turning blank text, image URL and description into empty strings.
 * It returns null when all three end up blank; otherwise it returns a new bean.
 */
package unnamed;

import com.ralbenex.database.bean.TutorialItemBean;

import kotlin.text.StringsKt;

public final class TutorialItemSanitizer {
    public static final TutorialItemBean sanitize(TutorialItemBean bean) {
        // Returns exactly what sanitizeOrNull returns, including null.
        return sanitizeOrNull(bean);
    }

    public static final TutorialItemBean sanitizeOrNull(TutorialItemBean bean) {
        String text = BlankStrings.orEmptyIfBlank(bean.getText());
        String imageUrl = BlankStrings.orEmptyIfBlank(bean.getImage_url());
        String desc = BlankStrings.orEmptyIfBlank(bean.getDesc());
        // An item is dropped only when all three fields are blank; any one non-blank field keeps
        // it.
        if (StringsKt.isBlank(text) && StringsKt.isBlank(imageUrl) && StringsKt.isBlank(desc)) {
            return null;
        }
        return new TutorialItemBean(text, imageUrl, desc);
    }
}
