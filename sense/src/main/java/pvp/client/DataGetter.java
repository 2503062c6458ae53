/*
 * Turns live client state into one MovementRecord frame of rounded, mostly normalized features,
 * for either the local player or another nearby player. Each getCurrentPlayerRecord overload picks
 * a source entity and reads its view angles, item use, velocity and position. It also reads the
 * source's offset to an opponent, its recent projectiles and its height above ground, then packs
 * these into a record. The jump, clicking and attacking features decay from the previous frame's
 * value, so each returned record must be passed back in as the next call's previous record.
 */
package pvp.client;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1684;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8956;

@Environment(EnvType.CLIENT)
public final class DataGetter {
    /**
     * Most blocks groundDistance walks down before it gives up and returns 1.0.
     */
    private static final int GROUND_SCAN_LIMIT = 120;
    /**
     * Amount a decaying signal loses per frame: a signal set to 1 reaches 0 after 40 frames with
     * no new event.
     */
    private static final double SIGNAL_DECAY = 0.025;

    private DataGetter() {}

    /**
     * Older 19-value form. x and z are made relative to originX and originZ, velocities are
     * divided by velNorm and clamped, and attacking is left 0. When other is true, the nearest
     * player within 180 blocks is observed and the local player is the opponent; otherwise the
     * roles swap.
     */
    public static MovementRecord getCurrentPlayerRecord(class_310 client, double velNorm, boolean other, double originX, double originZ, MovementRecord oldRec) {
        if (client == null || client.field_1724 == null) return null;

        class_746 player = client.field_1724;
        class_1309 playerEnt = player.method_72393();
        class_1937 world = player.method_73183();

        // With other true, a player must be within 180 blocks, since getNearestPlayer returns null
        // otherwise.
        class_1309 source =  other ? getNearestPlayer(client, 180) : playerEnt;
        assert source != null;

        class_1799 mainHandStack = source.method_6047();
        class_1799 offHandStack = source.method_6079();
        class_1792 mainHandItem = mainHandStack.method_7909();
        class_1792 offHandItem = offHandStack.method_7909();

        // Java's % keeps the sign, so -370 becomes -10 and 725 becomes 5.
        double yaw = round(source.method_36454() % 360f, 4);

        double pitch = round(source.method_36455() / 90f,5); // -1~1

        class_1799 active = source.method_6030();
        class_1792 activeItem = active.method_7909();

        int shield = source.method_6039() ? 1 : 0;

        int eating = (source.method_6115() && !active.method_7960() &&
                (activeItem == class_1802.field_8463 || activeItem == class_1802.field_8176 || activeItem == class_1802.field_8071)) ? 1 : 0;

        int windCharge = mainHandItem == class_1802.field_49098 ? 1 : 0;

        int pearl = mainHandItem == class_1802.field_8634 ? 1 : 0;

        int gliding = source.method_6128() ? 1 : 0;

        // A jump event gives 1, or 0 while gliding; otherwise the previous value drops by 0.025
        // with a floor of 0, e.g. 0.5 becomes 0.475. oldRec must then be non-null.
        double jump = source.method_70673() ? (source.method_6128() ? 0 : 1) : Math.max(oldRec.jump - SIGNAL_DECAY, 0);

        class_243 vel = source.method_18798();
        // With velNorm 2, a speed of 0.5 gives 0.25, and a speed of 3 is clamped to 1.
        double velX = round(Math.max(-1, Math.min(1, vel.field_1352 / velNorm)), 5);
        double velY = round(Math.max(-1, Math.min(1, vel.field_1351 / velNorm)), 5);
        double velZ = round(Math.max(-1, Math.min(1, vel.field_1350 / velNorm)), 5);

        velX = Math.abs(velX) < 0.0001 ? 0 : velX;
        velY = Math.abs(velY) < 0.0001 ? 0 : velY;
        velZ = Math.abs(velZ) < 0.0001 ? 0 : velZ;

        // Only horizontal position is re-based; y stays absolute and is reused for the enemy
        // offset and the ground distance.
        double x = round(source.method_23317() - originX, 3);
        double y = round(source.method_23318(), 3);
        double z = round(source.method_23321() - originZ, 3);

        class_1309 enemy = (source != playerEnt ) ? playerEnt : getNearestPlayer(client, 100);

        // Fallback when there is no opponent; after the 0.01 scale it reads (1, 0, 1).
        class_243 enemyDiff = new class_243(100,0,100);
        if (enemy != null) {
            class_243 enemyPos = enemy.method_73189();
            // Subtracts the source's raw x and z but the rounded y.
            enemyDiff = enemyPos.method_1023(source.method_23317(),y,source.method_23321());
        }
        // A scale of 0.01 maps 100 blocks to 1, so an opponent 30 blocks east gives enX 0.3; the
        // result is not clamped.
        enemyDiff = enemyDiff.method_18805(0.01,0.01,0.01);
        double enX = round(enemyDiff.field_1352,5);
        double enY = round(enemyDiff.field_1351,5);
        double enZ = round(enemyDiff.field_1350,5);


        boolean nearPlayer = true;
        if (enX > 0.999 && enY > 0.999 && enZ > 0.999) {
            nearPlayer = false;
        }

        List<class_1684> pearls = world.method_8390(class_1684.class, source.method_5829().method_1014(1), e -> e.method_24921() == source);
        List<class_8956> winds = world.method_8390(class_8956.class, source.method_5829().method_1014(1), e -> e.method_24921() == source);
        // Any matching projectile sets the signal to 1; otherwise it decays like jump.
        double clicking = round((!pearls.isEmpty() || !winds.isEmpty()) ? 1 : Math.max(oldRec.clicking - SIGNAL_DECAY,0), 4);

        // Scan downwards for the first block with a solid top face
        int nextBlock = 0;
        // Starts at the block of the source's feet and steps down to y -64; i only counts the
        // steps alongside checkPos.
        class_2338 checkPos = source.method_24515();
        for (int i = checkPos.method_10264(); i > -65; i--) {
            class_2680 state = world.method_8320(checkPos);
            if (state.method_26168(world, checkPos, source)) {
                nextBlock = checkPos.method_10264();
                break;
            }
            checkPos = checkPos.method_10074();
        }
        // nextBlock stays 0 if nothing is found. At y 65.0 on a block at 64 this gives (65 - 64) /
        // 100 - 0.01 = 0, and 50 blocks higher it gives 0.5.
        double groundDist = (y - nextBlock) / 100d;
        groundDist = round(Math.max(-1, Math.min(1, groundDist - 0.01)),5);

        return MovementRecord.fromPlayerState(
            yaw, pitch, x, y, z,
            jump, shield, eating, windCharge, pearl, gliding,
            velX, velY, velZ,
            enX, enY, enZ,
            clicking,groundDist
        );
    }

