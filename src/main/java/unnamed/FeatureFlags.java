/*
 * Defines two Coil Extras keys holding booleans that default to false. It also provides accessors
 * to read them from an ImageRequest and to set them on ImageLoader and ImageRequest builders.
 * Reading a flag from a request that never set it yields false, because the key carries that
 * default. The Companion-taking getters only return the static keys, and the declare methods have
 * empty bodies.
 */
package unnamed;

import androidx.annotation.NonNull;

import coil3.Extras;
import coil3.ExtrasKt;
import coil3.ImageLoader;
import coil3.request.ImageRequest;

/**
 * Two boolean extras keys with accessors for requests and builders.
 */
public final class FeatureFlags {

  @NonNull
  public static final Extras.Key<Boolean> FLAG_A;

  @NonNull
  public static final Extras.Key<Boolean> FLAG_B;

  @NonNull
  public static final Extras.Key<Boolean> getFlagB(@NonNull Extras.Key.Companion companion) {
    return FLAG_B;
  }

  public static final boolean isFlagB(@NonNull ImageRequest request) {
    // getExtra falls back to the key's default, so booleanValue has a value to unbox even when no
    // builder set the flag.
    return ExtrasKt.getExtra(request, FLAG_B).booleanValue();
  }

  public static void declareFlagB(Extras.Key.Companion companion) {
  }

  public static void declareFlagB(ImageRequest request) {
  }

  @NonNull
  public static final Extras.Key<Boolean> getFlagA(@NonNull Extras.Key.Companion companion) {
    return FLAG_A;
  }

  public static final boolean isFlagA(@NonNull ImageRequest request) {
    return ExtrasKt.getExtra(request, FLAG_A).booleanValue();
  }

  public static void declareFlagA(Extras.Key.Companion companion) {
  }

  public static void declareFlagA(ImageRequest request) {
  }

  @NonNull
  public static final ImageLoader.Builder withFlagB(@NonNull ImageLoader.Builder builder, boolean value) {
    // Returns the same builder so the calls can be chained. The ImageRequest.Builder variant below works the same
    // way.
    builder.getExtras().set(FLAG_B, value);
    return builder;
  }

  @NonNull
  public static final ImageRequest.Builder withFlagB2(@NonNull ImageRequest.Builder builder, boolean value) {
    // Setting the same key again on this builder overwrites the earlier value.
    builder.getExtras().set(FLAG_B, value);
    return builder;
  }

  @NonNull
  public static final ImageLoader.Builder withFlagA(@NonNull ImageLoader.Builder builder, boolean value) {
    builder.getExtras().set(FLAG_A, value);
    return builder;
  }

  @NonNull
  public static final ImageRequest.Builder withFlagA2(@NonNull ImageRequest.Builder builder, boolean value) {
    builder.getExtras().set(FLAG_A, value);
    return builder;
  }

  static {
    // Both keys take the same immutable default, false.
    Boolean defaultValue = Boolean.FALSE;
    FLAG_A = new Extras.Key<>(defaultValue);
    FLAG_B = new Extras.Key<>(defaultValue);
  }
}
