/*
 * Extends ViewLifecycle with access to the hosted view of type T.
 */
package unnamed;

import android.view.View;
import org.jetbrains.annotations.NotNull;

public abstract interface ViewHost<T extends View> extends ViewLifecycle{

		public abstract @NotNull T getView();

}
