// Stand-in for Minecraft's OtherClientPlayerEntity (the host is not served here).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_1657 {
    public class_745(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    public class_1309 method_72382() {
        return this;
    }
}
