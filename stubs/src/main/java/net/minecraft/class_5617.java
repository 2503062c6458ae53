// Stand-in for Minecraft's EntityRendererFactory (the host is not served here).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T, ?> create(class_5618 context);

    class class_5618 {
    }
}
