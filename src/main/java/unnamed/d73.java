package unnamed;

public final class d73 extends q63 {
    public final l83 a;

    public d73(l83 source) {
        a = source;
    }

    @Override
    public void Z0(e83 observer) {
        // Each subscriber gets its own wrapper around the shared source.
        a.b(new a(observer));
    }

    public static final class a implements e83, e85 {
        public e85 b;
        public e83 a;

        public a(e83 downstream) {
            a = downstream;
        }

        @Override
        public void dispose() {
            // Clearing the downstream before disposing means a terminal signal arriving after
            // dispose is not forwarded.
            a = null;
            b.dispose();
            b = n85.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return b.isDisposed();
        }

        @Override
        public void onComplete() {
            b = n85.DISPOSED;
            // Reading the field once and clearing it before forwarding makes any later terminal
            // signal a no-op and stops retaining the downstream.
            e83 downstream = a;
            if (downstream != null) {
                a = null;
                downstream.onComplete();
            }
        }

        @Override
        public void onError(Throwable e) {
            b = n85.DISPOSED;
            e83 downstream = a;
            if (downstream != null) {
                a = null;
                downstream.onError(e);
            }
        }

        @Override
        public void onSubscribe(e85 d) {
            if (n85.m(b, d)) {
                b = d;
                a.onSubscribe(this);
            }
        }
    }
}
