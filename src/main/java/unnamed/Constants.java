/*
 * Integer step codes from 0 to 6. NONE, STEP_THREE and STEP_FOUR are assigned in a static block,
 * so, unlike the others, callers do not inline them as compile-time constants.
 */
package unnamed;

public class Constants {
    public static final int NONE;
    public static final int STEP_FIVE = 5;
    public static final int STEP_FOUR;
    public static final int STEP_ONE = 1;
    public static final int STEP_SIX = 6;
    public static final int STEP_THREE;
    public static final int STEP_TWO = 2;

    static {
        NONE = 0;
        STEP_THREE = 3;
        STEP_FOUR = 4;
    }
}
