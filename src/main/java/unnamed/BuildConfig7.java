/*
 * Holds fixed build constants: a debug flag parsed from "false", the library package names, the
 * build type and flavor, and the NO_ID and EMPTY values.
 */
package unnamed;

public final class BuildConfig7 {
  
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE = "me.yokeyword.fragmentation";
  @Deprecated
  public static final String OLD_LIBRARY_PACKAGE = "me.yokeyword.fragmentation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int NO_ID = -1;
  public static final String EMPTY = "";
}
