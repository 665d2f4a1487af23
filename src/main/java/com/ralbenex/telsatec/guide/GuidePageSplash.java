/*
 * Splash step of the guide: it opens the mask over the photo-eraser icon. Through the mask's view
 * proxy, it draws an instruction drawable rotated 90 degrees at the icon and a centered block of
 * text below it. A tap anywhere on the mask calls the host's hide. The page also acts as a Compose
 * Density by forwarding to one built from the context, and uses it to turn dp values into pixels.
 * computeOffset returns 0, so this page never scrolls the main screen. Both the computed and the
 * applied highlight go to the debug log.
 */
package com.ralbenex.telsatec.guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.unit.AndroidDensity_androidKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpRect;
import androidx.core.content.ContextCompat;

import com.ralbenex.telsatec.R;
import com.ralbenex.telsatec.databinding.GuidePageSplashBinding;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.math.MathKt;

import unnamed.GuideManager;
import unnamed.LogUtils2;
import unnamed.NonNull2;
import unnamed.StringResolver2;
import unnamed.TextDrawable;

@StabilityInferred(parameters = 1)
public final class GuidePageSplash extends GuidePageBase<GuidePageSplashBinding> implements GuideMask.ViewProxy, Density {

    /**
     * Captured from the root's context in the constructor; every Density call on the page is
     * forwarded here.
     */
    public final Density density;

    /**
     * ContextCompat.getDrawable can return null, so every use checks the value first.
     */
    @NonNull2
    public final Lazy<Drawable> iconDrawableLazy = LazyKt.lazy(this::loadIconDrawable);

    @NonNull2
    public final Lazy<TextDrawable> textDrawableLazy = LazyKt.lazy(this::createTextDrawable);

    /**
     * Reused by layoutOverlay to hold the bare eraser icon rect, without the padding used for the
     * mask hole.
     */
    @NonNull2
    public final Rect highlightArea;

    public GuidePageSplash(@NonNull2 GuidePageSplashBinding binding,
                           @NonNull2 GuideManager host) {
        super(binding, host);
        Context context = binding.getRoot().getContext();
        this.density = AndroidDensity_androidKt.Density(context);
        this.highlightArea = new Rect();
    }

    @Override
    public void bindListeners() {
        getBinding().guideMask.setOnClickListener(v -> getHost().hide());
        getBinding().guideMask.setViewProxy(this);
    }

    @NonNull2
    @Override
    public Rect computeHighlightRect() {
        ImageView view = Objects.requireNonNull(getMainBinding().ivFunctionPhotoEraser);
        Rect rect = getViewRect(view);
        // The hole spans from the left edge to 6dp past the icon's right, and 3dp above and below
        // it; at density 3 that is 18 and 9 pixels.
        rect.left = 0;
        rect.right += MathKt.roundToInt(6f * getDensity());
        rect.top -= MathKt.roundToInt(3f * getDensity());
        rect.bottom += MathKt.roundToInt(3f * getDensity());
        LogUtils2 logger = LogUtils2.INSTANCE;
        int methodOffset = logger.getConfig().getMethodOffset();
        int methodCount = logger.getConfig().getMethodCount();
        // When logging is off, the rect is returned without touching the logger's method offset
        // and count settings.
        if (!logger.getConfig().isEnabled()) {
            return rect;
        }
        int savedOffset;
        int savedCount;
        synchronized (logger.getConfig()) {
            savedOffset = logger.getConfig().getMethodOffset();
            savedCount = logger.getConfig().getMethodCount();
        }
        logger.getConfig().setMethodOffset(methodOffset);
        logger.getConfig().setMethodCount(methodCount);
        // The offset and count are set for this one debug line, and the finally block puts the
        // saved values back even if logging throws.
        try {
            LogUtils2.d("GuidePageSplash", "getHighlightArea: " + rect);
        } finally {
            // restore the previous settings unless they were changed meanwhile
            synchronized (logger.getConfig()) {
                if (logger.getConfig().getMethodOffset() == methodOffset
                        && logger.getConfig().getMethodCount() == methodCount) {
                    logger.getConfig().setMethodOffset(savedOffset);
                    logger.getConfig().setMethodCount(savedCount);
                }
            }
        }
        return rect;
    }

    @Override
    public int computeOffset(@NonNull2 Rect highlightArea) {
        Objects.requireNonNull(highlightArea);
        // Always 0, so the base never scrolls the main screen for this page.
        return 0;
    }

