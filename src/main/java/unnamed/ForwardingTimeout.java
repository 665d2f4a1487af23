/*
 * Wraps another Timeout and sends every overridden query and command straight to it, so this
 * object holds no timing state of its own. The target can be swapped at any time, and every later
 * call goes to the new one. The two waiting methods rethrow whatever the target throws, checked
 * exceptions included, even though they declare none.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import kotlin.jvm.JvmName;

public class ForwardingTimeout extends Timeout {
    /**
     * Read on every call, so replacing it redirects all later calls, including any that chain from
     * this wrapper.
     */
    public Timeout delegate;

    public ForwardingTimeout(Timeout delegate) {
        this.delegate = delegate;
    }

    @JvmName(name = "delegate")
    public final Timeout getDelegate() {
        return this.delegate;
    }

    /**
     * Same effect as updateDelegate, but returns this wrapper so calls can be chained.
     */
    public final ForwardingTimeout setDelegate(Timeout delegate) {
        this.delegate = delegate;
        return this;
    }

    public final void updateDelegate(Timeout delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the target's result rather than this wrapper, so a chain started here continues on
     * the target, as the other Timeout-returning methods here also do.
     */
    @Override // unnamed.Timeout
    public Timeout timeout(long j, TimeUnit timeUnit) {
        return this.delegate.timeout(j, timeUnit);
    }

    @Override // unnamed.Timeout
    public long timeoutNanos() {
        return this.delegate.timeoutNanos();
    }

    @Override // unnamed.Timeout
    public boolean hasDeadline() {
        return this.delegate.hasDeadline();
    }

    @Override // unnamed.Timeout
    public long deadlineNanoTime() {
        return this.delegate.deadlineNanoTime();
    }

    @Override // unnamed.Timeout
    public Timeout deadlineNanoTime(long j) {
        return this.delegate.deadlineNanoTime(j);
    }

    @Override // unnamed.Timeout
    public Timeout clearTimeout() {
        return this.delegate.clearTimeout();
    }

    @Override // unnamed.Timeout
    public Timeout clearDeadline() {
        return this.delegate.clearDeadline();
    }

    @Override // unnamed.Timeout
    public void throwIfReached() throws IOException {
        this.delegate.throwIfReached();
    }

    @Override // unnamed.Timeout
    public void cancelTimeout() {
        this.delegate.cancelTimeout();
    }

    /**
     * Catching Throwable and rethrowing through sneakyThrow lets checked exceptions from the
     * target pass through unwrapped, although this override declares none.
     */
    @Override // unnamed.Timeout
    public void waitUntilNotified(Object monitor) {
        try {
            this.delegate.waitUntilNotified(monitor);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // unnamed.Timeout
    public void awaitSignal(Condition condition) {
        try {
            this.delegate.awaitSignal(condition);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the delegate's exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Returning RuntimeException lets callers write throw sneakyThrow(e) so the compiler sees
        // the path end, though this line always throws and never returns.
        throw (T) thrown;
    }
}
