// Stand-in for Minecraft's ClientWorld (the host is not served here).
package net.minecraft;

public class class_638 extends class_1937 {
}
