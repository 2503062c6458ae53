// Stand-in for Minecraft's LivingEntity (the host is not served here): hands, item use and
// movement flags as plain state.
package net.minecraft;

public class class_1309 extends class_1297 {
    public class_1799 mainHand = new class_1799(null);
    public class_1799 offHand = new class_1799(null);
    public class_1799 activeItem = new class_1799(null);
    /**
     * These are plain stored flags, whereas Minecraft derives blocking from the item in use.
     */
    public boolean blocking, usingItem, gliding, jumping, dead;
    public boolean field_6252;
    public float field_6259, field_6220, field_6251, field_6229;

    public class_1309(class_1937 world) {
        super(world);
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public class_1799 method_6030() {
        return activeItem;
    }

    public boolean method_6039() {
        return blocking;
    }

    public boolean method_6115() {
        return usingItem;
    }

    public boolean method_6128() {
        return gliding;
    }

    public boolean method_70673() {
        return jumping;
    }

    public boolean method_29504() {
        return dead;
    }
}
