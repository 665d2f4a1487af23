package unnamed;

/** Data-binding field ids of the app's layouts (what the data-binding processor generates as BR). */
public class BR {
    public static final int _all = 0;
    public static final int banner = 1;
    public static final int clickListener = 2;
    public static final int fragment = 3;
    public static final int imageFixFragment = 4;
    public static final int value = 5;
    public static final int viewModel = 6;
    public static final int handler = 7;
}