    @Override
    public void applyHighlight(@NonNull2 Rect highlightArea) {
        Objects.requireNonNull(highlightArea);
        // The mask is updated before the logging check, so the hole is applied even when logging
        // is off and the method returns early.
        getBinding().guideMask.setTransparentArea(highlightArea);
        LogUtils2 logger = LogUtils2.INSTANCE;
        int methodOffset = logger.getConfig().getMethodOffset();
        int methodCount = logger.getConfig().getMethodCount();
        if (!logger.getConfig().isEnabled()) {
            return;
        }
        int savedOffset;
        int savedCount;
        synchronized (logger.getConfig()) {
            savedOffset = logger.getConfig().getMethodOffset();
            savedCount = logger.getConfig().getMethodCount();
        }
        logger.getConfig().setMethodOffset(methodOffset);
        logger.getConfig().setMethodCount(methodCount);
        try {
            LogUtils2.d("GuidePageSplash", "setHighlightArea: " + highlightArea);
        } finally {
            // restore the previous settings unless they were changed meanwhile
            synchronized (logger.getConfig()) {
                if (logger.getConfig().getMethodOffset() == methodOffset
                        && logger.getConfig().getMethodCount() == methodCount) {
                    logger.getConfig().setMethodOffset(savedOffset);
                    logger.getConfig().setMethodCount(savedCount);
                }
            }
        }
    }

    @Override
    public void layoutOverlay() {
        ImageView startIcon = Objects.requireNonNull(getMainBinding().ivFunctionPhotoEraser);
        GuideMask guideMask = Objects.requireNonNull(getBinding().guideMask);
        highlightArea.set(getViewRect(startIcon));
        int width = getMainBinding().getRoot().getWidth();
        // The text may use at most 80% of the main root's width and is centered on its midpoint; a
        // root 1080 wide gives 864 and 540.
        int width_80 = MathKt.roundToInt((float) width * .8f);
        int center = width / 2;
        int textTop = highlightArea.bottom;
        int margin = MathKt.roundToInt(30f * getDensity());
        TextDrawable textDrawable = getTextDrawable();
        Drawable iconDrawable = getIconDrawable();
        textDrawable.setMaxWidth(width_80);
        textDrawable.setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, 12f);
        textDrawable.setTextColor(android.graphics.Color.WHITE);
        textDrawable.fitBoundsToIntrinsic();
        // The vertical center goes half the intrinsic height below a point 30dp under the icon, so
        // the text's top sits 30dp below the icon.
        textDrawable.centerAt(center, textTop + margin + textDrawable.getIntrinsicHeight() / 2);

        if (iconDrawable != null) {
            // The icon is a 64dp square whose left edge is at the icon rect's horizontal center
            // and whose top is half its size above the rect's bottom, so it straddles that edge.
            // At density 3 it is 192 pixels, with its top at the bottom minus 96.
            int intrinsicWidth = MathKt.roundToInt(64f * getDensity());
            int intrinsicHeight = intrinsicWidth;

            int top = highlightArea.bottom - intrinsicHeight / 2;
            int left = highlightArea.centerX();
            int right = left + intrinsicWidth;
            int bottom = top + intrinsicHeight;

            Drawable drawable = getIconDrawable();
            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
            }
        }
        // Invalidating the mask makes it redraw and call drawOverlay with the new bounds.
        guideMask.invalidate();
    }

    @Override
    public void drawOverlay(@NonNull2 View maskView, @NonNull2 Canvas canvas) {
        Objects.requireNonNull(maskView);
        Objects.requireNonNull(canvas);

        Drawable iconDrawable = getIconDrawable();
        if (iconDrawable != null) {
            float cX = iconDrawable.getBounds().centerX();
            float cY = iconDrawable.getBounds().centerY();

            // The 90 degree rotation about the icon's bounds center is undone by restoreToCount in
            // finally, so the text drawn next is not rotated.
            int save = canvas.save();
            canvas.rotate(90, cX, cY);
            try {
                iconDrawable.draw(canvas);
            } finally {
                canvas.restoreToCount(save);
            }
        }

        TextDrawable drawable = getTextDrawable();
        drawable.draw(canvas);
    }

    public final TextDrawable getTextDrawable() {
        return textDrawableLazy.getValue();
    }

    public final Drawable getIconDrawable() {
        return iconDrawableLazy.getValue();
    }

    /**
     * Left and right stay in parent coordinates, while top and bottom are corrected for the scroll
     * of scrollLayout.
     */
    public final Rect getViewRect(View view) {
        return new Rect(
                getViewLeft(view),
                getScrolledTop(view),
                getViewRight(view),
                getScrolledBottom(view)
        );
    }

    private Drawable loadIconDrawable() {
        // The same drawable resource that the first page uses for its cover line.
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_guide_instruct);
    }

    private TextDrawable createTextDrawable() {
        Resources resources = Objects.requireNonNull(getContext().getResources());
        // The text comes from a string resource and is laid out center-aligned.
        String text = Objects.requireNonNull(StringResolver2.getString(getContext(), R.string.guide_page_splash_1));
        return new TextDrawable(resources, text, 100, TextDrawable.UNSET, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false, null, 0);
    }

    /**
     * The Density members below only forward to the density captured in the constructor; the
     * conversions come from Density's own defaults, which read these two.
     */
    @Override
    public float getDensity() {
        return density.getDensity();
    }

    @Override
    public float getFontScale() {
        return density.getFontScale();
    }

    @Stable
    @Override
    @NonNull2
    public androidx.compose.ui.geometry.Rect toRect(@NonNull2 DpRect dpRect) {
        Objects.requireNonNull(dpRect);
        // Forwarded to the captured density, like the two getters above.
        return density.toRect(dpRect);
    }









}
