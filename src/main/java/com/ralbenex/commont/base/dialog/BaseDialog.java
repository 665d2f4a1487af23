/*
 * Base for dialogs whose content comes from a data-binding layout: a subclass supplies the layout
 * id and initView, and may override hooks for the window background, dim amount and content layout
 * params. onCreate styles the window first, then takes the lazily inflated binding's root as the
 * content view and only then calls initView, so initView can rely on getBinding.
 */
package com.ralbenex.commont.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kotlin.Lazy;
import kotlin.LazyKt;


@StabilityInferred(parameters = 0)
public abstract class BaseDialog<DB extends ViewDataBinding> extends AppCompatDialog {
    // Compose stability marker
    public static final int $stable = 8;
    /**
     * False until onCreate has set the content view; it turns true just before initView runs and
     * nothing here sets it back.
     */
    public boolean contentReady;
    /**
     * Kotlin lazy in its default synchronized mode inflates the binding once, on the first
     * getValue, so getLayoutId must already return a valid id whenever getBinding is first called,
     * even before onCreate.
     */
    @NonNull
    public final Lazy binding$delegate = LazyKt.lazy(() -> inflateBinding$lambda$0(this));

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initView();


    public static ViewDataBinding inflateBinding$lambda$0(BaseDialog baseDialog) {
        // No parent and attachToRoot false, so the root carries no parent layout params; onCreate
        // passes them from getContentLayoutParams when that returns non-null.
        return DataBindingUtil.inflate(baseDialog.getLayoutInflater(), baseDialog.getLayoutId(), null, false);
    }

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @NonNull
    public final DB getBinding() {
        Object result = this.binding$delegate.getValue();
        return (DB) result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Background precedence: a non-zero resource id wins, else a non-null drawable, else a
        // transparent color; with both hooks at their defaults (0 and null) the window ends up
        // transparent.
        try {
            int id = getBackgroundResource();
            if (id != 0) {
                Window window = getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(id);
                }
            } else {
                Drawable drawable = getBackgroundDrawable();
                if (drawable != null) {
                    Window window2 = getWindow();
                    if (window2 != null) {
                        window2.setBackgroundDrawable(drawable);
                    }
                } else {
                    Window window3 = getWindow();
                    if (window3 != null) {
                        window3.setBackgroundDrawableResource(android.R.color.transparent);
                    }
                }
            }
            Float dimAmount = getDimAmount();
            if (dimAmount != null) {
                float f = dimAmount.floatValue();
                Window window4 = getWindow();
                if (window4 != null) {
                    window4.setDimAmount(f);
                }
            }
        } catch (Exception e) {
            // A failure while styling the window is logged and swallowed, so the content view is
            // still set and initView still runs.
            Log.e("BaseDialog", "window setup failed", e);
        }
        ViewGroup.LayoutParams layoutParams = getContentLayoutParams();
        if (layoutParams == null) {
            setContentView(getBinding().getRoot());
        } else {
            setContentView(getBinding().getRoot(), layoutParams);
        }
        this.contentReady = true;
        initView();
    }

    @FloatRange(from = 0.0d, to = 1.0d)
    @Nullable
    public Float getDimAmount() {
        return null;
    }


    /**
     * Applies at once to the current window, unlike getDimAmount, which onCreate reads a single
     * time; does nothing while getWindow returns null.
     */
    public void setDimAmount(@FloatRange(from = 0.0d, to = 1.0d) float dimAmount) {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
        }
    }

    @DrawableRes
    public int getBackgroundResource() {
        return 0;
    }

    @Nullable
    public Drawable getBackgroundDrawable() {
        return null;
    }


    @Nullable
    public ViewGroup.LayoutParams getContentLayoutParams() {
        return null;
    }


    public final boolean getContentReady() {
        return this.contentReady;
    }
}
