/*
 * Build-time constants for this library package: a release build with debugging turned off.
 */
package unnamed;

public final class BuildConfig6 {

    public static final String LIBRARY_PACKAGE_NAME = "com.gyf.immersionbar.ktx";

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";
}
