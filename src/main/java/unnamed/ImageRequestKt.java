/*
 * Typed extras for image requests: each static key carries a default value, and each key has
 * readers, request setters and loader-wide setters. Request setters write into an
 * ImageRequest.Builder's extras and loader setters into an ImageLoader.Builder's, both returning
 * the same builder for chaining. Readers pull values back through ExtrasKt from a built request or
 * from Options. Pixel size setters turn an int into a transition factory, and the placeholder,
 * error and fallback helpers wrap drawables or resource ids as DrawableSurface values. The HIDDEN
 * deprecated members are invisible to Kotlin source but stay in the class, some with empty bodies
 * and some delegating to ImageRequestExtras.
 */
package unnamed;

import coil3.ImageLoader;
import coil3.request.ImageRequest;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import coil3.target.ImageViewTarget;

import java.util.List;

import kotlin.DeprecationLevel;
import kotlin.collections.ArraysKt;

import unnamed.Extras.Key2;
import org.jetbrains.annotations.Nullable;

public final class ImageRequestKt {
   /**
    * Holds a Transition.Factory, defaulting to Transition.Factory.NONE; the pixel setters and
    * getSizeDimension work through it.
    */
   @NonNull2
   public static final Key2<Transition.Factory> sizeKey;
   /**
    * Defaults to ConfigUtils.defaultBitmapConfig(), read once when the class initializes.
    */
   @NonNull2
   public static final Key2<Bitmap.Config> configKey;
   /**
    * All of its accessors require API 26; the default comes from ConfigUtils.defaultColorSpace().
    */
   @NonNull2
   public static final Key2<ColorSpace> colorSpaceKey;
   /**
    * Defaults to TRUE, the same boxed value as allowInexactKey.
    */
   @NonNull2
   public static final Key2<Boolean> allowHardwareKey;
   @NonNull2
   public static final Key2<Lifecycle> lifecycleKey;
   @NonNull2
   public static final Key2<Boolean> allowInexactKey;
   /**
    * The only Boolean key whose default is FALSE.
    */
   @NonNull2
   public static final Key2<Boolean> allowReuseKey;

   /**
    * Like the other get...Key methods, it ignores its Key2.Companion argument and returns the
    * static key.
    */
   @NonNull2
   public static final Key2<Transition.Factory> getSizeKey(@NonNull2 Key2.Companion companion) {
      return sizeKey;
   }

   @NonNull2
   public static final Transition.Factory getSize(@NonNull2 ImageRequest request) {
      return ExtrasKt.getExtra(request, sizeKey);
   }

   @NonNull2
   public static final ImageRequest.Builder setSize(@NonNull2 ImageRequest.Builder b, @NonNull2 Transition.Factory size) {
      // Mutates and returns the same builder rather than a copy, so calls can chain.
      b.getExtras().set(sizeKey, size);
      return b;
   }

   @NonNull2
   public static final ImageLoader.Builder setSizeDefaults(@NonNull2 ImageLoader.Builder b, @NonNull2 Transition.Factory size) {
      b.getExtras().set(sizeKey, size);
      return b;
   }

   @NonNull2
   public static final Key2<Bitmap.Config> getConfigKey(@NonNull2 Key2.Companion companion) {
      return configKey;
   }

   @NonNull2
   public static final Bitmap.Config getConfig(@NonNull2 ImageRequest request) {
      return ExtrasKt.getExtra(request, configKey);
   }

   /**
    * Takes Options rather than a request, for code that holds only the options at hand.
    */
   @NonNull2
   public static final Bitmap.Config getConfigDefault(@NonNull2 Options options) {
      return ExtrasKt.getExtraFromContext(options, configKey);
   }

   @NonNull2
   public static final ImageRequest.Builder setConfig(@NonNull2 ImageRequest.Builder b, @NonNull2 Bitmap.Config config) {
      b.getExtras().set(configKey, config);
      return b;
   }

   @NonNull2
   public static final ImageLoader.Builder setConfigDefaults(@NonNull2 ImageLoader.Builder b, @NonNull2 Bitmap.Config config) {
      b.getExtras().set(configKey, config);
      return b;
   }

   /**
    * Every color space member needs API 26, the level where android.graphics.ColorSpace appeared.
    */
   @RequiresApi(26)
   @NonNull2
   public static final Key2<ColorSpace> getColorSpaceKey(@NonNull2 Key2.Companion companion) {
      return colorSpaceKey;
   }

