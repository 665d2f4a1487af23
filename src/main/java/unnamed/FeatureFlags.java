package unnamed;

/**
 * Two boolean extras keys with accessors for requests and builders.
 */
public final class FeatureFlags {

  /**
   * Both keys get Boolean.FALSE as their default in the static block below.
   */
  @gfc
  public static final c96.c<Boolean> FLAG_A;

  @gfc
  public static final c96.c<Boolean> FLAG_B;

  @gfc
  public static final c96.c<Boolean> getFlagB(@gfc c96.c.a companion) {
    return FLAG_B;
  }

  public static final boolean isFlagB(@gfc r99 request) {
    return d96.a(request, FLAG_B).booleanValue();
  }

  @s26
  public static void declareFlagB(c96.c.a companion) {
  }

  @s26
  public static void declareFlagB(r99 request) {
  }

  @gfc
  public static final c96.c<Boolean> getFlagA(@gfc c96.c.a companion) {
    return FLAG_A;
  }

  public static final boolean isFlagA(@gfc r99 request) {
    return d96.a(request, FLAG_A).booleanValue();
  }

  @s26
  public static void declareFlagA(c96.c.a companion) {
  }

  @s26
  public static void declareFlagA(r99 request) {
  }

  @gfc
  @s26
  public static final d89.a withFlagB(@gfc d89.a builder, boolean value) {
    // Returns the same builder so the calls can be chained. The r99.a variant below works the same
    // way.
    builder.y().b(FLAG_B, value);
    return builder;
  }

  @gfc
  @s26
  public static final r99.a withFlagB2(@gfc r99.a builder, boolean value) {
    builder.t().b(FLAG_B, value);
    return builder;
  }

  @gfc
  @s26
  public static final d89.a withFlagA(@gfc d89.a builder, boolean value) {
    builder.y().b(FLAG_A, value);
    return builder;
  }

  @gfc
  @s26
  public static final r99.a withFlagA2(@gfc r99.a builder, boolean value) {
    builder.t().b(FLAG_A, value);
    return builder;
  }

  static {
    // The two keys share a default value but are separate objects, so each one is a distinct key.
    Boolean defaultValue = Boolean.FALSE;
    FLAG_A = new c96.c<>(defaultValue);
    FLAG_B = new c96.c<>(defaultValue);
  }
}
