// Stand-in for Minecraft's ActionResult (the host is not served here).
package net.minecraft;

public final class class_1269 {
    public static final class_1269 field_5811 = new class_1269();

    private class_1269() {
    }
}
