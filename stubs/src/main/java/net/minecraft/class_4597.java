// Stand-in for Minecraft's VertexConsumerProvider (the host is not served here).
package net.minecraft;

public class class_4597 {
}
