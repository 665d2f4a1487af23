/*
 * Pairs a dialog, held by DialogHolder, with a DialogPresenter that owns the view binding and
 * supplies the dialog-facing hooks. The presenter declares binding, show and dismiss callbacks for
 * subclasses to implement, and offers varargs helpers that switch groups of views between VISIBLE
 * and GONE. A host keeps its presenter for life through the final presenter field, and the
 * presenter reaches back through getHost.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.ViewDataBinding;

import java.util.Arrays;

@StabilityInferred(parameters = 0)
public abstract class DialogHost<T extends ViewDataBinding, D extends Dialog> extends DialogHolder {
    public static final int stabilityFlags = 8;
    @NonNull2
    public final DialogPresenter<T, D> presenter;

    /**
     * The dialog goes to the DialogHolder constructor before the presenter is stored.
     */
    public DialogHost(@NonNull2 DialogPresenter<T, D> presenter, @NonNull2 D dialog) {
        super(dialog);
        this.presenter = presenter;
    }

    @StabilityInferred(parameters = 1)
    public static abstract class DialogPresenter<T extends ViewDataBinding, D extends Dialog> extends DialogBuilderBase<DialogHost<T, D>> {
        public static final int stabilityFlags = 0;
        @NonNull2
        public final T binding;

        public DialogPresenter(@NonNull2 T binding) {
            this.binding = binding;
        }

        /**
         * Subclass hook that receives the concrete dialog type D.
         */
        public abstract void bindDialog(@NonNull2 D dialog);

        public final void showViews(@NonNull2 View... views) {
            for (View view : views) {
                // A view is only touched when it is not already visible.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }

        public final void hideViews(@NonNull2 View... views) {
            for (View view : views) {
                // Only VISIBLE views become GONE. A view that is already INVISIBLE keeps that
                // state.
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Picks one helper by the flag; with false, only views that are currently VISIBLE change,
         * to GONE. The varargs array is copied before it is passed on.
         */
        public final void setViewsVisible(boolean visible, @NonNull2 View... views) {
            if (visible) {
                showViews(Arrays.copyOf(views, views.length));
            } else {
                hideViews(Arrays.copyOf(views, views.length));
            }
        }

        @NonNull2
        public abstract D getDialog();

        @NonNull2
        public abstract DialogHost<T, D> getHost();

        public abstract void onShow();

        public final @NonNull2 T getBinding() {
            return this.binding;
        }

        public abstract void onDismiss();
    }

    public final @NonNull2 DialogPresenter<T, D> getPresenter() {
        return this.presenter;
    }
}
