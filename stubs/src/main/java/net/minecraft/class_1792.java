// Stand-in for Minecraft's Item (the host is not served here).
package net.minecraft;

public class class_1792 {
}