   @RequiresApi(26)
   @Nullable
   public static final ColorSpace getColorSpace(@NonNull2 ImageRequest request) {
      return ExtrasKt.getExtra(request, colorSpaceKey);
   }

   @RequiresApi(26)
   @Nullable
   public static final ColorSpace getColorSpaceDefault(@NonNull2 Options options) {
      return ExtrasKt.getExtraFromContext(options, colorSpaceKey);
   }

   @RequiresApi(26)
   @NonNull2
   public static final ImageRequest.Builder setColorSpace(@NonNull2 ImageRequest.Builder b, @NonNull2 ColorSpace colorSpace) {
      b.getExtras().set(colorSpaceKey, colorSpace);
      return b;
   }

   @RequiresApi(26)
   @NonNull2
   public static final ImageLoader.Builder setColorSpaceDefaults(@NonNull2 ImageLoader.Builder b, @NonNull2 ColorSpace colorSpace) {
      b.getExtras().set(colorSpaceKey, colorSpace);
      return b;
   }

   public static final int getSizeDimension(@NonNull2 ImageRequest request) {
      Transition.Factory factory = getSize(request);
      // Any factory that is not a CrossfadeTransition.Factory gives 0. Example: after
      // setSizePixels(b, 300) the request holds a crossfade factory built from 300, and this
      // returns its getDurationMillis().
      CrossfadeTransition.Factory crossfade = factory instanceof CrossfadeTransition.Factory ? (CrossfadeTransition.Factory)factory : null;
      return crossfade != null ? crossfade.getDurationMillis() : 0;
   }

   @NonNull2
   public static final Key2<Lifecycle> getLifecycleKey(@NonNull2 Key2.Companion companion) {
      return lifecycleKey;
   }

   @Nullable
   public static final Lifecycle getLifecycle(@NonNull2 ImageRequest request) {
      return ExtrasKt.getExtra(request, lifecycleKey);
   }

   @Nullable
   public static final Lifecycle getLifecycleDefault(@NonNull2 Options options) {
      return ExtrasKt.getExtraFromContext(options, lifecycleKey);
   }

   @NonNull2
   public static final ImageRequest.Builder setLifecycle(@NonNull2 ImageRequest.Builder b, @Nullable Lifecycle lifecycle) {
      // A null lifecycle is stored as given.
      b.getExtras().set(lifecycleKey, lifecycle);
      return b;
   }

   @NonNull2
   public static final ImageRequest.Builder setLifecycleOwner(@NonNull2 ImageRequest.Builder b, @Nullable LifecycleOwner lifecycleOwner) {
      // A null owner stores a null lifecycle; otherwise the owner's Lifecycle object is stored,
      // not the owner itself.
      return setLifecycle(b, lifecycleOwner != null ? lifecycleOwner.getLifecycle() : null);
   }

   @NonNull2
   public static final Key2<Boolean> getAllowHardwareKey(@NonNull2 Key2.Companion companion) {
      return allowHardwareKey;
   }

   public static final boolean isHardwareAllowed(@NonNull2 ImageRequest request) {
      // Unboxes the stored Boolean; the key default is TRUE.
      return ExtrasKt.getExtra(request, allowHardwareKey).booleanValue();
   }

   public static final boolean isHardwareAllowedDefault(@NonNull2 Options options) {
      return ExtrasKt.getExtraFromContext(options, allowHardwareKey).booleanValue();
   }

   @NonNull2
   public static final ImageRequest.Builder setAllowHardware(@NonNull2 ImageRequest.Builder b, boolean allow) {
      b.getExtras().set(allowHardwareKey, allow);
      return b;
   }

   @NonNull2
   public static final ImageLoader.Builder setAllowHardwareDefaults(@NonNull2 ImageLoader.Builder b, boolean allow) {
      b.getExtras().set(allowHardwareKey, allow);
      return b;
   }

   @NonNull2
   public static final Key2<Boolean> getAllowInexactKey(@NonNull2 Key2.Companion companion) {
      return allowInexactKey;
   }

   public static final boolean isInexactAllowed(@NonNull2 ImageRequest request) {
      return ExtrasKt.getExtra(request, allowInexactKey).booleanValue();
   }

   public static final boolean isInexactAllowedDefault(@NonNull2 Options options) {
      return ExtrasKt.getExtraFromContext(options, allowInexactKey).booleanValue();
   }

