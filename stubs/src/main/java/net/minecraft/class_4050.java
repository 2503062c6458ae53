// Stand-in for Minecraft's EntityPose (the host is not served here).
package net.minecraft;

public enum class_4050 {
    field_18076
}
