/*
 * Two media kinds, each with an int code: IMAGE is 0 and VIDEO is 1.
 */
package unnamed;

public enum MediaType3 {
    IMAGE(0),
    VIDEO(1);

    public final int type;

    MediaType3(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }
}
