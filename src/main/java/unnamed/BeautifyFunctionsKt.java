/*
 * Supplies the beautify category list: six CategoryItem entries in display order, skin (id 4)
 * first, then ids 0, 1, 2, 3 and 5, each with the flag false.
 */
package unnamed;

import com.ralbenex.body.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class BeautifyFunctionsKt {
    /**
     * Builds a fresh list on each call.
     */
    public static final List<CategoryItem> getBeautifyFunctions() {
        return createBeautifyFunctions();
    }

    public static final List<CategoryItem> createBeautifyFunctions() {
        return CollectionsKt.listOf(new CategoryItem[]{new CategoryItem(4, R.string.beautify_function_title_skin, false), new CategoryItem(0, com.ralbenex.fu.R.string.fu_face_face, false), new CategoryItem(1, com.ralbenex.fu.R.string.fu_face_eye, false), new CategoryItem(2, com.ralbenex.fu.R.string.fu_face_nose, false), new CategoryItem(3, com.ralbenex.fu.R.string.fu_face_mouth, false), new CategoryItem(5, com.ralbenex.fu.R.string.fun_face_eyebrow, false)});
    }
}
