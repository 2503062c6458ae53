// Stand-in for Minecraft's EntityRenderDispatcher (the host is not served here): players get the
// player renderer, and rendering only records where an entity was drawn in the world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_898 {
    public final List<class_243> drawn = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) {
        // Non-players get null here, while Minecraft renders every entity type.
        if (entity instanceof class_1657) {
            return (class_897<? super E, ?>) (class_897<?, ?>) new class_1007(new class_5617.class_5618(), false);
        }
        return null;
    }

    public void method_72976(class_10017 state, class_12076 camera, double x, double y, double z,
                             class_4587 matrices, class_11659 queue) {
        drawn.add(camera.pos.method_1031(x, y, z));
    }
}
