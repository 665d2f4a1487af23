/*
 * Creates views from a context and binds items of type T, each with an int.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public interface ViewFactory<T> {
    void bindView(Context context, int i, T t);

    View createView(Context context);
}
