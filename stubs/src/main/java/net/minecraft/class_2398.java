// Stand-in for Minecraft's ParticleTypes (the host is not served here): only the type the mod adds.
package net.minecraft;

public final class class_2398 {
    public static final class_2394 field_11240 = new class_2394() {
    };

    private class_2398() {
    }
}
