/*
 * Two network speed levels, each with a display label and an integer code.
 */
package unnamed;

public enum NetworkSpeed {
    Slow("弱网络", 1),
    Fast("强网络", 5);

    public final String label;
    public final int value;

     NetworkSpeed(String label, int value) {
        this.label = label;
        this.value = value;
    }


    /**
     * Only 1 maps to Slow; every other code, such as 3, falls through to Fast.
     */
    public static NetworkSpeed fromValue(int value) {
        switch (value) {
            case 1:
                return Slow;
            case 5:
            default:
                return Fast;
        }
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
