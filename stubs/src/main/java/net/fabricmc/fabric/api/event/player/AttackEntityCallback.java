// Stand-in for Fabric API's AttackEntityCallback (the host is not served here): the first result
// other than PASS wins.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3966;

@FunctionalInterface
public interface AttackEntityCallback {
    Event<AttackEntityCallback> EVENT = new Event<>(listeners -> (player, world, hand, entity, hitResult) -> {
        for (AttackEntityCallback listener : listeners) {
            class_1269 result = listener.interact(player, world, hand, entity, hitResult);
            if (result != class_1269.field_5811) {
                return result;
            }
        }
        return class_1269.field_5811;
    });

    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 hitResult);
}
