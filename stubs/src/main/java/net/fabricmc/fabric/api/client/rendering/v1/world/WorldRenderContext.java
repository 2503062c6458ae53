// Stand-in for Fabric API's WorldRenderContext (the host is not served here).
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_757;

public class WorldRenderContext {
    private final class_757 gameRenderer;
    private final class_12075 worldState;
    /**
     * These are new objects for each context, whereas in Fabric they come from the game's
     * renderer.
     */
    private final class_4587 matrices = new class_4587();
    private final class_4597 consumers = new class_4597();
    private final class_11659 commandQueue = new class_11659();

    public WorldRenderContext(class_757 gameRenderer, class_12075 worldState) {
        this.gameRenderer = gameRenderer;
        this.worldState = worldState;
    }

    public class_757 gameRenderer() {
        return gameRenderer;
    }

    public class_12075 worldState() {
        return worldState;
    }

    public class_4587 matrices() {
        return matrices;
    }

    public class_4597 consumers() {
        return consumers;
    }

    public class_11659 commandQueue() {
        return commandQueue;
    }
}
