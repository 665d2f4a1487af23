package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * The presenter side of an MVP pair (BaseMVPFragment): holds its view between attachView and
 * detachView; view is null while detached.
 */
public abstract class BasePresenter<V extends IBaseView> {
    @Nullable
    protected V view;

    public void attachView(@NonNull2 V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
