/*
 * Build-time constants naming the library package and marking a release, non-debug build.
 */
package unnamed;

public final class BuildConfig2 {
	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE_NAME = "com.chad.library";
	public static final String BUILD_TYPE = "release";
}
