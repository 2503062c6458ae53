// Stand-in for Minecraft's BlockState (the host is not served here): a block is solid or air.
package net.minecraft;

public class class_2680 {
    static final class_2680 SOLID = new class_2680(true);
    static final class_2680 AIR = new class_2680(false);

    private final boolean solid;

    private class_2680(boolean solid) {
        this.solid = solid;
    }

    public boolean method_26168(class_1937 world, class_2338 pos, class_1297 entity) {
        return solid;
    }

    public boolean method_26215() {
        return !solid;
    }
}
