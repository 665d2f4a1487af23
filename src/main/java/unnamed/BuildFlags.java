/*
 * Holds compile-time build constants: a package name string, the build type and a disabled flag.
 */
package unnamed;

public final class BuildFlags {
    //region 常量

    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "com.gyf.immersionbar";

    /**
     * 编译版本
     */
    public static final String BUILD_TYPE = "release";

    public static final boolean ENABLED = false;

    //endregion
}
