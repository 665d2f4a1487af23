/*
 * Places a popup centered horizontally over its anchor, with its bottom edge on the anchor's
 * bottom edge. The window size and layout direction are only logged and never change the result.
 * Sizes arrive packed in a long, with width in the high 32 bits and height in the low 32 bits.
 * When LogUtils2 logging is enabled, the inputs and the computed offset are written out while the
 * log config's primary and secondary values are held steady.
 */
package unnamed;

import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.IntSize;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.compose.ui.window.PopupPositionProvider;
import org.jetbrains.annotations.NotNull;

/**
 * 弹窗水平居中于锚点，底边与锚点底边对齐
 */
public final class AnchorPopupPositionProvider implements PopupPositionProvider {
    @Override
    public long calculatePosition_llwVHH4(@NotNull IntRect anchorBounds, long windowSize, @NotNull LayoutDirection layoutDirection, long popupContentSize) {
        // Example: anchor left 100, width 200, bottom 500, and popup 80x40 give x = 100 + (200 -
        // 80) / 2 = 160. A popup wider than the anchor gives a smaller x, so the popup starts left
        // of the anchor.
        int i = anchorBounds.getLeft() + (anchorBounds.getWidth() - (int) (popupContentSize >> 32)) / 2;
        // With the same example, y = 500 - 40 = 460, so the popup sits inside the anchor's bottom
        // rather than below it.
        int top = anchorBounds.getBottom() - (int) (popupContentSize & 0xffffffffL);

        LogUtils2 companion = LogUtils2.Companion;

        int prevPrimary = companion.getConfig().getPrimary();
        int prevSecondary = companion.getConfig().getSecondary();

        // The config values are snapshotted under its lock and pinned to the values read just
        // before. After logging, the snapshot is restored only if nothing changed the values
        // meanwhile. The same restore runs before a thrown error is rethrown.
        if (companion.getConfig().isEnabled()) {
            int savedPrimary;
            int savedSecondary;
            synchronized (companion.getConfig()) {
                savedPrimary = companion.getConfig().getPrimary();
                savedSecondary = companion.getConfig().getSecondary();
            }
            companion.getConfig().setPrimary(prevPrimary);
            companion.getConfig().setSecondary(prevSecondary);

            try {
                String function = "calculatePosition";
                String text =
                        "anchorBounds: " + anchorBounds + ", " +
                                "windowSize: " + IntSize.toString_impl(windowSize) + ", " +
                                "layoutDirection: " + layoutDirection + ", " +
                                "popupContentSize: " + IntSize.toString_impl(popupContentSize) + ", " +
                                "offset: (" + i + ", " + top + ")";
                LogUtils2.logValues(new Object[]{function, text});
            } catch (Throwable t) {
                synchronized (companion.getConfig()) {
                    LogUtils2 it = LogUtils2.Companion;
                    if (it.getConfig().getPrimary() == prevPrimary && it.getConfig().getSecondary() == prevSecondary) {
                        it.getConfig().setPrimary(savedPrimary);
                        it.getConfig().setSecondary(savedSecondary);
                    }
                }

                throw t;
            }

            synchronized (companion.getConfig()) {
                if (companion.getConfig().getPrimary() == prevPrimary && companion.getConfig().getSecondary() == prevSecondary) {
                    companion.getConfig().setPrimary(savedPrimary);
                    companion.getConfig().setSecondary(savedSecondary);
                }
            }
        }
        // y is masked to 32 bits so a negative value does not sign-extend over x, which is shifted
        // into the high half.
        return IntOffset.constructor_impl(top & 0xffffffffL | (long) i << 32);
    }
}
