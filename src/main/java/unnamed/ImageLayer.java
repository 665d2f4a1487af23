/*
 * Draws a bitmap layer. The bitmap comes from the first non-null of three sources: an animated
 * override, drawable.X called with the layer's reference id, and the image asset. getBounds and
 * drawLayer size the image from the asset's declared size or from the bitmap's pixel size, chosen
 * by drawable.h0, and scale it by AnimationScales.dpScale. addValueCallback sends property
 * callbacks to a color filter, a bitmap override or the drop shadow. When drawing has a callback,
 * the bitmap is drawn inside a layer that LayerSaver opens over the mapped destination rectangle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ImageLayer extends BaseLayer3 {

    public final Paint paint = new AntiAliasPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Rect srcRect = new Rect();
    public final Rect dstRect = new Rect();
    public final RectF dstRectF = new RectF();
    @Nullable
    public final ImageAsset imageAsset;
    @Nullable
    public BaseAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
    @Nullable
    public BaseAnimation<Bitmap, Bitmap> bitmapAnimation;

    @Nullable
    public ShadowLayerContent transform;

    public ImageLayer(fia drawable, LayerModel layerModel) {
        super(drawable, layerModel);
        imageAsset = drawable.g0(layerModel.getRefId());
        if (getDropShadowEffect() != null) {
            // Created only when a drop-shadow effect exists; without it, the shadow properties in
            // addValueCallback are ignored.
            transform = new ShadowLayerContent(this, this, getDropShadowEffect());
        }

    }

    @Nullable
    public final Bitmap getBitmap() {
        // A non-null animated bitmap wins. A null value falls through to the other sources rather
        // than hiding the image.
        if (bitmapAnimation != null) {
            Bitmap animatedBitmap = bitmapAnimation.getValue();
            if (animatedBitmap != null) {
                return animatedBitmap;
            }
        }

        String refId = layerModel.getRefId();
        Bitmap bm = drawable.X(refId);
        if (bm != null) {
            return bm;
        }
        if (imageAsset != null) {
            return imageAsset.getBitmap();
        }
        return null;
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        // Bounds are replaced only when an asset exists; otherwise the bounds from super stay
        // unchanged.
        if (imageAsset != null) {
            float scale = AnimationScales.dpScale();
            if (drawable.h0()) {
                outBounds.set(
                        0,
                        0,
                        imageAsset.getWidth() * scale,
                        imageAsset.getHeight() * scale
                );
            } else {
                // Example: a 200 by 100 bitmap at scale 2 gives bounds from 0,0 to 400,200, before
                // boundsMatrix maps them.
                Bitmap bm = getBitmap();
                if (bm != null) {
                    outBounds.set(
                            0,
                            0,
                            bm.getWidth() * scale,
                            bm.getHeight() * scale
                    );
                } else {
                    outBounds.set(
                            0,
                            0,
                            imageAsset.getWidth() * scale,
                            imageAsset.getHeight() * scale
                    );
                }

            }
            boundsMatrix.mapRect(outBounds);
        }
    }

    @Override
    public <T> void addValueCallback(T property, @Nullable mja<T> callback) {
        super.addValueCallback(property, callback);
        if (property == yia.N) {
            // Clearing the callback must also clear the paint's filter. drawLayer sets the filter
            // only while an animation exists, so the last filter would otherwise stay on the
            // shared paint.
            if (callback == null) {
                colorFilterAnimation = null;
                paint.setColorFilter(null);
            } else {
                colorFilterAnimation = new CallbackValueAnimation<ColorFilter, ColorFilter>(
                        (mja<ColorFilter>) callback);
            }
        } else if (property == yia.Q) {
            if (callback == null) {
                bitmapAnimation = null;
            } else {
                bitmapAnimation = new CallbackValueAnimation<Bitmap, Bitmap>(
                        (mja<Bitmap>) callback);
            }
        } else if (property == yia.e) {
            if (transform != null) {
                transform.setColorCallback((mja) callback);
            }
        } else if (property == yia.J) {
            if (transform != null) {
                transform.setOpacityCallback((mja) callback);
            }
        } else if (property == yia.K) {
            if (transform != null) {
                transform.setDirectionCallback((mja) callback);
            }
        } else if (property == yia.L) {
            if (transform != null) {
                transform.setDistanceCallback((mja) callback);
            }
        } else if (property == yia.M) {
            if (transform != null) {
                transform.setRadiusCallback((mja) callback);
            }
        }
    }

    @Nullable
    public LayerSaver layerSaver;
    @Nullable
    public LayerSaver.Options layerSaverOptions;
    @Override
    public void drawLayer(@NonNull Canvas canvas, Matrix parentMatrix, int parentAlpha, @Nullable DrawCallback callback) {
        Bitmap bitmap = getBitmap();
        // Nothing is drawn without an asset, even when a bitmap came from the animation or from
        // drawable.X.
        if (bitmap == null || bitmap.isRecycled() || imageAsset == null) {
            return;
        }


        float scale = AnimationScales.dpScale();
        paint.setAlpha(parentAlpha);
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }

        if (transform != null) {
            // When a shadow exists, its result replaces whatever callback the caller passed in.
            callback = transform.evaluate(parentMatrix, parentAlpha);
        }

        // The source is always the whole bitmap, so it is stretched or shrunk to fill the
        // destination rectangle.
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (drawable.h0()) {
            // The cast truncates. An asset 101 wide at scale 1.5 gives 151, not 151.5.
            dstRect.set(0, 0, (int) (imageAsset.getWidth() * scale), (int) (imageAsset.getHeight() * scale));
        } else {
            dstRect.set(
                    0,
                    0,
                    (int) (bitmap.getWidth() * scale),
                    (int) (bitmap.getHeight() * scale)
            );
        }


        boolean hasMask = callback != null;
        if (hasMask) {
            // The saver and its options are created on first use and reused across draws. reset
            // clears what the previous draw left in the options.
            if (layerSaver == null) {
                layerSaver = new LayerSaver();
            }

            if (layerSaverOptions == null) {
                layerSaverOptions = new LayerSaver.Options();
            }
            layerSaverOptions.reset();

            callback.applyTo(parentAlpha, layerSaverOptions);
            // The destination is in layer space. It is mapped by parentMatrix into canvas space so
            // the saved layer covers the pixels that are drawn.
            dstRectF.set(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
            parentMatrix.mapRect(dstRectF);
            // Drawing continues on the canvas returned by start, not on the one passed in.
            canvas = layerSaver.start(canvas, dstRectF, layerSaverOptions);
        }

        canvas.save();
        canvas.concat(parentMatrix);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        if (hasMask) {
            layerSaver.finish();
            // When the saver reports that it restored the canvas, the save made above is not
            // restored here.
            if (layerSaver.hasRestoredCanvas()) {
                return;
            }
        }
        canvas.restore();
    }
}
