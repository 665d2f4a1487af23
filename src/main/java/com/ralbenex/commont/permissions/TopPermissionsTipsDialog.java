/*
 * Permission hint dialog that shows a single line of text at the top of the screen, can be opened
 * after a delay, and has a white rounded background and no dimming. A lazily created main-looper
 * handler posts one shared show runnable, and rescheduling replaces any show that is already
 * pending. Cancel and dismiss remove that pending show before they close. Show, dismiss and the
 * window setup catch and log their exceptions, so a failure is only logged.
 */
package com.ralbenex.commont.permissions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.R;
import com.ralbenex.commont.base.dialog.BaseDialog;
import com.ralbenex.commont.databinding.DialogTopPermissionsTipsBinding;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.DensityUtils2;

@StabilityInferred(parameters = 0)
public final class TopPermissionsTipsDialog extends BaseDialog<DialogTopPermissionsTipsBinding> {


    public static final int $stable = 8;

    /**
     * Created on first use and bound to the main looper, so delayed shows always run on the UI
     * thread, whatever thread schedules them.
     */
    @NonNull
    public final Lazy handler = LazyKt.lazy(TopPermissionsTipsDialog::createMainHandler);

    /**
     * One runnable instance for the dialog's lifetime, so removeCallbacks can find and cancel the
     * exact post that scheduleShow made.
     */
    @NonNull
    public final Runnable showRunnable = () -> showSafely(this);

    @Nullable
    public String message;

    public static Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private final Handler getHandler() {
        return (Handler) this.handler.getValue();
    }

    /**
     * Works as a debounce: a call with 500 ms followed by one with 200 ms leaves only the later,
     * 200 ms show pending.
     */
    public final void scheduleShow(long delayMillis) {
        getHandler().removeCallbacks(showRunnable);
        getHandler().postDelayed(showRunnable, delayMillis);
    }

    /**
     * Any exception from show is logged and swallowed, so a delayed post never crashes the main
     * thread.
     */
    public static void showSafely(TopPermissionsTipsDialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("TopPermissionsTips", "dialog failed", e);
        }
    }

    @NonNull
    public final TopPermissionsTipsDialog setMessage(@NonNull String message) {
        this.message = message;
        if (getContentReady()) initView();
        return this;
    }

    @Override
    public void cancel() {
        getHandler().removeCallbacks(showRunnable);
        super.cancel();
    }

    @Override
    public void dismiss() {
        try {
            getHandler().removeCallbacks(showRunnable);
            super.dismiss();
        } catch (Exception e) {
            Log.e("TopPermissionsTips", "dialog failed", e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Gravity is set after the base setup, on the window that setup prepared; a null window is
        // skipped.
        super.onCreate(savedInstanceState);
        try {
            Window window = getWindow();
            if (window != null) {
                window.setGravity(Gravity.TOP);
            }
        } catch (Exception e) {
            Log.e("TopPermissionsTips", "dialog failed", e);
        }
    }

    public TopPermissionsTipsDialog(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public Drawable getBackgroundDrawable() {
        float r = DensityUtils2.dpToPx(getContext(), 6f) ;
        // RoundRectShape takes eight radii, an x and y pair for each of the four corners, so every
        // corner gets the same 6 dp radius.
        float[] corners = new float[8];
        for (int i = 0; i < 8; i++) {
            corners[i] = r;
        }
        Drawable roundedDrawable = new ShapeDrawable(new RoundRectShape(corners, null, null));
        roundedDrawable.setTint(Color.WHITE);
        return roundedDrawable;
    }


    @NonNull
    @Override
    public Float getDimAmount() {
        // Zero dim amount, handed to the base dialog, so the screen behind the tip is not
        // darkened.
        return 0f;
    }


    @Override
    public void initView() {
        getBinding().tipsText.setText(message);
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_top_permissions_tips;
    }
}
