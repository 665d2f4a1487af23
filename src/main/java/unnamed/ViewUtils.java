/*
 * Static helpers for Android views: toggling focusability and enabled state across a view tree,
 * locating the root content group and its overlay, and mapping a rectangle from a view into an
 * ancestor's coordinates. Others read layout direction, inflate layouts with the application
 * context and post work to the UI thread. Size observation rests on LifecycleSizeListener, which
 * registers with the view tree observer and the lifecycle when constructed and unregisters from
 * both on destroy or close. The rect mapping reuses one Matrix and one RectF per thread.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOverlay;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.codeutils.AppUtils;
import com.ralbenex.codeutils.ThreadUtils;

import java.util.Locale;

public class ViewUtils {
    /**
     * Clears the focusable flag on the view and on every descendant; each child is set before
     * recursing, and recursion descends only into ViewGroups.
     */
    public static void disableFocusRecursively(View view) {
        view.setFocusable(false);
        ViewGroup viewGroup = null;
        if (view instanceof ViewGroup) {
            viewGroup = (ViewGroup) view;
        }
        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                child.setFocusable(false);
                if (child instanceof ViewGroup) {
                    disableFocusRecursively(child);
                }
            }
        }
    }

    public interface Releasable {

        void close();
    }

    /*
     * Find our root layout.
     */
    @Nullable
    public static ViewGroup findRootViewGroup(@Nullable View view) {
        if (view == null) {
            return null;
        }

        View rootView = view.getRootView();
        ViewGroup contentView = rootView.findViewById(android.R.id.content);

        if (contentView != null) {
            // Content view found
            return contentView;
        }

        if (rootView != view && rootView instanceof ViewGroup) {
            // Fall back to the root view itself
            return (ViewGroup) rootView;
        }

        return null;
    }

    @Nullable
    public static ViewOverlay findOverlay(@Nullable View view) {
        if (view == null) {
            return null;
        }

        ViewGroup root = findRootViewGroup(view);
        if (root != null) {
            return root.getOverlay();
        } else {
            return null;
        }
    }

    /**
     * Per-thread scratch objects let mapRectToRoot avoid allocating on every call without sharing
     * state between threads.
     */
    public static final ThreadLocal<Matrix> matrixCache = new ThreadLocal<>();
    public static final ThreadLocal<RectF> rectCache = new ThreadLocal<>();

    /**
     * Builds, by pre-multiplying, the transform from view coordinates to parent coordinates:
     * ancestors are mapped first by recursion, then each intermediate ancestor's scroll is undone,
     * then the view's left/top offset and its own transform are applied. Example: a view at
     * (10,20) inside C, which is scrolled by (0,5) and sits at (0,100) in parent; the view's (0,0)
     * maps to (10,20), then (10,15), then (10,115). The parent's own scroll is not subtracted.
     */
    public static void mapMatrixToParent(ViewParent parent, @NonNull View view, @NonNull Matrix matrix) {
        ViewParent p = view.getParent();
        if (p instanceof View) {
            View vp = (View) p;
            if (p != parent) {
                mapMatrixToParent(parent, vp, matrix);
                matrix.preTranslate(-vp.getScrollX(), -vp.getScrollY());
            }
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }

    public static void mapRectToRoot(@NonNull ViewGroup parent, @NonNull View view, @NonNull Rect rect) {
        Matrix matrix = matrixCache.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixCache.set(matrix);
        } else {
            // The reused matrix must be reset because mapMatrixToParent only pre-multiplies onto
            // whatever it already holds.
            matrix.reset();
        }
        mapMatrixToParent(parent, view, matrix);

        RectF rectf = rectCache.get();
        if (rectf == null) {
            rectf = new RectF();
            rectCache.set(rectf);
        }
        rectf.set(rect);
        matrix.mapRect(rectf);
        // Adding 0.5 before the int cast rounds positive edges to the nearest pixel, so 12.5
        // becomes 13 and 12.4 becomes 12; the result overwrites the caller's rect.
        rect.set((int) (rectf.left + 0.5F), (int) (rectf.top + 0.5F), (int) (rectf.right + 0.5F),
                (int) (rectf.bottom + 0.5F));
    }

    public static boolean isRtl() {
        Context application = AppUtils.getApplication();
        Configuration configuration = application.getResources()
                .getConfiguration();
        // Direction comes from the first locale in the application configuration, not from any
        // view's resolved layout direction.
        Locale locale = configuration.getLocales()
                .get(0);
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    public static View inflateLayout(@LayoutRes int layoutId) {
        Context application = AppUtils.getApplication();
        LayoutInflater inflater = (LayoutInflater)
                application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null root, the layout's root layout params are not generated and the view is not
        // attached.
        return inflater.inflate(layoutId, null);
    }

    public static Releasable observeViewSize(
            @NonNull View view, @NonNull Lifecycle lifecycle, @NonNull SizeChangedCallback callback) {
        return new LifecycleSizeListener(view, lifecycle, callback);
    }

    // View size changed callback
    public interface SizeChangedCallback {

        void onSizeChanged(int width, int height);
    }

    public record LifecycleSizeListener(View view, Lifecycle lifecycle, SizeChangedCallback callback)
            implements ViewTreeObserver.OnGlobalLayoutListener, DefaultLifecycleObserver, Releasable {

        public LifecycleSizeListener(@NonNull View view,
                @NonNull Lifecycle lifecycle,
                @NonNull SizeChangedCallback callback) {
            this.view = view;
            this.lifecycle = lifecycle;
            this.callback = callback;

            // Nothing is registered if the lifecycle is already destroyed; otherwise a view with a
            // positive size is reported immediately, before any layout pass.
            if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                view.getViewTreeObserver()
                        .addOnGlobalLayoutListener(this);

                lifecycle.addObserver(this);

                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    callback.onSizeChanged(view.getWidth(), view.getHeight());
                }
            }
        }

        @Override
        public void onGlobalLayout() {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            // Reports on every global layout, even when the size has not changed or is zero.
            callback.onSizeChanged(view.getWidth(), view.getHeight());
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            try {
                // Any exception from close is caught and dropped.
                this.close();
            } catch (Exception e) {
            }
        }

        @Override
        public void close() {
            lifecycle.removeObserver(this);
            view.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        }

    }

    public static void runOnMain(Runnable block) {
        ThreadUtils.runOnUiThread(block);
    }

    public static void runOnMainDelayed(Runnable block, long duration) {
        ThreadUtils.runOnUiThreadDelayed(block, duration);
    }

    public static void setEnabledAll(View view, boolean value){
        // The single null entry matches nothing, since a null view returns early, so the whole
        // tree is changed.
        setEnabledExcept(view, value, new View[]{null});
    }

    /**
     * A filtered view and its whole subtree are left untouched; children are updated before their
     * parent, and a null array filters nothing.
     */
    public static void setEnabledExcept(View view, boolean value, @Nullable View... filterViews){
        if (view == null) {
            return;
        }
        if(filterViews!=null){
            for (View filterView : filterViews) {
                if (view == filterView) {
                    return;
                }
            }
        }

        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                setEnabledExcept(child, value, filterViews);
            }
        }
        view.setEnabled(value);
    }
}
