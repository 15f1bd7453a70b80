/*
 * Static helper that returns a new HardwareRenderer on each call.
 */
package graphics.render;

import android.graphics.HardwareRenderer;

public abstract class HardwareRendererFactory {
    public static HardwareRenderer createHardwareRenderer() {
        return new HardwareRenderer();
    }
}
