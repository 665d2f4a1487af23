/*
 * Abstract holder that keeps one fixed value and leaves content placement, release, context and
 * fragment manager to subclasses. Resources come from whatever context the subclass returns.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentManager;

@StabilityInferred(parameters = 1)
public abstract class HostContainer<T> {
    public static final int STABILITY_BITS = 0;
    public final T value;

    public HostContainer( T container) {
        this.value = container;
    }

    public final T getValue() {
        return this.value;
    }

    public abstract void setContent(int index, @NonNull2 FragmentSupport value);

    public abstract void release();

    @NonNull2
    public final Resources getResources() {
        // Looked up through getContext on each call, so it follows the context the subclass
        // returns at that moment.
        Resources resources = this.getContext().getResources();
        return resources;
    }

    @NonNull2
    public abstract Context getContext();

    @NonNull2
    public abstract FragmentManager getFragmentManager();
}
