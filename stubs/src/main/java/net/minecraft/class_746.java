// Stand-in for Minecraft's ClientPlayerEntity (the host is not served here).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    public class_1309 method_72393() {
        return this;
    }
}
