package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class d83 extends q63 {
    public final l83 a;
    public final ryf b;

    public d83(l83 source, ryf scheduler) {
        a = source;
        b = scheduler;
    }

    @Override
    public void Z0(final e83 observer) {
        // The wrapper hands the terminal signal to b.scheduleDirect instead of forwarding it on
        // the calling thread.
        a.b(new a(observer, b));
    }

    public static final class a extends AtomicReference<e85> implements e83, e85, Runnable {
        public static final long d = 8571289934935992137L;
        public Throwable c;
        public final e83 a;
        public final ryf b;

        public a(e83 actual, ryf scheduler) {
            a = actual;
            b = scheduler;
        }

        @Override
        public void dispose() {
            n85.a(this);
        }

        @Override
        public boolean isDisposed() {
            return n85.b(get());
        }

        @Override
        public void onComplete() {
            n85.c(this, b.scheduleDirect(this));
        }

        @Override
        public void onError(Throwable e) {
            // The error is stored before scheduling so run can tell an error from a completion.
            this.c = e;
            n85.c(this, b.scheduleDirect(this));
        }

        @Override
        public void onSubscribe(e85 d) {
            if (n85.i(this, d)) {
                a.onSubscribe(this);
            }
        }

        @Override
        public void run() {
            // A non-null c means an error; it is cleared before forwarding, and null means
            // completion.
            Throwable error = this.c;
            if (error != null) {
                this.c = null;
                a.onError(error);
                return;
            }
            a.onComplete();
        }
    }
}
