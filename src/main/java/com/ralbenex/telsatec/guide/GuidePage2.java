/*
 * Second step of the guide: it opens the mask over the whole function list of the main screen.
 * Acting as the mask's view proxy, it paints a vertical timeline with dots beside the tag views.
 * Highlight, scroll offset and mask update follow the same chain as the first page, driven by
 * GuidePageBase.update(). layoutOverlay does nothing, because all drawing happens in drawOverlay
 * when the mask redraws. Back calls the host's goBack and enter calls its hide.
 */
package com.ralbenex.telsatec.guide;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import com.ralbenex.commont.base.activity.BaseActivity;
import com.ralbenex.telsatec.databinding.GuidePage2Binding;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.Nullable;

import unnamed.DensityUtils2;
import unnamed.GuideManager;
import unnamed.NonNull2;

public final class GuidePage2 extends GuidePageBase<GuidePage2Binding> implements GuideMask.ViewProxy {

    /**
     * One shared paint serves the line and the dots; drawOverlay sets style, shader and stroke
     * width before each shape because these carry over from the previous shape and the previous
     * draw.
     */
    @NonNull2
    public final Lazy<Paint> linePaintLazy = LazyKt.lazy(GuidePage2::createPaint);

    /**
     * Last gradient built by getGradient, kept with the four coordinates below that it was built
     * for.
     */
    @Nullable
    public LinearGradient gradient;

    public float gradientStartX;

    public float gradientEndX;

    public float gradientStartY;

    public float gradientEndY;

    /**
     * Transparent, opaque white, transparent: with null positions the colors spread evenly, so the
     * line fades out at both ends and is solid in the middle.
     */
    public final int[]  gradientColors = new int[] { 0x00000000, 0xffffffff, 0x00000000 };

    public GuidePage2(@NonNull2 GuidePage2Binding binding,
                      @NonNull2 GuideManager host) {
        super(binding, host);
    }

