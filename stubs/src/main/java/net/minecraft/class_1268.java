// Stand-in for Minecraft's Hand (the host is not served here).
package net.minecraft;

public enum class_1268 {
    field_5808
}