    /**
     * Newer 20-value form for a given source, adding an attacking signal. Positions are absolute
     * and velocities are only rounded. lastRecord must be non-null unless every decaying signal is
     * freshly triggered.
     */
    public static MovementRecord getCurrentPlayerRecord(class_310 client, class_1309 source, MovementRecord lastRecord) {
        if (client == null || client.field_1724 == null || source == null) {
            return null;
        }

        class_1309 realPlayer = client.field_1724.method_72393();
        class_1937 world = client.field_1724.method_73183();

        double yaw = round(source.method_36454() % 360.f, 4);
        double pitch = round(source.method_36455() / 90.f, 5);

        // consumable state
        class_1799 activeItem = source.method_6030();
        class_1792 activeItemObject = activeItem.method_7909();
        int shielding = source.method_6039() ? 1 : 0;
        int eating = source.method_6115() && !activeItem.method_7960()
                && (activeItemObject == class_1802.field_8463 || activeItemObject == class_1802.field_8176 || activeItemObject == class_1802.field_8071) ? 1 : 0;

        // weapon state
        class_1792 mainHand = source.method_6047().method_7909();
        int holdingWindCharge = mainHand == class_1802.field_49098 ? 1 : 0;

        // movement state
        int holdingEnderPearl = mainHand == class_1802.field_8634 ? 1 : 0;
        int gliding = source.method_6128() ? 1 : 0;
        double jumpSignal = source.method_70673() ? (source.method_6128() ? 0 : 1) : Math.max(lastRecord.jump - SIGNAL_DECAY, 0.0);

        // motion
        class_243 velocity = source.method_18798();
        double velX = cleanVelocity(velocity.field_1352);
        double velY = cleanVelocity(velocity.field_1351);
        double velZ = cleanVelocity(velocity.field_1350);

        // own position
        double posX = round(source.method_23317(), 3);
        double posY = round(source.method_23318(), 3);
        double posZ = round(source.method_23321(), 3);

        // enemy position
        class_1309 nearest = source != realPlayer ? realPlayer : getNearestPlayer(client, 100.0);
        class_243 enemyPos = new class_243(1.0, 0.0, 1.0);
        if (nearest != null) {
            // The full position difference scaled by 0.01, unclamped, matching the older form's
            // default of (1, 0, 1).
            enemyPos = nearest.method_73189().method_1020(source.method_73189()).method_1021(0.01);
        }
        double enemyDiffX = round(enemyPos.field_1352, 5);
        double enemyDiffY = round(enemyPos.field_1351, 5);
        double enemyDiffZ = round(enemyPos.field_1350, 5);

        // others
        List<class_1684> enderPearls = world.method_8390(class_1684.class, source.method_5829().method_1014(1.0), projectile -> projectile.method_24921() == source);
        List<class_8956> windCharges = world.method_8390(class_8956.class, source.method_5829().method_1014(1.0), projectile -> projectile.method_24921() == source);
        double usingAbility = !enderPearls.isEmpty() || !windCharges.isEmpty() ? 1.0 : Math.max(lastRecord.clicking - SIGNAL_DECAY, 0.0);
        usingAbility = round(usingAbility, 4);
        // The local player's swing comes from a client options input state; any other entity's
        // comes from its own field_6252.
        boolean swinging = source == realPlayer ? client.field_1690.field_1886.method_1434() : source.field_6252;
        double attacking = swinging ? 1.0 : Math.max(lastRecord.attacking - SIGNAL_DECAY, 0.0);
        attacking = round(attacking, 4);

        // distance to ground
        double groundDistance = groundDistance(world, source, posY);

        return new MovementRecord(yaw, pitch, posX, posY, posZ, jumpSignal, shielding, eating, holdingWindCharge,
                holdingEnderPearl, gliding, velX, velY, velZ, enemyDiffX, enemyDiffY, enemyDiffZ, usingAbility, groundDistance, attacking);
    }

