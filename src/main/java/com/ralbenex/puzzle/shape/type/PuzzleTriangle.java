/*
 * Draws a triangular puzzle piece whose outline is one of eight triangles, chosen by the shape
 * config's type string and inset by a scaled offset. fitToBounds and setRotation rebuild the
 * outline through updatePath, which fills the shared touch path and then derives the touch and
 * grip regions from it. The draw methods clip to whatever path updatePath last built. draw renders
 * at full alpha unless a drag is in progress, and onDrawForeground applies the transform matrix
 * and renders at alpha 127. Both go through drawPuzzleContent, which draws the bitmap or a
 * placeholder and outlines the piece when it is selected or touched.
 */
package com.ralbenex.puzzle.shape.type;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.AndroidCanvas_androidKt;
import androidx.compose.ui.graphics.AndroidPath;
import androidx.compose.ui.graphics.Canvas;
import androidx.compose.ui.graphics.ClipOp;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.drawscope.DrawContext;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.IntRect;

import com.ralbenex.puzzle.PuzzleViewModel;
import com.ralbenex.puzzle.render.PuzzleTouchRender;
import com.ralbenex.puzzle.shape.BasePuzzleShape;

import java.util.Random;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;

import unnamed.ErrorReporter;
import unnamed.ImageData;
import unnamed.ImageWrapper;
import unnamed.NonNull2;
import unnamed.ObservableMatrix;
import unnamed.RectPainter;

/**
 * Keeps the view model and touch renderer it was built with; the renderer is read at draw time for
 * its scale and touch position.
 */
@StabilityInferred(parameters = 0)
public final class PuzzleTriangle extends BasePuzzleShape {
    public static final int STABILITY_VERSION = 8;

    /**
     * Same view model passed to the base class; this class stores it but never reads it.
     */
    @NonNull2
    public final PuzzleViewModel viewModel6;

    /**
     * Read while drawing: its scale state sets the outline stroke width and its touch offset
     * decides whether a hover outline is drawn.
     */
    @NonNull2
    public final PuzzleTouchRender touchRender6;

    public static void drawPuzzleContentWithDefaults(PuzzleTriangle triangle, DrawScope drawScope, int i, int varPuFlag, Object obj) {
        // Bit 0 set means no alpha was supplied, so full opacity 255 replaces i; obj and the other
        // bits are not read.
        if ((varPuFlag & 1) != 0) {
            i = 255;
        }
        triangle.drawPuzzleContent(drawScope, i);
    }

    public PuzzleTriangle(@NonNull2 ImageData config, @NonNull2 PuzzleViewModel viewModel, @NonNull2 PuzzleTouchRender touchRender) {
        super(config, viewModel, touchRender);
        this.viewModel6 = viewModel;
        this.touchRender6 = touchRender;
    }

