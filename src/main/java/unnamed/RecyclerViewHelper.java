/*
 * A static entry point that passes a scroll-to-position request straight to
 * RecyclerUtil.scrollToPosition.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewHelper {
    public static final void scrollToPosition(@NonNull2 RecyclerView recyclerView, int position) {
        RecyclerUtil.scrollToPosition(recyclerView, position);
    }
}
