// Stand-in for Minecraft's world render state (the host is not served here).
package net.minecraft;

public class class_12075 {
    public final class_12076 field_63082;

    public class_12075(class_12076 cameraState) {
        this.field_63082 = cameraState;
    }
}