   @NonNull2
   public static final ImageRequest.Builder setAllowInexact(@NonNull2 ImageRequest.Builder b, boolean allow) {
      b.getExtras().set(allowInexactKey, allow);
      return b;
   }

   @NonNull2
   public static final ImageLoader.Builder setAllowInexactDefaults(@NonNull2 ImageLoader.Builder b, boolean allow) {
      b.getExtras().set(allowInexactKey, allow);
      return b;
   }

   @NonNull2
   public static final Key2<Boolean> getAllowReuseKey(@NonNull2 Key2.Companion companion) {
      return allowReuseKey;
   }

   public static final boolean isReuseAllowed(@NonNull2 ImageRequest request) {
      return ExtrasKt.getExtra(request, allowReuseKey).booleanValue();
   }

   public static final boolean isReuseAllowedDefault(@NonNull2 Options options) {
      return ExtrasKt.getExtraFromContext(options, allowReuseKey).booleanValue();
   }

   @NonNull2
   public static final ImageRequest.Builder setAllowReuse(@NonNull2 ImageRequest.Builder b, boolean allow) {
      b.getExtras().set(allowReuseKey, allow);
      return b;
   }

   @NonNull2
   public static final ImageLoader.Builder setAllowReuseDefaults(@NonNull2 ImageLoader.Builder b, boolean allow) {
      b.getExtras().set(allowReuseKey, allow);
      return b;
   }

   @NonNull2
   public static final ImageRequest.Builder setSizePixels(@NonNull2 ImageRequest.Builder b, int sizePx) {
      return setSize(b, sizeFromPixels(sizePx));
   }

   @NonNull2
   public static final ImageLoader.Builder setSizeDefaultsPixels(@NonNull2 ImageLoader.Builder b, int sizePx) {
      // Loader-wide counterpart of setSizePixels, with the same int-to-factory conversion.
      return setSizeDefaults(b, sizeFromPixels(sizePx));
   }

   // Non-positive values fall back to the default factory
   public static final Transition.Factory sizeFromPixels(int sizePx) {
      // Example: 300 gives a crossfade factory built from 300 with false as its next argument; 0
      // or -1 gives NONE, the same value as sizeKey's default.
      return sizePx > 0 ? new CrossfadeTransition.Factory(sizePx, false, 2, null) : Transition.Factory.NONE;
   }

   @NonNull2
   public static final ImageRequest.Builder setTargetView(@NonNull2 ImageRequest.Builder b, @NonNull2 ImageView imageView) {
      // Wraps the view in a new ImageViewTarget on every call.
      return b.target(new ImageViewTarget(imageView));
   }

   public static DrawableSurface loadResourceDrawable(int resId, ImageRequest request) {
      // Loads resId with the request's own context each time it runs, so the drawable follows that
      // context's resources; the Copy and Fallback variants below do the same.
      return DrawableSurfaces.asSurface(ResourceUtils.loadDrawableFromContext(request.getContext(), resId));
   }

   public static DrawableSurface loadResourceDrawableCopy(int resId, ImageRequest request) {
      return DrawableSurfaces.asSurface(ResourceUtils.loadDrawableFromContext(request.getContext(), resId));
   }

   public static DrawableSurface loadResourceDrawableFallback(int resId, ImageRequest request) {
      return DrawableSurfaces.asSurface(ResourceUtils.loadDrawableFromContext(request.getContext(), resId));
   }

   @NonNull2
   public static final ImageRequest.Builder setErrorFromRes(@NonNull2 ImageRequest.Builder b, @DrawableRes int resId) {
      // The lambda defers loading until the request asks for its error image, using that request's
      // context.
      return b.error(request -> loadResourceDrawableFallback(resId, request));
   }

   @NonNull2
   public static final ImageRequest.Builder setErrorDrawable(@NonNull2 ImageRequest.Builder b, @Nullable Drawable drawable) {
      DrawableSurface image;
      // A null drawable reaches error as null rather than as a wrapped surface.
      if (drawable != null) {
         image = DrawableSurfaces.asSurface(drawable);
      } else {
         image = null;
      }

      return b.error(image);
   }

   @NonNull2
   public static final ImageRequest.Builder setFallbackDrawable(@NonNull2 ImageRequest.Builder b, @Nullable Drawable drawable) {
      DrawableSurface image;
      if (drawable != null) {
         image = DrawableSurfaces.asSurface(drawable);
      } else {
         image = null;
      }

      return b.fallback(image);
   }