    /**
     * Renders the piece clipped to the touch path at the given overlay alpha, 0 to 255. It draws
     * the image bitmap through the gesture matrix, or a placeholder disc and icon when there is no
     * bitmap. It strokes the outline when the piece is selected and not dragging, and again when
     * the last touch point falls inside the shape region.
     */
    private final void drawPuzzleContent(DrawScope scope, int intVarClr) {
        Path path = getTouchPath();
        int clipOpFlag = ClipOp.Companion.getIntersect_rtfAjoo();
        DrawContext drawContext = scope.getDrawContext();
        // The draw context size is saved along with the canvas state and put back in finally, so
        // the clip stays local to this call even if drawing throws.
        long saveTime6 = drawContext.getSize_NH_jbRc();
        drawContext.getCanvas().save();
        try {
            // Intersect clip: everything below, including the outline stroke, is cut to the
            // triangle, so only the inner half of each stroke shows.
            drawContext.getTransform().clipPath_mtrdD_E(path, clipOpFlag);
            Canvas drawCanvas = scope.getDrawContext().getCanvas();


            Bitmap mBitmap4 = getShapeConfig().getBitmap();
            if (mBitmap4 != null) {
                // The alpha is set on the shared overlay paint and reset to 255 after drawing, so
                // later users of that paint see full opacity.
                getOverlayPaint().setAlpha(intVarClr);
                android.graphics.Canvas canvasa4 = AndroidCanvas_androidKt.getNativeCanvas(drawCanvas);
                ObservableMatrix danmMatrix4 = getGestureState();
                // Keeping the save count lets restoreToCount undo the gesture matrix and both
                // flips in one step.
                int c4 = canvasa4.save();
                canvasa4.concat(danmMatrix4);

                try {
                    // Scaling by -1 about the bitmap centre mirrors the image in place; for a 200
                    // by 100 bitmap the pivot is (100, 50), so x maps to 200 - x and the image
                    // covers the same area.
                    if (getShapeConfig().isFlippedHorizontally()) {
                        canvasa4.scale(
                                -1.0f, 1.0f,
                                mBitmap4.getWidth() / 2.0f,
                                mBitmap4.getHeight() / 2.0f
                        );

                    }
                    // When both flags are set, the two flips amount to a 180 degree turn about the
                    // centre.
                    if (getShapeConfig().isFlippedVertically()) {
                        canvasa4.scale(
                                1.0f, -1.0f,
                                mBitmap4.getWidth() / 2.0f,
                                mBitmap4.getHeight() / 2.0f
                        );
                    }
                    canvasa4.drawBitmap(mBitmap4, 0.0f, 0.0f, getOverlayPaint());
                } finally {
                    canvasa4.restoreToCount(c4);
                }
                getOverlayPaint().setAlpha(255);
                if (isSelected() && !isDragging()) {
                    // Width is 6 dp in pixels divided by the renderer's scale value; if 6 dp is 18
                    // px and the scale is 2, the width is 9 px, which a canvas drawn at scale 2
                    // shows as 18 px.
                    getStrokePaint().setStrokeWidth(scope.toPx_0680j_4(Dp.constructor_impl(6.0f)) / touchRender6.getScaleState().getFloatValue());
                    drawCanvas.drawPath(getTouchPath(), getStrokePaint());
                }
            } else {
                // Without an image, a placeholder bitmap, if there is one, is shown as a disc of
                // 14 dp radius with the icon centred on it.
                Bitmap mBitmap5 = getPlaceholderBitmap();
                if (mBitmap5 != null) {
                    // The draw scope size packs width in the high 32 bits and height in the low 32
                    // bits as float bits, so halving each gives the centre point.
                    AndroidCanvas_androidKt.getNativeCanvas(drawCanvas).drawCircle(
                            Float.intBitsToFloat((int) (scope.getSize_NH_jbRc() >> 32)) / 2,
                            Float.intBitsToFloat((int) (scope.getSize_NH_jbRc() & 4294967295L)) / 2,
                            scope.toPx_0680j_4(Dp.constructor_impl(14.0f)),
                            getPlaceholderPaint()
                    );
                    // Subtracting half the icon size centres the icon; with a 300 by 400 scope and
                    // a 48 px icon, its top-left corner is (126, 176).
                    AndroidCanvas_androidKt.getNativeCanvas(drawCanvas).drawBitmap(mBitmap5,
                            Float.intBitsToFloat((int) (scope.getSize_NH_jbRc() >> 32)) / 2.0f - (getIconSize() / 2),
                            Float.intBitsToFloat((int) (scope.getSize_NH_jbRc() & 4294967295L)) / 2.0f - (getIconSize() / 2),
                            getOverlayPaint()
                    );
                }
                // A selected piece gets its outline even when no image has been set.
                if (isSelected() && !isDragging()) {
                    getStrokePaint().setStrokeWidth(scope.toPx_0680j_4(Dp.constructor_impl(6f)) / touchRender6.getScaleState().getFloatValue());
                    drawCanvas.drawPath(getTouchPath(), getStrokePaint());
                }
            }

            // A null offset skips the hover outline; otherwise the packed Offset holds x in the
            // high bits and y in the low bits.
            Offset mOffset4 = (Offset) touchRender6.getTouchOffset().getValue();
            if (mOffset4 != null) {
                long xfVar6 = mOffset4.unbox_impl();
                // The point is rounded to whole pixels because Region.contains takes integers, so
                // (10.6, 20.4) tests (11, 20).
                if (getShapeRegion().contains(
                        MathKt.roundToInt(Float.intBitsToFloat((int) (xfVar6 >> 32))),
                        MathKt.roundToInt(Float.intBitsToFloat((int) (xfVar6 & 4294967295L)))
                ) && !isDragging()) {
                    getStrokePaint().setStrokeWidth(scope.toPx_0680j_4(Dp.constructor_impl(6.0f)) / touchRender6.getScaleState().getFloatValue());
                    drawCanvas.drawPath(getTouchPath(), getStrokePaint());
                }
            }

        } finally {
            drawContext.getCanvas().restore();
            drawContext.setSize_uvyYCjk(saveTime6);
        }

    }

