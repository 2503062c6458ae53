// Stand-in for Minecraft's wind charge entity (the host is not served here).
package net.minecraft;

public class class_8956 extends class_1676 {
    public class_8956(class_1937 world, class_1297 owner) {
        super(world, owner);
    }
}
