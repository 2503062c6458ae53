// Stand-in for Minecraft's MatrixStack (the host is not served here): it counts its depth.
package net.minecraft;

public class class_4587 {
    private int depth;

    public void method_22903() {
        depth++;
    }

    public void method_22909() {
        depth--;
    }
}
