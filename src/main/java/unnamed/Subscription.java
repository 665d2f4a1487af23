/*
 * Two-call contract: one request call taking a long count, plus a cancel call.
 */
package unnamed;

public interface Subscription {
    void request(long count);

    void cancel();
}
