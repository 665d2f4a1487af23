/*
 * First step of the guide: it cuts a full-width hole in the mask around the photo-eraser icon of
 * the main screen. When the hole leaves too little room below it for the next button, it scrolls
 * the main screen. It also draws three vertical indicator lines and one drawable line that point
 * at features. GuidePageBase drives it: update() posts a refresh that chains computeHighlightRect,
 * computeOffset and applyHighlight, then layoutOverlay. Skip calls the host's hide, and next calls
 * its advance.
 */
package com.ralbenex.telsatec.guide;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbenex.commont.base.activity.BaseActivity;
import com.ralbenex.telsatec.R;
import com.ralbenex.telsatec.databinding.GuidePage1Binding;

import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.DensityUtils2;
import unnamed.GuideManager;
import unnamed.NonNull2;

public final class GuidePage1 extends GuidePageBase<GuidePage1Binding> {

    /**
     * Built once on first use from a fixed drawable resource and reused on every layoutOverlay
     * pass, which only moves its points.
     */
    public final Lazy<GuideCoverView.DrawableIndicatorLine> coverLazy = LazyKt.lazy(GuidePage1::createCover);

    public GuidePage1(@NonNull2 GuidePage1Binding binding,
                      @NonNull2 GuideManager host) {
        super(binding, host);
    }

    @Override
    public void bindListeners() {
        // Called from the base show() only the first time the page is shown, so each view gets one
        // listener.
        BaseActivity.Companion.setClickListener(Objects.requireNonNull(getBinding().skipText), v -> {
            getHost().hide();
        });
        BaseActivity.Companion.setClickListener(Objects.requireNonNull(getBinding().guideNext), v -> {
            getHost().advance();
        });
    }

    @NonNull2
    @Override
    public Rect computeHighlightRect() {
        // Uses scrolled coordinates, so the band tracks the main screen's current scroll, with 6dp
        // of padding above and below the icon across the full root width.
        int top = getScrolledTop(Objects.requireNonNull(getMainBinding().ivFunctionPhotoEraser)) - DensityUtils2.INSTANCE.dpToPx(6);
        int bottom = getScrolledBottom(Objects.requireNonNull(getMainBinding().ivFunctionPhotoEraser)) + DensityUtils2.INSTANCE.dpToPx(6);
        return new Rect(0, top, getMainBinding().getRoot().getWidth(), bottom);
    }