    private static Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xffffffff);
        return paint;
    }

    private Paint getLinePaint() {
        return linePaintLazy.getValue();
    }

    @Override
    public void bindListeners() {
        BaseActivity.Companion.setClickListener(Objects.requireNonNull(getBinding().back), v -> {
            getHost().goBack();
        });

        BaseActivity.Companion.setClickListener(Objects.requireNonNull(getBinding().guideEnter), v -> {
            getHost().hide();
        });

        // Registers this page so the mask calls drawOverlay while it draws.
        Objects.requireNonNull(getBinding().guideMask).setViewProxy(this);
    }

    @NonNull2
    @Override
    public Rect computeHighlightRect() {
        // Full-width band over the function list in scrolled coordinates, with no padding.
        int top = getScrolledTop(Objects.requireNonNull(getMainBinding().functionListGroup));
        int bottom = getScrolledBottom(Objects.requireNonNull(getMainBinding().functionListGroup));
        return new Rect(0, top, getMainBinding().getRoot().getWidth(), bottom);
    }

    @Override
    public int computeOffset(@NonNull2 Rect highlightArea) {
        Objects.requireNonNull(highlightArea);
        int nextTop = Objects.requireNonNull(getBinding().guideEnter).getTop();
        int screenHeight = getBinding().getRoot().getHeight();
        // Same placement rule as the first page, measured against the enter button: it returns the
        // negative shortfall when the room below the highlight is smaller than the button, and 0
        // otherwise.
        int bgHeight = screenHeight - highlightArea.bottom;
        int bgTop = 0;
        if (bgHeight < Objects.requireNonNull(getBinding().guideEnter).getHeight()) {
            ViewGroup.LayoutParams layoutParams = Objects.requireNonNull(getBinding().guideEnter).getLayoutParams();
            ViewGroup.MarginLayoutParams margin = null;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                margin = (ViewGroup.MarginLayoutParams) layoutParams;
            }
            if (margin != null) {
                bgTop = 0;
                int bgLeft = 0;
                int bgRight = 0;
                int bgBottom = 0;
                margin.setMargins(bgTop, bgLeft, bgRight, bgBottom);
            }
            if (margin != null) {
                Objects.requireNonNull(getBinding().guideEnter).setLayoutParams(margin);
            }
            return bgHeight - Objects.requireNonNull(getBinding().guideEnter).getHeight();
        }
        if (nextTop - DensityUtils2.INSTANCE.dpToPx(10) >= highlightArea.bottom) {
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = Objects.requireNonNull(getBinding().guideEnter).getLayoutParams();
        ViewGroup.MarginLayoutParams margin = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            margin = (ViewGroup.MarginLayoutParams) layoutParams;
        }
        if (margin != null) {
            bgTop = 0;
            int bgLeft = 0;
            int bgRight = 0;
            // The bottom margin becomes half the room left after the button; a room of 300 and a
            // button of 120 give 90.
            int bgBottom = (bgHeight - Objects.requireNonNull(getBinding().guideEnter).getHeight()) / 2;
            margin.setMargins(bgTop, bgLeft, bgRight, bgBottom);
        }
        if (margin != null) {
            Objects.requireNonNull(getBinding().guideEnter).setLayoutParams(margin);
        }
        return 0;
    }

    @Override
    public void applyHighlight(@NonNull2 Rect highlightArea) {
        Objects.requireNonNull(highlightArea);
        Objects.requireNonNull(getBinding().guideMask).setTransparentArea(highlightArea);
    }

    @Override
    public void layoutOverlay() {
        // no-op
    }

    public final LinearGradient getGradient(float startX, float startY, float endX, float endY) {
        // The cached gradient is reused only when all four coordinates match exactly. Any change,
        // such as views laid out anew, builds a new gradient and records its coordinates.
        if (gradient != null && gradientStartX == startX && gradientStartY == startY &&
            gradientEndX == endX && gradientEndY == endY) {
            return gradient;
        }
        gradient = new LinearGradient(startX, startY, endX, endY,
                gradientColors, null, Shader.TileMode.CLAMP);
        gradientStartX = startX;
        gradientStartY = startY;
        gradientEndX = endX;
        gradientEndY = endY;
        return gradient;
    }

    @Override
    public void drawOverlay(@NonNull2 View maskView, @NonNull2 Canvas canvas) {
        Objects.requireNonNull(maskView);
        Objects.requireNonNull(canvas);
        // The line runs from the bottom of message2 to the bottom of tag7, 17dp left of tag1's
        // left edge.
        float lineTop = Objects.requireNonNull(getBinding().message2).getBottom();
        float lineBottom = Objects.requireNonNull(getBinding().tag7).getBottom();
        float centerX = Objects.requireNonNull(getBinding().tag1).getLeft() - DensityUtils2.INSTANCE.dpToPx(17);
        float radius = DensityUtils2.INSTANCE.dpToPx(5);

        getLinePaint().setStyle(Paint.Style.STROKE);
        // The gradient spans exactly the line's two ends, so the fade lines up with them.
        getLinePaint().setShader(getGradient(centerX, lineTop, centerX, lineBottom));
        getLinePaint().setStrokeWidth(DensityUtils2.INSTANCE.dpToPx(1));
        canvas.drawLine(centerX, lineTop, centerX, lineBottom, getLinePaint());
        getLinePaint().setStyle(Paint.Style.FILL);
        // The shader must be cleared before the dots, or they would be painted with the gradient
        // instead of plain white.
        getLinePaint().setShader(null);
        // Filled dots sit 10dp below the tops of tag1, tag2 and tag3, each with a 5dp radius.
        float y = Objects.requireNonNull(getBinding().tag1).getTop() + DensityUtils2.INSTANCE.dpToPx(10);
        canvas.drawCircle(centerX, y, radius, getLinePaint());
        y = Objects.requireNonNull(getBinding().tag2).getTop() + DensityUtils2.INSTANCE.dpToPx(10);
        canvas.drawCircle(centerX, y, radius, getLinePaint());
        y = Objects.requireNonNull(getBinding().tag3).getTop() + DensityUtils2.INSTANCE.dpToPx(10);
        canvas.drawCircle(centerX, y, radius, getLinePaint());
        y = Objects.requireNonNull(getBinding().tag4).getTop() + DensityUtils2.INSTANCE.dpToPx(10);

        // The dot for tag4 is drawn last as a 1.5dp ring, not filled, which sets it apart from the
        // first three.
        getLinePaint().setStyle(Paint.Style.STROKE);
        getLinePaint().setStrokeWidth((float) DensityUtils2.INSTANCE.dpToPx(1.5f));
        canvas.drawCircle(centerX, y, radius, getLinePaint());
    }
}
