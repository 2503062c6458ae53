/*
 * Holds one feature frame built by DataGetter and kept in DataWindow. The 19-value constructor and
 * fromPlayerState both chain to the 20-value constructor with attacking set to 0. Two methods test
 * exact equality of chosen fields against another frame, and setX and setZ rewrite the horizontal
 * position after construction.
 */
package pvp.client;

import java.io.Serializable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One frame of features. Most values are rounded and in [-1, 1], and flags are 0 or 1. x and z are
 * the only mutable fields, changed through setX and setZ. clicking holds DataGetter's usingAbility
 * value.
 */
@Environment(EnvType.CLIENT)
public class MovementRecord implements Serializable {
    public final double yaw;
    public final double pitch;
    public double x;
    public final double y;
    public double z;
    public final double jump;
    public final int shield;
    public final int eating;
    public final int windCharge;
    public final int pearl;
    public final int gliding;
    public final double velX;
    public final double velY;
    public final double velZ;
    public final double enemyDiffX;
    public final double enemyDiffY;
    public final double enemyDiffZ;
    public final double clicking;
    public final double groundDist;
    /**
     * 0 in every record built through the 19-value constructor or fromPlayerState.
     */
    public final double attacking;

    /**
     * The older 19-value form; attacking is left 0.
     */
    public MovementRecord(double yaw, double pitch, double x, double y, double z,
                          double jump, int shield, int eating, int windCharge, int pearl, int gliding,
                          double velX, double velY, double velZ,
                          double enemyDiffX, double enemyDiffY, double enemyDiffZ,
                          double clicking, double groundDist

    ) {
        this(yaw, pitch, x, y, z, jump, shield, eating, windCharge, pearl, gliding, velX, velY, velZ,
                enemyDiffX, enemyDiffY, enemyDiffZ, clicking, groundDist, 0);
    }

    public MovementRecord(double yaw, double pitch, double x, double y, double z, double jump, int shield, int eating,
                          int windCharge, int pearl, int gliding, double velX, double velY, double velZ,
                          double enemyDiffX, double enemyDiffY, double enemyDiffZ,
                          double clicking, double groundDist, double attacking) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
        this.jump = jump;
        this.shield = shield;
        this.eating = eating;
        this.windCharge = windCharge;
        this.pearl = pearl;
        this.gliding = gliding;
        this.velX = velX;
        this.velY = velY;
        this.velZ = velZ;
        this.enemyDiffX = enemyDiffX;
        this.enemyDiffY = enemyDiffY;
        this.enemyDiffZ = enemyDiffZ;
        this.clicking = clicking;
        this.groundDist = groundDist;
        this.attacking = attacking;
    }

    /**
     * Compares only x, velY and velZ, each by Double.compare, so NaN matches NaN while 0.0 does
     * not match -0.0; null gives false.
     */
    public boolean equalsPositionAndRotation(MovementRecord other) {
        if (other == null) return false;
        return Double.compare(this.x, other.x) == 0 &&
                Double.compare(this.velY, other.velY) == 0 &&
                Double.compare(this.velZ, other.velZ) == 0;
    }

    /**
     * True only when position and both view angles match exactly, ignoring velocity and flags; a
     * null frame gives false. Because DataGetter rounds x to 3 places, raw positions 10.0001 and
     * 10.0004 compare equal.
     */
    public boolean isStandingStillComparedTo(MovementRecord last) {
        if (last == null)
            return false;
        return Double.compare(x, last.x) == 0 &&
                Double.compare(y, last.y) == 0 &&
                Double.compare(z, last.z) == 0 &&
                Double.compare(yaw, last.yaw) == 0 &&
                Double.compare(pitch, last.pitch) == 0;
    }

    /**
     * Builds the 19-value form, so attacking is 0.
     */
    public static MovementRecord fromPlayerState(
            double yaw, double pitch, double x, double y, double z,
            double jump, int shield, int eating, int windCharge, int pearl, int gliding,
            double velX, double velY, double velZ,
            double enemyDiffX, double enemyDiffY, double enemyDiffZ,
            double clicking, double groundDist
    ) {
        return new MovementRecord(yaw, pitch, x, y, z, jump, shield, eating, windCharge, pearl, gliding, velX,velY,velZ,
                enemyDiffX, enemyDiffY, enemyDiffZ,clicking,groundDist);
    }

    /**
     * Changing x or z also changes the results of both comparison methods.
     */
    public void setX(double x) {
        this.x = x;
    }

    public void setZ(double z) {
        this.z = z;
    }
}
