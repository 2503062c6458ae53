// Stand-in for Fabric API's KeyBindingHelper (the host is not served here): it keeps the mod's key
// bindings so that a key press reaches them.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> KEYS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 key) {
        // Registering twice adds it again; Fabric throws instead.
        KEYS.add(key);
        return key;
    }

    /** One press of every binding on this key code. */
    public static void press(int code) {
        for (class_304 key : KEYS) {
            if (key.code() == code) {
                key.press();
            }
        }
    }

    public static void clear() {
        KEYS.clear();
    }
}
