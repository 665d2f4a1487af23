/*
 * Runs a z7 action as a source that emits no items. A subscriber gets completion when the action
 * returns, or the error when it throws, unless it disposed first.
 */
package unnamed;

public final class ActionSingle<T> extends Observable4<T> implements Supplier2<T> {

    public final z7 action;

    public ActionSingle(z7 action) {
        this.action = action;
    }

    @Override
    public T get() throws Throwable {
        action.run();
        return null;
    }

    @Override
    public void subscribeActual(Observer2<? super T> observer) {
        SimpleDisposable d = new SimpleDisposable();
        observer.onSubscribe(d);
        if (d.isDisposed()) {
            return;
        }
        try {
            action.run();
        } catch (Throwable ex) {
            sy5.b(ex);
            // An error raised after disposal can no longer reach the observer, so it goes to the
            // global error handler.
            if (!d.isDisposed()) {
                observer.onError(ex);
            } else {
                ErrorHandler.reportError(ex);
            }
            return;
        }
        if (!d.isDisposed()) {
            observer.onComplete();
        }
    }
}
