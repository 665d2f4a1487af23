/*
 * A toast-like message dialog that closes itself a set time after it is shown. Builder holds the
 * styling, and initView applies it to the message view. A message set before the content is ready
 * waits in pendingMessage until initView applies it. Each show posts a ReplaceableRunnable
 * wrapping a DismissTask on the message view, with a delay of duration. Before posting, the task
 * of any earlier runnable is cleared, so only the newest timer can dismiss. onStop removes the
 * posted runnable and clears it.
 */
package com.ralbenex.commont.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Px;
import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.R;
import com.ralbenex.commont.base.dialog.BaseDialog;
import com.ralbenex.commont.databinding.DialogSimpleBinding;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.Nullable;

import unnamed.AppFeatures;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class SimpleDialog extends BaseDialog<DialogSimpleBinding> {

    @NonNull2
    public final Builder builder;

    /**
     * Delay in milliseconds between show and the automatic dismiss; it stays at 1500 until showFor
     * changes it.
     */
    public long duration;

    /**
     * The drawable is created on first access, so builder changes made after that point no longer
     * affect it.
     */
    @NonNull2
    public final Lazy backgroundDrawable;

    /**
     * The runnable currently posted for dismissal, or null when no timer is pending.
     */
    @Nullable
    public ReplaceableRunnable pendingDismiss;

    /**
     * A message held until the content view exists; applyMessage resets it to null.
     */
    @Nullable
    public CharSequence pendingMessage;

    @StabilityInferred(parameters = 0)
    public static final class Builder {

        @NonNull2
        public final Context context;

        /**
         * Alpha 200 of 255 gives a mostly opaque black. Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so
         * the radius is 20 dp; at a density of 2.0 that is 40 px.
         */
        public Builder(@NonNull2 Context context) {
            this.context = context;
            this.backgroundColor = Color.argb(200, 0, 0, 0);
            this.cornerRadius = toPixels(1, 20.0f);
        }

        @ColorInt
        public int backgroundColor;

        @Px
        public float cornerRadius;

        @ColorInt
        @Nullable
        public Integer textColor;

        @Px
        @Nullable
        public Float textSize;

        @Nullable
        public Rect padding;

        /**
         * Converts a value in the given TypedValue unit to pixels using this context's current
         * display metrics.
         */
        @Px
        public final float toPixels(int unit, float size) {
            return TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
        }

        @NonNull2
        public final Drawable createBackground() {
            PaintDrawable paintDrawable = new PaintDrawable(this.backgroundColor);
            paintDrawable.setCornerRadius(this.cornerRadius);
            return paintDrawable;
        }

        /**
         * The Rect is used only as four padding values in pixels, not as an area.
         */
        @NonNull2
        public final Builder setPadding(int left, int top, int right, int bottom) {
            this.padding = new Rect(left, top, right, bottom);
            return this;
        }

        /**
         * The size is converted once, at call time, and stored in pixels.
         */
        @NonNull2
        public final Builder setTextSizeWithUnit(int unit, float token) {
            setTextSize(toPixels(unit, token));
            return this;
        }

        @NonNull2
        public final Builder setTextSize(@Px float size) {
            this.textSize = size;
            return this;
        }

        @NonNull2
        public final Builder setTextColor(@ColorInt int color) {
            this.textColor = color;
            return this;
        }

        @NonNull2
        public final Builder setCornerRadiusWithUnit(int unit, float radius) {
            setCornerRadius(toPixels(unit, radius));
            return this;
        }

        @NonNull2
        public final Builder setCornerRadius(@Px float radius) {
            this.cornerRadius = radius;
            return this;
        }

        @NonNull2
        public final Builder setBackgroundColor(@ColorInt int color) {
            this.backgroundColor = color;
            return this;
        }

        @NonNull2
        public final SimpleDialog build() {
            return new SimpleDialog(context, this);
        }

        /**
         * Each unset field, a null size, color or padding, leaves the view's own value in place.
         */
        public final void applyTo(@NonNull2 TextView textView) {
            Float f10 = this.textSize;
            if (f10 != null) {
                float floatValue = f10.floatValue();
                // text size is stored in pixels
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatValue);
            }
            Integer num = this.textColor;
            if (num != null) {
                int intValue = num.intValue();
                textView.setTextColor(intValue);
            }

            Rect rect = this.padding;
            if (rect != null) {
                textView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }

        }
    }


    public SimpleDialog(@NonNull2 Context context) {
        this(context, new Builder(context));
    }

    public SimpleDialog(@NonNull2 Context context, @NonNull2 Builder builder) {
        super(context);
        this.builder = builder;

        this.duration = 1500L;
        this.backgroundDrawable = LazyKt.lazy(() -> backgroundDrawable_delegate$lambda$0(this));
    }

    public static Drawable backgroundDrawable_delegate$lambda$0(SimpleDialog simpleDialog) {
        return simpleDialog.builder.createBackground();
    }

    /**
     * Returns the same drawable on every call.
     */
    public final Drawable getBackground() {
        return (Drawable) backgroundDrawable.getValue();
    }

    @NonNull2
    public final SimpleDialog setTextSize(float token) {
        // Before the view exists, the size goes to the builder as pixels and
        // initView applies it. After that, only the view changes.
        if (getContentReady()) {
            getBinding().message.setTextSize(TypedValue.COMPLEX_UNIT_SP, token);
        } else {
            builder.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, token);
        }
        return this;
    }


    /**
     * If the content is ready the text goes straight to the view. Otherwise it is held until
     * initView runs, and a later call replaces an earlier one.
     */
    @NonNull2
    public final SimpleDialog setMessage(@Nullable CharSequence message) {
        if (getContentReady()) {
            applyMessage(message);
        } else {
            this.pendingMessage = message;
        }
        return this;
    }

    @NonNull2
    public final SimpleDialog setMessageRes(@StringRes int message) {
        this.setMessage(getContext().getText(message));
        return this;
    }

    public final void showMessage(@Nullable CharSequence message) {
        SimpleDialog simpleDialog = this.setMessage(message);
        simpleDialog.show();
    }

    public final void showMessageRes(@StringRes int message) {
        this.showMessage(getContext().getText(message));
    }

    /**
     * A zero or negative time dismisses the dialog if it is showing, and does not change duration.
     * A positive time is kept for later show calls as well: after showFor(3000), a plain show also
     * waits 3000 ms.
     */
    public final void showFor(long timeMillis) {
        if (timeMillis <= 0) {
            if (isShowing()) {
                dismiss();
            }
            return;
        }
        duration = timeMillis;
        show();
    }


    @Override
    public void onStop() {
        // Removing the callback keeps a stopped dialog from being dismissed later by an old timer.
        TextView messageView = getBinding().message;
        messageView.removeCallbacks(pendingDismiss);

        ReplaceableRunnable replaceableRunnable = pendingDismiss;
        if (replaceableRunnable != null) {
            // Clearing the task also turns the callback into a no-op if it is still queued
            // anywhere.
            replaceableRunnable.setTask(null);
        }
        pendingDismiss = null;
        super.onStop();
    }

    @Override
    public void show() {

        // The timer starts only after the superclass show has run.
        super.show();

        // Calling show again while a timer is pending restarts the countdown. The old runnable may
        // still be queued, but with its task cleared it does nothing. For example, a show at 0 ms
        // and another at 1000 ms dismiss at 2500 ms, not 1500 ms.
        ReplaceableRunnable replaceableRunnable2 = this.pendingDismiss;
        if (replaceableRunnable2 != null) {
            replaceableRunnable2.setTask(null);
        }
        this.pendingDismiss = new ReplaceableRunnable(new DismissTask(this));
        TextView messageView = getBinding().message;
        ReplaceableRunnable replaceableRunnable3 = this.pendingDismiss;
        messageView.postDelayed(replaceableRunnable3, duration);

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_simple;
    }

    @Override
    public void initView() {
        // A tap outside the message closes the dialog. setDimAmount(0) below keeps the content
        // behind it undimmed.
        setCanceledOnTouchOutside(true);
        TextView messageView = getBinding().message;
        // Builder styling goes on first. The background and any pending message follow.
        builder.applyTo(messageView);
        getBinding().message.setBackground(getBackground());
        CharSequence message = this.pendingMessage;
        if (message != null) {
            applyMessage(message);
        }
        setDimAmount(0.0f);

    }

    /**
     * requestLayout lets the view re-measure for the new text. Clearing pendingMessage stops
     * initView from applying an older message again.
     */
    public final void applyMessage(CharSequence message) {
        getBinding().message.setText(message);
        getBinding().message.requestLayout();
        this.pendingMessage = null;
    }

    /**
     * Runs a task that can be cleared, so an already posted callback becomes a no-op.
     */
    public static final class ReplaceableRunnable implements Runnable {
        @Nullable
        public Runnable task;

        public ReplaceableRunnable(@Nullable Runnable task) {
            this.task = task;
        }

        public final void setTask(@Nullable Runnable runnable) {
            this.task = runnable;
        }

        @Nullable
        public final Runnable getTask() {
            return task;
        }

        @Override
        public void run() {
            // A cleared task means a run that arrives late has no effect.
            Runnable runnable;
            if ((runnable = task) != null) {
                runnable.run();
            }
        }
    }

    public static final class DismissTask implements Runnable {
        @NonNull2
        public final SimpleDialog dialog;

        public DismissTask(@NonNull2 SimpleDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * The isShowing check skips dialogs that are already closed. Any exception from dismiss is
         * passed to AppFeatures.reportException instead of being thrown from the posted callback.
         */
        @Override
        public void run() {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e10) {
                AppFeatures.reportException(e10);
            }
        }
    }
}
