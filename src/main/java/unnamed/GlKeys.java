/*
 * Holds two shared string keys, one for the GL version and one for the style.
 */
package unnamed;

public final class GlKeys {
  public static final GlKeys INSTANCE = new GlKeys();
  @NonNull
  public static final String glVersionKey = "glVer";
  @NonNull
  public static final String styleKey = "style";
}
