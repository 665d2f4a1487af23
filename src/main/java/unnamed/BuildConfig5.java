/*
 * Compile-time build constants: a release build with debug output turned off.
 */
package unnamed;

public final class BuildConfig5 {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.getkeepsafe.relinker";
  public static final String BUILD_TYPE = "release";
}
