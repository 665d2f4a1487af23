/*
 * Wraps one int level and classes it as black, white or gray by comparing it with the shared BLACK
 * (0) and WHITE (255) values. The static helpers do the same checks but return false for null.
 */
package unnamed;

public class FixedValue {
    /**
     * BLACK and WHITE are public, non-final statics, so every check reads their current values.
     * Reassigning either one changes the result for all instances.
     */
    public static int BLACK = 0;
    public static int WHITE = 255;
    public final int value;

    public FixedValue(int value) {
        this.value = value;
    }

    public static final boolean isBlackValue(FixedValue fixedValue) {
        return fixedValue != null && fixedValue.getValue() == BLACK;
    }

    public static final boolean isWhiteValue(FixedValue fixedValue) {
        return fixedValue != null && fixedValue.getValue() == WHITE;
    }

    public int getValue() {
        return this.value;
    }

    public boolean isWhite() {
        return this.value == WHITE;
    }

    /**
     * Any value that is neither BLACK nor WHITE counts as gray, including values outside 0 to 255
     * such as -1 or 300.
     */
    public boolean isGray() {
        return (this.value == BLACK || this.value == WHITE) ? false : true;
    }

    public boolean isBlack() {
        return this.value == BLACK;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
