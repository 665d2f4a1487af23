/*
 * Draws a solid fill over the path shapes attached to it, using animated color, opacity, optional
 * blur and an optional color filter. The constructor creates those animations, registers them with
 * the layer and listens for updates, so any change invalidates the drawable. attachChildren
 * collects the PathShape nodes, and draw and mapBounds rebuild one combined path from them under
 * the given matrix on every call. addValueCallback replaces color, opacity, color filter or blur
 * values at run time.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ShapeFillContent implements Overlay, BaseAnimation.AnimationListener,KeyPathElement {

		/**
		 * Scratch path that draw and mapBounds reset and refill on every call. Its fill type is
		 * set once in the constructor.
		 */
		public final Path path = new Path();
		public final Paint fillPaint = new CompatPaint(1);
		public final BaseLayer3 layer;
		public final String name;
		public final boolean hidden;
		public final LottieDrawable lottieDrawable;
		@Nullable
		public BaseAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
		@Nullable
		public BaseAnimation<Float, Float> blurAnimation;
		public final List<PathShape> pathContents = new ArrayList<>();
		public final BaseAnimation<Integer, Integer> colorAnimation;
		public final BaseAnimation<Integer, Integer> opacityAnimation;
		/**
		 * Last blur radius applied, so the mask filter is rebuilt only when the radius changes.
		 */
		public float lastBlurRadius;

		public ShapeFillContent(LottieDrawable lottieDrawable, BaseLayer3 layer, ShapeFillData shapeFill) {

				this.layer = layer;
				name = shapeFill.getName();
				hidden = shapeFill.isHidden();
				this.lottieDrawable = lottieDrawable;
				// The blur animation is registered before the color checks, so it exists even when
				// the fill has no color.
				if (layer.getBlurEffect() != null) {
						blurAnimation = layer.getBlurEffect().getBlurriness().createAnimation();
						blurAnimation.addUpdateListener(this);
						layer.addAnimation(blurAnimation);
				}

				// Without both color and opacity, both animations stay null and the fill type is
				// left unset.
				if (shapeFill.getColor() == null || shapeFill.getOpacity() == null) {
						colorAnimation = null;
						opacityAnimation = null;
						return;
				}

				path.setFillType(shapeFill.getFillType());

				colorAnimation = shapeFill.getColor().createAnimation();
				colorAnimation.addUpdateListener(this);
				layer.addAnimation(colorAnimation);

				opacityAnimation = shapeFill.getOpacity().createAnimation();
				opacityAnimation.addUpdateListener(this);
				layer.addAnimation(opacityAnimation);
		}

		@Override
		public void mapBounds(RectF rect, Matrix matrix, boolean flag) {

				path.reset();
				for (int i = 0; i < pathContents.size(); i++) {

						path.addPath(pathContents.get(i).getPath(), matrix);
				}

				path.computeBounds(rect, false);
				// Grows the bounds by one pixel on each side. Example: a path spanning 10 to 20
				// gives 9 to 21.
				rect.set(rect.left - 1.0f, rect.top - 1.0f, rect.right + 1.0f, rect.bottom + 1.0f);
		}

		@Override
		public void resolveKeyPath(KeyPath keyPath, int i, List<KeyPath> list, KeyPath keyPath2) {

				MiscUtils.resolveKeyPath(keyPath, i, list, keyPath2, this);
		}

		@Override
		public void draw(Canvas canvas, Matrix matrix, int i, @Nullable DrawCallback drawCallback) {

				if (hidden) {
						return;
				}
				if (SettingsWriter.isTraceEnabled()) {
						SettingsWriter.beginSection("FillContent#draw");
				}
				// colorAnimation must be a ColorAnimation, because its int value is read through
				// this cast.
				int intValue = ((ColorAnimation) colorAnimation).getIntValue();
				float intValue2 = opacityAnimation.getValue().intValue() / 100.0f;
				// Example: parent alpha 200 and opacity 50 give 0.5 and alpha 100. Parent 255 with
				// opacity 120 gives 306, which is clamped to 255.
				int alpha = MiscUtils.clamp((int) (i * intValue2), 0, 255);
				// Replaces the color's own alpha byte with the computed alpha. Example: 0x80FF0000
				// with alpha 100 becomes 0x64FF0000.
				fillPaint.setColor((alpha << 24) | (intValue & 0xFFFFFF));
				BaseAnimation<ColorFilter, ColorFilter> baseAnimation = colorFilterAnimation;
				if (baseAnimation != null) {
						fillPaint.setColorFilter(baseAnimation.getValue());
				}

				BaseAnimation<Float, Float> baseAnimation2 = blurAnimation;
				if (baseAnimation2 != null) {
						float floatValue = baseAnimation2.getValue().floatValue();
						// A zero radius removes the mask filter, and a repeated nonzero radius
						// keeps the filter already set.
						if (floatValue == 0.0f) {
								fillPaint.setMaskFilter(null);
						} else if (floatValue != lastBlurRadius) {
								fillPaint.setMaskFilter(layer.getBlurMaskFilter(floatValue));
						}

						lastBlurRadius = floatValue;
				}

				if (drawCallback != null) {
						// The callback gets alpha from opacity alone, 255 times the fraction,
						// without the parent alpha.
						drawCallback.applyTo((int) (255.0f * intValue2), fillPaint);
				} else {
						// Without a callback, any shadow left by an earlier draw is cleared from
						// the reused paint.
						fillPaint.clearShadowLayer();
				}
				path.reset();
				int i2 = 0;
				// All child paths are added under the matrix first, and the combined path is drawn
				// once.
				while (true) {
						if (i2 >= pathContents.size()) {
								canvas.drawPath(path, fillPaint);
								if (SettingsWriter.isTraceEnabled()) {
										SettingsWriter.endSection("FillContent#draw");
								}
								return;
						}

						path.addPath(pathContents.get(i2).getPath(), matrix);
						i2++;
				}
		}

		@Override
		public void invalidate() {

				// Every registered animation update ends here and redraws the whole drawable.
				lottieDrawable.invalidateSelf();
		}

		@Override
		public void attachChildren(List<NamedNode> namedNodeList, List<NamedNode> namedNodeList2) {

				// Keeps only PathShape children and appends them to pathContents without clearing
				// it first.
				for (int i = 0; i < namedNodeList2.size(); i++) {

						NamedNode namedNode = namedNodeList2.get(i);
						if (namedNode instanceof PathShape) {
								pathContents.add((PathShape) namedNode);
						}
				}
		}

		@Override
		public String getName() {

				return name;
		}

		@Override
		public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {

				// COLOR and OPACITY hand the callback to the animations created in the
				// constructor.
				if (property == LottieProperty.COLOR) {
						colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
				} else if (property == LottieProperty.OPACITY) {
						opacityAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
				} else if (property == LottieProperty.COLOR_FILTER) {
						// The old color filter animation is always removed from the layer before a
						// new one is set, or before it is cleared when the callback is null.
						BaseAnimation<ColorFilter, ColorFilter> baseAnimation = colorFilterAnimation;
						if (baseAnimation != null) {
								layer.removeAnimation(baseAnimation);
						}

						if (callback == null) {
								colorFilterAnimation = null;
						} else {
								colorFilterAnimation = new CallbackValueAnimation<>(callback);
								colorFilterAnimation.addUpdateListener(this);
								layer.addAnimation(colorFilterAnimation);
						}
				} else if (property == LottieProperty.BLUR_RADIUS) {
						// An existing blur animation is reused. Otherwise one is created from the
						// callback and registered the same way the constructor does.
						BaseAnimation<Float, Float> baseAnimation2 = blurAnimation;
						if (baseAnimation2 != null) {
								baseAnimation2.setValueCallback((LottieValueCallback<Float>) callback);
						} else {
								blurAnimation = new CallbackValueAnimation<>(callback);
								blurAnimation.addUpdateListener(this);
								layer.addAnimation(blurAnimation);
						}
				}

		}

}
