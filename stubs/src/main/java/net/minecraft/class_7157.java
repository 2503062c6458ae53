// Stand-in for Minecraft's CommandRegistryAccess (the host is not served here).
package net.minecraft;

public class class_7157 {
}
