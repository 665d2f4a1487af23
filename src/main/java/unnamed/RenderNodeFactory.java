/*
 * Builds a named android.graphics.RenderNode, a class that exists from API level 29.
 */
package unnamed;

import android.graphics.RenderNode;

public final class RenderNodeFactory {
    public static RenderNode createRenderNode(String name) {
        return new RenderNode(name);
    }
}
