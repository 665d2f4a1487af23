/*
 * Offers a static run method whose body does nothing.
 */
package unnamed;

/**
 * 空操作。
 */
public final class EmptyTask {

    public static void run() {

    }
}
