// Stand-in for Minecraft's camera render state (the host is not served here).
package net.minecraft;

public class class_12076 {
    public final class_243 pos;

    public class_12076(class_243 pos) {
        this.pos = pos;
    }
}