    /**
     * Checks from the feet block downward while y stays above max(-65, feetY - 120), so from feetY
     * 70 the lowest block checked is -49. It returns (sourceY - blockY) / 100 - 0.01 clamped to
     * [-1, 1], or 1.0 if no solid top is found.
     */
    private static double groundDistance(class_1937 world, class_1309 source, double sourceY) {
        class_2338 checkPos = source.method_24515();
        int scanLimit = Math.max(-65, checkPos.method_10264() - GROUND_SCAN_LIMIT);
        while (checkPos.method_10264() > scanLimit) {
            class_2680 state = world.method_8320(checkPos);
            if (state.method_26168(world, checkPos, source)) {
                double dist = (sourceY - checkPos.method_10264()) / 100.0;
                return round(Math.max(-1.0, Math.min(1.0, dist - 0.01)), 5);
            }
            checkPos = checkPos.method_10074();
        }
        return 1.0;
    }

    /**
     * Returns the closest living class_1657, other than the local player, that is strictly nearer
     * than maxDistance, or null. The cube query is narrowed by the Euclidean check, and on a tie
     * the first entity found is kept.
     */
    public static class_1309 getNearestPlayer(class_310 mc, double maxDistance) {
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return null;
        }

        class_243 playerPos = mc.field_1724.method_73189();

        List<class_1309> entities = mc.field_1687.method_8390(
                class_1309.class,
                mc.field_1724.method_5829().method_1014(maxDistance),
                e -> !e.method_29504() && e != mc.field_1724 && e instanceof class_1657
        );

        class_1309 nearest = null;
        double closestDist = maxDistance;

        for (class_1309 entity : entities) {
            double dist = playerPos.method_1022(entity.method_73189());
            if (dist < closestDist) {
                closestDist = dist;
                nearest = entity;
            }
        }

        return nearest;
    }

    /**
     * Rounds to 5 places and zeroes magnitudes under 0.0001, with no scaling or clamping.
     */
    private static double cleanVelocity(double d) {
        double v = round(d, 5);
        return Math.abs(v) < 0.0001 ? 0.0 : v;
    }

    /**
     * Applies HALF_UP to the double's decimal text, so round(2.345, 2) gives 2.35 and
     * round(-2.345, 2) gives -2.35. A NaN or infinite value makes BigDecimal.valueOf throw
     * NumberFormatException.
     */
    public static double round(double value, int decimals){
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

}
