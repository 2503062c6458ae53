// Stand-in for Minecraft's render command queue (the host is not served here).
package net.minecraft;

public class class_11659 {
}
