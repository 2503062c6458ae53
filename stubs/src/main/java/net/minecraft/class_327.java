// Stand-in for Minecraft's TextRenderer (the host is not served here).
package net.minecraft;

public class class_327 {
}
