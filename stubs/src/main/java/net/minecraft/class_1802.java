// Stand-in for Minecraft's Items (the host is not served here): only the items the mod checks.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8463 = new class_1792();
    public static final class_1792 field_8176 = new class_1792();
    public static final class_1792 field_8071 = new class_1792();
    public static final class_1792 field_49098 = new class_1792();
    public static final class_1792 field_8634 = new class_1792();

    private class_1802() {
    }
}
