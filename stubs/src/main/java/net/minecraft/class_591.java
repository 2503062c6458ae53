// Stand-in for Minecraft's PlayerEntityModel (the host is not served here).
package net.minecraft;

public class class_591 {
}
