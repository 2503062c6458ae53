// Stand-in for Minecraft's ParticleEffect (the host is not served here).
package net.minecraft;

public interface class_2394 {
}