    /**
     * Rebuilds the touch path for a size that packs integer width in the high 32 bits and height
     * in the low 32 bits, then recomputes the touch and grip regions from that path. An unknown
     * type string leaves the path empty after the reset, so the regions come out empty.
     */
    private final void updatePath(long size) {
        // Convert the packed integer width and height into a float Size
        long mDrawable6 = Size.constructor_impl((Float.floatToRawIntBits((int) (size & 4294967295L)) & 0xffffffffL) | ((long) Float.floatToRawIntBits((int) (size >> 32)) << 32));
        // Reset first, because each case below only appends to the path.
        getTouchPath().reset();


        String mType4 = getShapeConfig().getType();
        switch (mType4) {

            // Right triangle in the bottom-left corner. s is offset 0 times the scale; the left
            // point drops by s times the diagonal over the width, and the bottom point pulls back
            // by s/2. With w 300, h 400 and s 30 the diagonal is 500, giving (0, 50), (285, 400)
            // and (0, 400).
            case "triangle_4e_1":

                // A missing offset counts as 0, which gives the full corner triangle.
                Float szOffset3 = CollectionsKt.getOrNull(getShapeConfig().getOffsets(), 0);
                float szfloat3 = getScaleValue() * (szOffset3 != null ? szOffset3.floatValue() : 0.0f);
                float  proY5 =  (float) Math.sqrt(Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)) * Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)) + Float.intBitsToFloat((int) (mDrawable6 >> 32)) * Float.intBitsToFloat((int) (mDrawable6 >> 32))) * (szfloat3 ) / Float.intBitsToFloat((int) (mDrawable6 >> 32));

                getTouchPath().moveTo(0.0f, proY5);

                getTouchPath().lineTo(Float.intBitsToFloat((int) (mDrawable6 >> 32)) - (szfloat3/ 2), Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)));

                getTouchPath().lineTo(0.0f, Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)));

                getTouchPath().close();
                break;
            // Top-right corner triangle using offset 1: (s, 0), (w, 0) and (w, h - proY); with the
            // sizes above and s 30 this is (30, 0), (300, 0) and (300, 350).
            case "triangle_4e_2":
                Float szOffset7 = CollectionsKt.getOrNull(getShapeConfig().getOffsets(), 1);
                float  szfloat7 = getScaleValue() * (szOffset7 != null ? szOffset7.floatValue() : 0.0f);
                float  proY6 =  (float) Math.sqrt(Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)) * Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)) + Float.intBitsToFloat((int) (mDrawable6 >> 32)) * Float.intBitsToFloat((int) (mDrawable6 >> 32))) * (szfloat7 ) / Float.intBitsToFloat((int) (mDrawable6 >> 32));

                getTouchPath().moveTo(szfloat7, 0.0f);

                getTouchPath().lineTo(Float.intBitsToFloat((int) (mDrawable6 >> 32)), 0.0f);

                getTouchPath().lineTo(Float.intBitsToFloat((int) (mDrawable6 >> 32)), Float.intBitsToFloat((int) (mDrawable6 & 4294967295L))-proY6);

                getTouchPath().close();
                break;
            // Top-left corner triangle using offset 1. No moveTo follows the reset, so the contour
            // starts at the origin, as Android Path does for a bare lineTo; the points are (0, 0),
            // (w - s, 0) and (0, h - proY).
            case   "triangle_4e_3":



                Float szOffset2 = CollectionsKt.getOrNull(getShapeConfig().getOffsets(), 1);
                float  szfloat2 = getScaleValue() * (szOffset2 != null ? szOffset2.floatValue() : 0.0f);
                float  proY2 =  (float) Math.sqrt(Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)) * Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)) + Float.intBitsToFloat((int) (mDrawable6 >> 32)) * Float.intBitsToFloat((int) (mDrawable6 >> 32))) * (szfloat2 ) / Float.intBitsToFloat((int) (mDrawable6 >> 32));


                getTouchPath().lineTo(Float.intBitsToFloat((int)(mDrawable6 >> 32)) -szfloat2, 0.0f);
                getTouchPath().lineTo(0.0f, Float.intBitsToFloat((int)(mDrawable6 & 4294967295L)) - proY2);

                getTouchPath().close();
                break;
            // Bottom-right corner triangle using offset 1: (w, proY), (w, h) and (s/2, h); with
            // the sizes above this is (300, 50), (300, 400) and (15, 400).
            case "triangle_4e_4":

                Float szOffset4 = CollectionsKt.getOrNull(getShapeConfig().getOffsets(), 1);
                float  szfloat4 = getScaleValue() * (szOffset4 != null ? szOffset4.floatValue() : 0.0f);
                float  proY4 =  (float) Math.sqrt(Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)) * Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)) + Float.intBitsToFloat((int) (mDrawable6 >> 32)) * Float.intBitsToFloat((int) (mDrawable6 >> 32))) * (szfloat4 ) / Float.intBitsToFloat((int) (mDrawable6 >> 32));
                getTouchPath().moveTo(Float.intBitsToFloat((int)( mDrawable6 >> 32)) , proY4 +  0.0f);

                getTouchPath().lineTo(Float.intBitsToFloat((int)( mDrawable6 >> 32))    , Float.intBitsToFloat((int)(mDrawable6 & 4294967295L)));

                getTouchPath().lineTo( 0.0f + (szfloat4 / 2)  , Float.intBitsToFloat((int)( mDrawable6 & 4294967295L)));
                getTouchPath().close();
                break;
            // The four edge cases divide the scaled offset by the square root of 2 to get d. Here
            // the base lies on the left edge and the apex sits mid-right: (0, d), (w - d, h/2),
            // (0, h - d). With d 30 in a 300 by 400 box this is (0, 30), (270, 200) and (0, 370).
            case "triangle_left":



                Float szOffset6 = CollectionsKt.getOrNull(getShapeConfig().getOffsets(), 0);
                float  szfloat6 = getScaleValue() * (szOffset6 != null ? szOffset6.floatValue() : 0.0f) / (float) Math.sqrt(2.0) ;


                getTouchPath().moveTo(0.0f, szfloat6);
                getTouchPath().lineTo(Float.intBitsToFloat((int)( mDrawable6 >> 32))- szfloat6, Float.intBitsToFloat((int)( mDrawable6 & 4294967295L)) /2);
                getTouchPath().lineTo(0.0f  , Float.intBitsToFloat((int)( mDrawable6 & 4294967295L))  - szfloat6);

                getTouchPath().close();
                break;
            // Base along the top, apex at the bottom centre: (d, 0), (w - d, 0), (w/2, h - d).
            case "triangle_top":



                Float szOffsetTop = CollectionsKt.getOrNull(getShapeConfig().getOffsets(), 0);
                float  skyW = getScaleValue() * (szOffsetTop != null ? szOffsetTop.floatValue() : 0.0f) /(float) Math.sqrt(2.0) ;






                getTouchPath().moveTo(skyW, 0.0f);


                getTouchPath().lineTo(Float.intBitsToFloat((int)( mDrawable6 >> 32))- skyW, 0.0f);



                getTouchPath().lineTo(Float.intBitsToFloat((int)( mDrawable6 >> 32))  /2, Float.intBitsToFloat((int)( mDrawable6 & 4294967295L)) -  skyW);


                getTouchPath().close();
                break;
            // Mirror of triangle_left that reads offset 1: apex at the left middle (d, h/2), base
            // on the right edge from (w, d) to (w, h - d).
            case "triangle_right":


                Float szOffset10 = CollectionsKt.getOrNull(getShapeConfig().getOffsets(), 1);
                float  szfloat10 = getScaleValue() * (szOffset10 != null ? szOffset10.floatValue() : 0.0f) /  (float) Math.sqrt(2.0);



                getTouchPath().moveTo(0.0f  + szfloat10, Float.intBitsToFloat((int)( mDrawable6 & 4294967295L))/2);

                getTouchPath().lineTo( Float.intBitsToFloat((int)( mDrawable6 >> 32)) , 0.0f + szfloat10);


                getTouchPath().lineTo(Float.intBitsToFloat((int) (mDrawable6 >> 32)) , Float.intBitsToFloat((int)( mDrawable6 & 4294967295L))   - szfloat10);


                getTouchPath().close();
                break;
            // Apex at the top centre (w/2, d), base along the bottom from (w - d, h) to (d, h).
            case "triangle_bottom":


                Float szOffset13 = CollectionsKt.getOrNull(getShapeConfig().getOffsets(), 0);
                float  szfloat13 = getScaleValue() * (szOffset13 != null ? szOffset13.floatValue() : 0.0f) /  (float) Math.sqrt(2.0);



                getTouchPath().moveTo(Float.intBitsToFloat((int)( mDrawable6 >> 32)) / 2 , 0.0f+  szfloat13);

                getTouchPath().lineTo( Float.intBitsToFloat((int)( mDrawable6 >> 32)) - szfloat13 , Float.intBitsToFloat((int)( mDrawable6 & 4294967295L)));


                getTouchPath().lineTo(0.0f + szfloat13   , Float.intBitsToFloat((int)( mDrawable6 & 4294967295L) ) );


                getTouchPath().close();
                break;
            // Other types add nothing, so the path stays empty.
            default:

        }

        // The touch region is cleared before setPath, so a failed conversion below leaves it empty
        // rather than holding the old shape.
        getTouchRegion().setEmpty();


        Region danm5 = getTouchRegion();
        Path mPath5 = getTouchPath();

        // Region.setPath needs the platform path, which only the AndroidPath wrapper exposes; any
        // other Path is reported and the regions stay empty.
        if (mPath5 instanceof AndroidPath) {
            android.graphics.Path aPath5 = ((AndroidPath) mPath5).getInternalPath();


            // The clip region bounds the result to (0, 0, w, h) with both sizes rounded, and any
            // part of the path outside it is dropped.
            danm5.setPath(aPath5,
                    new Region(
                            0,
                            0,
                            MathKt.roundToInt(Float.intBitsToFloat((int) (mDrawable6  >> 32))),
                            MathKt.roundToInt(Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)))
                    )
            );
            // The grip region is built from the same path and clip, so the two regions match; it
            // is refreshed only when the first conversion succeeded.
            getGripRegion().setEmpty();


            Region danm6 = getGripRegion();
            Path mPath6 = getTouchPath();

            if (mPath6 instanceof AndroidPath) {
                android.graphics.Path aPath6 = ((AndroidPath) mPath6).getInternalPath();

                danm6.setPath(aPath6,
                        new Region(
                                0,
                                0,
                                MathKt.roundToInt(Float.intBitsToFloat((int) (mDrawable6  >> 32))),
                                MathKt.roundToInt(Float.intBitsToFloat((int) (mDrawable6 & 4294967295L)))
                        )
                );
            } else {
                ErrorReporter.report("Unable to obtain android.graphics.Path");
            }
        } else {
            ErrorReporter.report("Unable to obtain android.graphics.Path");
        }
    }

    /**
     * Returns a packed Compose colour with each channel drawn from 0 to 255 and alpha fixed at 80
     * of 255, about 31 percent opacity.
     */
    private final long randomColor() {
        Random random6 = new Random();
        return ColorKt.Color(
                random6.nextInt(256),
                random6.nextInt(256),
                random6.nextInt(256),
                80
        );
    }

    /**
     * Draws the image clipped to the touch path, preferring a live preview bitmap resized to the
     * image's dimensions. Unlike drawPuzzleContent, it draws through a copied matrix and paint,
     * and it draws no outline or placeholder.
     */
    @Override
    public void onDrawContent(@NonNull2 DrawScope drawScope5) {
        Path path5 = getTouchPath();
        int clipOpFlag = ClipOp.Companion.getIntersect_rtfAjoo();
        DrawContext drawContext5 = drawScope5.getDrawContext();
        long saveTime5 = drawContext5.getSize_NH_jbRc();
        drawContext5.getCanvas().save();
        try {
            drawContext5.getTransform().clipPath_mtrdD_E(path5, clipOpFlag);
            Canvas drawCanvas = drawScope5.getDrawContext().getCanvas();



            Bitmap mBitmap5 = getShapeConfig().getBitmap();
            if (mBitmap5 != null) {
                final Bitmap original = getPreviewBitmap();
                final ImageWrapper wrapper;
                // A recycled bitmap cannot be drawn, so the shape's own bitmap is wrapped instead.
                if (original != null && !original.isRecycled()) {
                    // Scale the preview image to the size of the shape's bitmap
                    wrapper = RectPainter.Companion.resize(
                            ImageWrapper.Companion.fromBitmap(original),
                            mBitmap5.getWidth(),
                            mBitmap5.getHeight()
                    );
                } else {
                    wrapper = ImageWrapper.Companion.fromBitmap(mBitmap5);
                }
                // preScale on a copy of the gesture matrix applies the flip before the gesture
                // transform, the same order as concat followed by scale in drawPuzzleContent; the
                // pivot matches because the wrapper has the bitmap's size.
                final Matrix matrix = new Matrix(getGestureState());
                if (getShapeConfig().isFlippedHorizontally()) {
                    matrix.preScale(
                            -1f, 1f,
                            wrapper.getWidth() / 2f, wrapper.getHeight() / 2f
                    );
                }
                if (getShapeConfig().isFlippedVertically()) {
                    matrix.preScale(
                            1f, -1f,
                            wrapper.getWidth() / 2f, wrapper.getHeight() / 2f
                    );
                }
                // The copied paint carries the overlay paint's current alpha and settings into
                // this draw without sharing the object.
                final Paint paint5 = new Paint(getOverlayPaint());
                wrapper.draw(
                        AndroidCanvas_androidKt.getNativeCanvas(drawCanvas),
                        matrix,
                        paint5
                );
                // Null goes to updatePreviewBitmap after each draw that had an image; the preview
                // branch above runs only while getPreviewBitmap returns a live bitmap.
                updatePreviewBitmap(null);
            }


        } finally {
            drawContext5.getCanvas().restore();
            drawContext5.setSize_uvyYCjk(saveTime5);
        }
    }

    /**
     * Applies the transform matrix and draws the piece at alpha 127, about half opacity;
     * restoreToCount removes the matrix even if drawing throws.
     */
    @Override
    public void onDrawForeground(@NonNull2 DrawScope drawScope6) {
        android.graphics.Canvas canvasa6 = AndroidCanvas_androidKt.getNativeCanvas(drawScope6.getDrawContext().getCanvas());
        Matrix mMatrix6 = getTransform().getMatrix();
        int c6 = canvasa6.save();
        canvasa6.concat(mMatrix6);
        try {
            drawPuzzleContent(drawScope6, 127);
        } finally {
            canvasa6.restoreToCount(c6);
        }

    }



    /**
     * While dragging, this full-opacity pass is skipped; onDrawForeground has no such check and
     * still draws at alpha 127.
     */
    @Override
    public void draw(@NonNull2 DrawScope drawScope4) {

        if (isDragging()) {
            return;
        }

        drawPuzzleContent(drawScope4, 255);

    }

    @Override
    public void drawForeground(@NonNull2 DrawScope drawScope3) {

        onDrawForeground(drawScope3);
    }

    /**
     * After the base class fits the piece, the outline is rebuilt for originalSize, which is
     * packed as integers as updatePath expects.
     */
    @Override
    public void fitToBounds(long overlaySize, long originalSize) {
        super.fitToBounds(overlaySize, originalSize);
        updatePath(originalSize);
    }

    /**
     * Only invalidates; unlike setRotation, it does not rebuild the path or the regions.
     */
    @Override
    public void applyRotation(float rotationDegrees, float pivotX) {
        super.applyRotation(rotationDegrees, pivotX);
        invalidate();
    }

    /**
     * Rebuilds the outline for the current view size before invalidating, so the next draw clips
     * to the new path.
     */
    @Override
    public void setRotation(float rotationDeg) {
        super.setRotation(rotationDeg);
        updatePath(getViewSize());
        invalidate();
    }

    /**
     * Ratios must hold at least four entries, indices 0 to 3 for left, top, right and bottom;
     * missing offsets count as 0. The size packs integer width in the high 32 bits and height in
     * the low 32 bits.
     */
    @Override
    @NonNull2
    public IntRect getBounds(long size) {

        // Left edge: width times its ratio, plus the scaled offset
        Float szPoint = getShapeConfig().getRatios().get(0);
        // With width 1000, height 800, ratios 0.1, 0.2, 0.5 and 0.6, offsets 10, 20, 30 and 40,
        // and scale 2, the edges are 120, 200, 560 and 560.
        float x4 = (int) (size >> 32) * szPoint;
        Float szFloat= CollectionsKt.getOrNull(getShapeConfig().getOffsets(),0);
        float left = x4 + getScaleValue() * (szFloat!=null ? szFloat : 0f);


        // Top edge: height times its ratio, plus the scaled offset
        Float szPoint2 = getShapeConfig().getRatios().get(1);
        // The int cast keeps only the low 32 bits, which hold the height.
        float y4 = (int) (0xffffffff & size) * szPoint2;
        Float szFloat2=CollectionsKt.getOrNull(getShapeConfig().getOffsets(),1);
        float top = y4 + getScaleValue() * (szFloat2!=null ? szFloat2 : 0f);


        // Right edge: width times its ratio, plus the scaled offset
        Float szPoint3 = getShapeConfig().getRatios().get(2);
        float r4 = (int) (size >> 32) * szPoint3;
        Float szFloat3=CollectionsKt.getOrNull(getShapeConfig().getOffsets(),2);
        float right = r4 + getScaleValue() * (szFloat3!=null ? szFloat3 : 0f);


        // Bottom edge: height times its ratio, plus the scaled offset
        Float szPoint4 = getShapeConfig().getRatios().get(3);
        float y5 = (int) (0xffffffff & size) * szPoint4;
        Float szFloat5=CollectionsKt.getOrNull(getShapeConfig().getOffsets(),3);
        float bottom = y5 + getScaleValue() * (szFloat5!=null ? szFloat5 : 0f);


        // Use the offset edges unless they are inverted, then keep the edges without offsets
        if (!(bottom < top) && !(right < left)) {
            y5 = bottom;
            y4 = top;
            r4 = right;
            x4 = left;
        }
        // If either pair of offset edges is inverted, both axes fall back to the ratio-only edges.
        // Any inversion that remains becomes a one-pixel span: a ratio-only top of 400 and bottom
        // of 300 gives a bottom of 401.
        float szD1 = (y5 < y4) ? y4 + 1.0f : y5;
        float szD2 = (r4 < x4) ? x4 + 1.0f : r4;
        // Edges are rounded to the nearest pixel, so the example above yields IntRect(120, 200,
        // 560, 560).
        return new IntRect(
                MathKt.roundToInt(x4),
                MathKt.roundToInt(y4),
                MathKt.roundToInt(szD2),
                MathKt.roundToInt(szD1)
        );

    }
}
