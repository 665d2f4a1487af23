/*
 * Two-value state enum whose getEntries returns a fresh array, Collapsed then Expanded.
 */
package unnamed;

public enum CollapseState2 {
    Collapsed,
    Expanded;

    CollapseState2() {
    }

    public static final CollapseState2[] getEntries() {
        return new CollapseState2[]{Collapsed, Expanded};
    }
}
