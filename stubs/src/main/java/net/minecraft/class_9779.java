// Stand-in for Minecraft's RenderTickCounter (the host is not served here): frames fall on whole
// ticks.
package net.minecraft;

public class class_9779 {
    public float method_60637(boolean ignoreFreeze) {
        // This is fixed at 1, while Minecraft gives the frame's fraction between ticks.
        return 1.0f;
    }
}
