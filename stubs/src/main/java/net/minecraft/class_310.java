// Stand-in for Minecraft's MinecraftClient (the host is not served here): the one client, its
// player, world, options and renderers as plain state.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_9779 renderTickCounter = new class_9779();
    private final class_1041 window = new class_1041(427, 240);
    public boolean paused = false;
    /**
     * This starts true whether or not a server exists, unlike Minecraft.
     */
    public boolean integratedServerRunning = true;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public boolean method_1493() {
        return paused;
    }

    public boolean method_1542() {
        return integratedServerRunning;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_9779 method_61966() {
        return renderTickCounter;
    }

    public class_1041 method_22683() {
        return window;
    }
}
