// Stand-in for Minecraft's Entity (the host is not served here): plain position, velocity and
// rotation state in its world.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1937 world;
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private class_243 velocity = new class_243(0, 0, 0);
    private float yaw, pitch, headYaw, bodyYaw;
    private class_4050 pose = class_4050.field_18076;
    public float field_5982;
    public float field_6004;
    public int field_6012;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    /**
     * Only stores the coordinates, whereas Minecraft's setPosition also moves the bounding box.
     */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setVelocity(class_243 velocity) {
        this.velocity = velocity;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_238 method_5829() {
        // Always a 0.6 by 1.8 box standing on the position, whereas Minecraft sizes the box by
        // entity type and pose.
        return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public class_1937 method_73183() {
        return world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    public class_4050 method_18376() {
        return pose;
    }

    public void method_18380(class_4050 pose) {
        this.pose = pose;
    }
}
