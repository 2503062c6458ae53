// Stand-in for Minecraft's EntityRenderState (the host is not served here).
package net.minecraft;

public class class_10017 {
    public float field_61822;
}
