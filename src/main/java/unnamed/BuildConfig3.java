/*
 * Compile-time build constants for a library module: its package name, a release build type, an
 * empty flavor, version code 5, a version name and debugging switched off.
 */
package unnamed;

public final class BuildConfig3 {

    public static final String LIBRARY_PACKAGE_NAME = "com.flyco.tablayout";

    @Deprecated
    public static final String OLD_PACKAGE_NAME = "com.flyco.tablayout";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 5;

    public static final String VERSION_NAME = "1.3.3";

    public static final boolean DEBUG = false;
}
