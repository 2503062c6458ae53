// Stand-in for Minecraft's EntityType (the host is not served here): only the type the mod
// registers a renderer for.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1309> field_62515 = new class_1299<>();

    private class_1299() {
    }
}
