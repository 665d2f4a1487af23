/*
 * Throws a message-less IndexOutOfBoundsException whenever called.
 */
package unnamed;

/**
 * 索引越界异常
 */
public final class IndexGuard {

    public static void throwIndexOutOfBounds() {
        throw new IndexOutOfBoundsException();
    }


}
