// Stand-in for Minecraft's Window (the host is not served here): a fixed scaled size.
package net.minecraft;

public class class_1041 {
    private final int scaledWidth, scaledHeight;

    public class_1041(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }
}
