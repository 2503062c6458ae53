// Stand-in for Minecraft's PlayerEntity (the host is not served here): a chat message to the
// player prints at once as "[chat] <text>".
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(profile.name());
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // Ignores overlay, which Minecraft shows above the hotbar.
        System.out.println("[chat] " + message.getString());
    }
}
