// Stand-in for Minecraft's EntityHitResult (the host is not served here).
package net.minecraft;

public class class_3966 {
}
