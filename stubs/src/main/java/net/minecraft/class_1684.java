// Stand-in for Minecraft's EnderPearlEntity (the host is not served here).
package net.minecraft;

public class class_1684 extends class_1676 {
    public class_1684(class_1937 world, class_1297 owner) {
        super(world, owner);
    }
}
