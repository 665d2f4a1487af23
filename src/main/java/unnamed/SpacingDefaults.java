/*
 * Holds one constant spacing of 10 and a shared instance whose getSpacing returns that constant.
 */
package unnamed;


/**
 * 间距的默认值。
 */
public final class SpacingDefaults {
    @NonNull2
    public static final SpacingDefaults INSTANCE;
    public static final float defaultSpacing = 10.0F;

    /**
     * 返回默认间距。
     */
    public final float getSpacing() {
        return defaultSpacing;
    }

    static {
        SpacingDefaults instance = new SpacingDefaults();
        INSTANCE = instance;
    }
}
