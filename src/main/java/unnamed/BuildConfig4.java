/*
 * Compile-time constants describing a release library build with debugging off.
 */
package unnamed;

public final class BuildConfig4 {
	public static final String BUILD_TYPE = "release";
	public static final String LIBRARY_PACKAGE = "com.allen.library";
	public static final boolean DEBUG = false;
}