   @NonNull2
   public static final ImageRequest.Builder setPlaceholderFromRes(@NonNull2 ImageRequest.Builder b, @DrawableRes int resId) {
      // Deferred like setErrorFromRes; setPlaceholderRes differs only in calling
      // loadResourceDrawableCopy.
      return b.placeholder(request -> loadResourceDrawable(resId, request));
   }

   @NonNull2
   public static final ImageRequest.Builder setPlaceholderRes(@NonNull2 ImageRequest.Builder b, @DrawableRes int resId) {
      return b.placeholder(request -> loadResourceDrawableCopy(resId, request));
   }

   @NonNull2
   public static final ImageRequest.Builder setPlaceholderDrawable(@NonNull2 ImageRequest.Builder b, @Nullable Drawable drawable) {
      // Same null handling as setErrorDrawable, written inline.
      return b.placeholder(drawable != null ? DrawableSurfaces.asSurface(drawable) : null);
   }

   /**
    * HIDDEN keeps this out of Kotlin source while the method stays in the class for already
    * compiled callers; the body does nothing.
    */
   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static void legacyKeyOrDefault(Key2.Companion companion) {
   }

   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static void legacyParameters(ImageRequest request) {
   }

   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static void legacyParametersDefault(Options options) {
   }

   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static void legacyDefaultParamsKey(Key2.Companion companion) {
   }

   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static void legacyDefaultsFlag(ImageRequest request) {
   }

   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static void legacyDefaultsFlagDefault(Options options) {
   }

   /**
    * Hidden, yet it still forwards to ImageRequestExtras, so compiled callers get real behavior.
    */
   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static final ImageRequest.Builder legacyAllowHardwareRequest(ImageRequest.Builder b, boolean allow) {
      return ImageRequestExtras.legacyAllowHardwareRequest(b, allow);
   }

   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static final ImageLoader.Builder legacyAllowHardware(ImageLoader.Builder b, boolean allow) {
      return ImageRequestExtras.legacyAllowHardware(b, allow);
   }

   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static final ImageRequest.Builder legacySetTransformations(ImageRequest.Builder b, List transformations) {
      return ImageRequestExtras.setTransformations(b, transformations);
   }

   @kotlin.Deprecated(
      level = DeprecationLevel.HIDDEN,
      message = "Kept for binary compatibility."
   )
   public static final ImageRequest.Builder legacySetTransformationsVararg(ImageRequest.Builder b, Transformation... transformations) {
      // The vararg array is turned into a List and handled as legacySetTransformations does.
      return ImageRequestExtras.setTransformations(b, ArraysKt.toList(transformations));
   }

   public static final Key2 getKeyOrDefault(Key2.Companion companion) {
      return ImageRequestExtras.getKeyOrDefault(companion);
   }

   /**
    * getParameters and its Options twin return a raw List taken from ImageRequestExtras.
    */
   public static final List getParameters(ImageRequest request) {
      return ImageRequestExtras.getParameters(request);
   }

   public static final List getParametersDefault(Options options) {
      return ImageRequestExtras.getParametersDefault(options);
   }

   public static final Key2 getDefaultParamsKey(Key2.Companion companion) {
      return ImageRequestExtras.getDefaultParamsKey(companion);
   }

   public static final boolean getDefaultsFlag(ImageRequest request) {
      return ImageRequestExtras.getDefaultsFlag(request);
   }

   public static final boolean getDefaultsFlagDefault(Options options) {
      return ImageRequestExtras.getDefaultsFlagDefault(options);
   }

   static {
      // Runs once at class initialization, before any accessor can read a key, so no key field is
      // null when used.
      sizeKey = new Key2<>(Transition.Factory.NONE);
      // ConfigUtils supplies the config and color space defaults; they stay fixed after this
      // block.
      configKey = new Key2<>(ConfigUtils.defaultBitmapConfig());
      colorSpaceKey = new Key2<>(ConfigUtils.defaultColorSpace());
      // One boxed TRUE serves as the default of both allowHardwareKey and allowInexactKey.
      Boolean enabled = Boolean.TRUE;
      allowHardwareKey = new Key2<>(enabled);
      lifecycleKey = new Key2<>(null);
      allowInexactKey = new Key2<>(enabled);
      allowReuseKey = new Key2<>(Boolean.FALSE);
   }
}
