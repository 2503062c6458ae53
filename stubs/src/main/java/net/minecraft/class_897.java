// Stand-in for Minecraft's EntityRenderer (the host is not served here): it only makes the render
// state of an entity.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected class_897(class_5617.class_5618 context) {
    }

    protected abstract S createRenderState();

    /**
     * Both arguments are ignored here, while Minecraft fills the state from the entity.
     */
    public S method_62425(T entity, float tickProgress) {
        return createRenderState();
    }
}
