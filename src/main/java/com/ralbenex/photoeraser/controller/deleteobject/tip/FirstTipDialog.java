/*
 * Shows a full-screen tip dialog that gives a target view's on-screen rectangle and a rounded
 * shape to the mask in its layout. highlightView waits for layout if it has to, then
 * setHighlightRect passes the rect to the mask and shows the dialog. initView sets the shape,
 * turns off dimming, makes any tap dismiss the dialog and stretches the window.
 */
package com.ralbenex.photoeraser.controller.deleteobject.tip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.base.dialog.BaseDialog;
import com.ralbenex.photoeraser.R;
import com.ralbenex.photoeraser.databinding.DialogFirstTipBinding;

import unnamed.NonNull2;
import unnamed.DensityUtils2;

@StabilityInferred(parameters = 0)
public final class FirstTipDialog extends BaseDialog<DialogFirstTipBinding> {

    public static final int $stable = BaseDialog.$stable;

    public FirstTipDialog(@NonNull2 Context context) {
        super(context);
    }

    /**
     * A view that has not been laid out yet has zero width or height. In that case the bounds are
     * read in a posted runnable instead. The rect comes from the view's location on screen, so it
     * is in screen coordinates.
     */
    public final void highlightView(@NonNull2 View targetView) {
        if (targetView.getWidth() == 0 || targetView.getHeight() == 0) {
            targetView.post(() -> {
                setHighlightRect(screenRect(targetView));
            });
        } else {
            setHighlightRect(screenRect(targetView));
        }
    }

    /**
     * The rect starts at the view's top-left on screen and spans its current size. For example, a
     * 200x80 view at (40, 300) gives Rect(40, 300, 240, 380).
     */
    private static Rect screenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public final void setHighlightRect(Rect rect) {
        DialogFirstTipBinding dialogFirstTipBinding = getBinding();
        dialogFirstTipBinding.mask.setHighlightRange(rect);
        // Show is called only after the mask has its range, so this path never opens the dialog
        // without a highlight.
        show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_first_tip;
    }

    @Override
    public void initView() {
        float radius = DensityUtils2.dpToPx(getContext(), 16.0f);
        // RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two right-hand corners are rounded by 16 dp.
        RoundRectShape shape = new RoundRectShape(new float[]{0.0f, 0.0f, radius, radius, radius, radius, 0.0f, 0.0f}, null, null);
        getBinding().mask.setHighlightShape(shape);
        setDimAmount(0.0f);
        getBinding().getRoot().setOnClickListener(v -> dismiss());
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams attributes = win.getAttributes();
            attributes.gravity = Gravity.CENTER;
            // Match-parent width and height make the window fill the display area, so the mask
            // spans all of it.
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(attributes);
        }
    }
}
