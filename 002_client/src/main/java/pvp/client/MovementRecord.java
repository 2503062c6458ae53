package pvp.client;

import java.io.Serializable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Immutable snapshot of one tick. clicking holds DataGetter's usingAbility value. 0/1 flags are
 * ints.
 */
@Environment(EnvType.CLIENT)
public class MovementRecord implements Serializable {
	public final double yaw, pitch, x, y, z, jump, velX, velY, velZ, enemyDiffX, enemyDiffY, enemyDiffZ,
			clicking, groundDist, attacking;
	public final int shield, eating, windCharge, pearl, gliding;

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
	 * Exact comparison of position and view angles only; velocity and flags are ignored. This
	 * works because DataGetter rounds these values. Returns false for a null last.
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
}