    @Override
    public int computeOffset(@NonNull2 Rect highlightArea) {
        Objects.requireNonNull(highlightArea);
        int nextTop = Objects.requireNonNull(getBinding().guideNext).getTop();
        int screenHeight = getBinding().getRoot().getHeight();
        // Room left below the highlight; a root height of 1600 and a highlight bottom of 1500 give
        // 100.
        int bgHeight = screenHeight - highlightArea.bottom;
        int bgTop = 0;
        // Too little room for the next button: its margins are zeroed and the negative shortfall
        // is returned, which the base uses to scroll the main screen and shift the rect. With 100
        // of room and a 150-high button this returns -50.
        if (bgHeight < Objects.requireNonNull(getBinding().guideNext).getHeight()) {
            ViewGroup.LayoutParams layoutParams = Objects.requireNonNull(getBinding().guideNext).getLayoutParams();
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
                Objects.requireNonNull(getBinding().guideNext).setLayoutParams(margin);
            }
            return bgHeight - Objects.requireNonNull(getBinding().guideNext).getHeight();
        }
        // The button already sits at least 10dp below the highlight, so nothing moves.
        if (nextTop - DensityUtils2.INSTANCE.dpToPx(10) >= highlightArea.bottom) {
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = Objects.requireNonNull(getBinding().guideNext).getLayoutParams();
        ViewGroup.MarginLayoutParams margin = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            margin = (ViewGroup.MarginLayoutParams) layoutParams;
        }
        if (margin != null) {
            bgTop = 0;
            int bgLeft = 0;
            int bgRight = 0;
            // No scroll is asked for here; only the button's bottom margin, the fourth argument of
            // setMargins, becomes half the spare room, e.g. (400 - 150) / 2 = 125.
            int bgBottom = (bgHeight - Objects.requireNonNull(getBinding().guideNext).getHeight()) / 2;
            margin.setMargins(bgTop, bgLeft, bgRight, bgBottom);
        }
        if (margin != null) {
            Objects.requireNonNull(getBinding().guideNext).setLayoutParams(margin);
        }
        return 0;
    }

    @Override
    public void applyHighlight(@NonNull2 Rect highlightArea) {
        Objects.requireNonNull(highlightArea);
        // By this point the rect carries any shift the base applied for scrolling, so the
        // see-through area matches the scrolled screen.
        Objects.requireNonNull(getBinding().guideMask).setTransparentArea(highlightArea);
    }

    @Override
    public void layoutOverlay() {
        // setIndicatorCount(3) hands back the line objects, read here by index 0 to 2.
        List<GuideCoverView.IndicatorLine> indicatorList = Objects.requireNonNull(getBinding().guideCover).setIndicatorCount(3);
        GuideCoverView.IndicatorLine line1 = indicatorList.get(0);
        positionLine(line1,
                Objects.requireNonNull(getHost().getBinding().ivFunctionPhotoEraser),
                Objects.requireNonNull(getBinding().content1));
        GuideCoverView.IndicatorLine line2 = indicatorList.get(1);
        positionLine(line2,
                Objects.requireNonNull(getHost().getBinding().ivFunctionPhotoFix),
                Objects.requireNonNull(getBinding().content2));
        GuideCoverView.IndicatorLine line3 = indicatorList.get(2);
        positionLine(line3,
                Objects.requireNonNull(getHost().getBinding().ivFunctionPortraitBeauty),
                Objects.requireNonNull(getBinding().content3));
        // The drawable line runs from 6dp up and left of the eraser icon's top-right corner to the
        // fixed point (64dp, 64dp).
        GuideCoverView.DrawableIndicatorLine coverIndicatorLine = getCoverView();
        coverIndicatorLine
                .setEndPoint(DensityUtils2.INSTANCE.dpToPx(64), DensityUtils2.INSTANCE.dpToPx(64))
                .setStartPoint(
                        getViewRight(Objects.requireNonNull(getMainBinding().ivFunctionPhotoEraser)) - DensityUtils2.INSTANCE.dpToPx(6),
                        getScrolledTop(Objects.requireNonNull(getMainBinding().ivFunctionPhotoEraser)) - DensityUtils2.INSTANCE.dpToPx(6))
                .invalidate();
        // Added to the cover on each layout pass, after its points are set; the cover is then
        // invalidated to redraw with them.
        Objects.requireNonNull(getBinding().guideCover).addIndicatorLine(getCoverView());
        Objects.requireNonNull(getBinding().guideCover).invalidate();
    }

    public final void positionLine(GuideCoverView.IndicatorLine indicatorLine,
                                   View vTarget, TextView vText) {
        vText.getTypeface();
        // Both points share the target's center x, so each line is vertical. It starts 24dp above
        // the target's scrolled top and ends 12dp above the text's bottom edge.
        indicatorLine.getStartPoint().set((float) getHorizontalCenter(vTarget),
                (float) getScrolledTop(vTarget) - (float) DensityUtils2.INSTANCE.dpToPx(24));
        indicatorLine.getEndPoint().set(indicatorLine.getStartPoint().x, (float) vText.getBottom() - (float) DensityUtils2.INSTANCE.dpToPx(12));
    }

    public final GuideCoverView.DrawableIndicatorLine getCoverView() {
        return coverLazy.getValue();
    }

    private static GuideCoverView.DrawableIndicatorLine createCover() {
        return new GuideCoverView.DrawableIndicatorLine(R.drawable.ic_guide_instruct);
    }

}
