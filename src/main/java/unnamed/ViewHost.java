package unnamed;

import android.view.View;

/**
 * A ViewLifecycle that also exposes its non-null view of type T.
 */
public abstract interface ViewHost<T extends View> extends ViewLifecycle{

		public abstract @NonNull3 T getView();

}
