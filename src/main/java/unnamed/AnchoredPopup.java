/*
 * Wraps a PopupWindow around an inflated layout or a given view and measures its content once at
 * construction, storing the result in width and height. The show and toggle methods place the
 * window relative to an anchor view, either through PopupWindow's drop-down placement or by
 * computing absolute screen coordinates from the anchor's on-screen position and the stored size.
 * If the content changes after construction, measureContent must be called again before showing,
 * or the placement math uses the old size.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class AnchoredPopup extends PopupWindow {
    /**
     * Measured size of the content view, filled by measureContent; it is not the window size
     * passed to setWidth and setHeight, and the show methods position the window with it.
     */
    public int width;
    public int height;

    public AnchoredPopup(Context context, int layoutRes) {
        this(context, layoutRes, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public AnchoredPopup(View view) {
        this(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The layout must be inflated and set before setupPopup, because setupPopup measures
     * getContentView().
     */
    public AnchoredPopup(Context context, int layoutRes, int width, int height) {
        initContent(context, layoutRes, width, height);
        setupPopup(context);
    }

    public AnchoredPopup(View view, int width, int height) {
        // The super call passes focusable false, but setupPopup then sets it to true.
        super(view, width, height, false);
        setupPopup(view.getContext());
    }

    public final void setupPopup(Context context) {
        setFocusable(true);
        setOutsideTouchable(true);
        measureContent();
    }

    public final void initContent(Context context, int layoutRes, int width, int height) {
        View contentView = View.inflate(context, layoutRes, null);
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
    }

    public <T extends View> T findViewTyped(int id) {
        return getContentView().findViewById(id);
    }

    public View findView(int id) {
        return getContentView().findViewById(id);
    }

    public void measureContent() {
        // A measure spec of 0 is UNSPECIFIED with size 0 on both axes, so the content reports its
        // natural size regardless of the window's layout params.
        getContentView().measure(0, 0);
        height = getContentView().getMeasuredHeight();
        width = getContentView().getMeasuredWidth();
    }

    // ==================== 显示方法 ====================

    public void toggleDropDown(View anchor) {
        // Each toggle dismisses the window if it is showing and otherwise shows it, so repeated
        // taps on one anchor open and close it.
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }

    public void toggleDropDownWithOffset(View anchor, int xOffset, int yOffset) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor, xOffset, yOffset);
        }
    }

    public void toggleAtLocation(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showCentered(anchor);
        }
    }

    public void toggleAnchored(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showBelow(anchor, 0, 0);
        }
    }

    public void showCentered(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Centers the popup horizontally on the anchor and sets its bottom half the anchor's
        // height above the anchor's top; for an anchor at (100, 500) sized 200x80 and a 120x60
        // popup, x = 100 + 100 - 60 = 140 and y = 500 - 40 - 60 = 400.
        int x = location[0] + anchor.getWidth() / 2 - width / 2;
        int y = location[1] - anchor.getHeight() / 2 - height;

        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void showBelow(View anchor, int xOffset, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Centers the popup on the anchor's left edge and puts its bottom on the anchor's top
        // before the offsets; for an anchor at (100, 500), a 120x60 popup and zero offsets, the
        // result is (40, 440).
        int x = location[0] - width / 2 + xOffset;
        int y = location[1] - height + yOffset;

        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void showLeft(View anchor, int xOffset, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Puts the popup's right edge on the anchor's left edge and its bottom on the anchor's
        // top, then applies the offsets.
        int x = location[0] - width + xOffset;
        int y = location[1] - height + yOffset;

        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    // ==================== 工具方法 ====================

    public int getContentWidth() {
        return width;
    }

    public int getContentHeight() {
        return height;
    }

    public Context getContext() {
        return getContentView().getContext();
    }

    public static void dismissSafely(AnchoredPopup popup) {
        // A null popup is ignored, so callers can pass a field that was never set.
        if (popup != null) {
            popup.dismiss();
        }
    }
}
