/*
 * Static helper that creates a new RenderNode with the given name on each call.
 */
package graphics.render;

import android.graphics.RenderNode;

public abstract class RenderNodeFactory {
    public static RenderNode createRenderNode(String name) {
        return new RenderNode(name);
    }
}
