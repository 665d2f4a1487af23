/*
 * A confirm/cancel alert dialog whose layout is bound through DialogRetouchAlertBinding. initView
 * registers this instance as the click listener of both buttons. onClick then uses the clicked
 * view's id to choose between the onConfirm and onCancel callbacks. Callers fill the texts and
 * callbacks through the chained setters or the exposed views.
 */
package com.ralbenex.commont.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.R;
import com.ralbenex.commont.base.dialog.BaseDialog;
import com.ralbenex.commont.databinding.DialogRetouchAlertBinding;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

import unnamed.DensityUtils2;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class AlertDialog extends BaseDialog<DialogRetouchAlertBinding> implements View.OnClickListener {
    /**
     * Called with this dialog when the confirm button is clicked; null means a click does nothing.
     */
    public @Nullable Function1<? super AlertDialog, Unit> onConfirm;
    /**
     * Called with this dialog when the cancel button is clicked; null means a click does nothing.
     */
    public @Nullable Function1<? super AlertDialog, Unit> onCancel;

    public AlertDialog(@NonNull2 Context context) {
        super(context);
    }

    @NonNull2
    public final TextView getCancelView() {
        AutoFitTextView cancel = getBinding().cancel;
        return cancel;
    }

    @NonNull2
    public final TextView getConfirmView() {
        AutoFitTextView confirm = getBinding().confirm;
        return confirm;
    }

    @NonNull2
    public final TextView getContentView() {
        TextView content = getBinding().content;
        return content;
    }

    @NonNull2
    public final TextView getTitleView() {
        TextView title = getBinding().title;
        return title;
    }

    /**
     * Returns this dialog so that calls can be chained.
     */
    @NonNull2
    public final AlertDialog setCancelText(@StringRes int res) {
        getBinding().cancel.setText(res);
        return this;
    }

    @NonNull2
    public final AlertDialog setOnCancel(@Nullable Function1<? super AlertDialog, Unit> action) {
        this.onCancel = action;
        return this;
    }

    @NonNull2
    public final AlertDialog setOnConfirm(@Nullable Function1<? super AlertDialog, Unit> action) {
        this.onConfirm = action;
        return this;
    }

    @NonNull2
    public final AlertDialog setContentText(@StringRes int res) {
        getBinding().content.setText(res);
        return this;
    }

    /**
     * Neither branch dismisses the dialog, so a callback must close it if it needs to. A null
     * view, or a view with another id, runs no callback.
     */
    @Override
    public void onClick(@Nullable View v) {
        Integer num;
        if (v != null) {
            num = Integer.valueOf(v.getId());
        } else {
            num = null;
        }
        if (num != null && num.intValue() == R.id.confirm) {
            Function1<? super AlertDialog, Unit> function1 = this.onConfirm;
            if (function1 != null) {
                function1.invoke(this);
                return;
            }
            return;
        }
        if (num != null && num.intValue() == R.id.cancel) {
            Function1<? super AlertDialog, Unit> function12 = this.onCancel;
            if (function12 != null) {
                function12.invoke(this);
            }
        }
    }

    /**
     * Draws a white rounded rectangle as the dialog background.
     */
    @Override
    @NonNull2
    public Drawable getBackgroundDrawable() {
        Context context = getContext();
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
        // filling all eight makes every corner the same.
        float[] fArr = new float[8];
        float b10 = DensityUtils2.dp2px(context, 6.0f);
        for (int i10 = 0; i10 < 8; i10++) {
            fArr[i10] = b10;
        }
        // The null inset arguments make the shape a solid fill with no inner hole.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(fArr, null, null));
        // The opaque white tint fills the shape.
        shapeDrawable.setTint(Color.WHITE);
        return shapeDrawable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_retouch_alert;
    }

    /**
     * Without these registrations onClick is never reached, and neither callback fires.
     */
    @Override
    public void initView() {
        getBinding().cancel.setOnClickListener(this);
        getBinding().confirm.setOnClickListener(this);
    }
}
