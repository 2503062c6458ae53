// Stand-in for Minecraft's World (the host is not served here): flat ground, every block below
// y 64 solid and the rest air; it holds its entities and records the particles added to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_1937 {
    public static final int GROUND_Y = 64;

    private final List<class_1297> entities = new ArrayList<>();
    public final List<class_243> particles = new ArrayList<>();

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    public class_2680 method_8320(class_2338 pos) {
        return pos.method_10264() < GROUND_Y ? class_2680.SOLID : class_2680.AIR;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (type.isInstance(entity) && entity.method_5829().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double velX, double velY, double velZ) {
        // Keeps only the position; Minecraft spawns the particle with its type and velocity.
        particles.add(new class_243(x, y, z));
    }
}
