/*
 * Builds a LocalColorEffect over the given renderer, throws NullPointerException for a null
 * context, and starts at color mode index 0.
 */
package unnamed;

import android.content.Context;

public
class ContextBinding extends LocalColorEffect {
    public ContextBinding(@NonNull2 Context context,
                          @NonNull2 BrushMaskRenderer brushMaskRenderer) {
        super(brushMaskRenderer);
        context.getClass();
        
        this.setColorModeIndex(0);
    }
}
