/*
 * Turns a history of MovementRecord frames into fixed-size network inputs and training targets,
 * and turns network outputs back into predicted positions. The configured window offsets pick
 * which records form one sample, and each record adds 14 scaled values. The predict horizons pick
 * future records; each one's displacement from the window's last record becomes three outputs.
 * Values are rotated by a record's yaw and divided by the Normalization scales, and
 * decodePrediction undoes both steps, so training and prediction must share the same offsets,
 * horizons and scales.
 */
package pvp.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public final class FeatureEncoder {

	/**
	 * Must equal the number of values writeFrame writes per record; inputSize and the array built
	 * in buildInput depend on it.
	 */
	public static final int INPUTS_PER_FRAME = 14;

	private final int[] windowOffsets;
	private final int[] predictHorizons;
	private final Normalization norm;

	public FeatureEncoder(SenseConfig config, Normalization norm) {
		this.windowOffsets = config.windowOffsets;
		this.predictHorizons = config.predictHorizons;
		this.norm = norm;
	}

	/**
	 * Assumes windowOffsets is non-empty and ascending, so the last offset is the distance from
	 * the first frame to the last; an empty array throws.
	 */
	public int windowSpan() {
		return windowOffsets[windowOffsets.length - 1];
	}

	public int maxHorizon() {
		// Starting at 0 makes an empty horizon array yield 0.
		int max = 0;
		for (int h : predictHorizons) {
			max = Math.max(max, h);
		}
		return max;
	}

	public int inputSize() {
		return windowOffsets.length * INPUTS_PER_FRAME;
	}

	public int outputSize() {
		return predictHorizons.length * 3;
	}

	public int[] horizons() {
		return predictHorizons;
	}

	public int minRecordsForTraining() {
		// A training sample needs the window (offsets up to the span) plus the farthest future
		// record: span 10 with horizons {5, 20} needs 31 records.
		return windowSpan() + maxHorizon() + 1;
	}

	public int minRecordsForPrediction() {
		return windowSpan() + 1;
	}

	/**
	 * start is the index of the window's first record; when targets are also taken, start +
	 * windowSpan() + maxHorizon() must stay inside records.
	 */
	public MovementRecord[] framesAt(MovementRecord[] records, int start) {
		MovementRecord[] frames = new MovementRecord[windowOffsets.length];
		for (int f = 0; f < windowOffsets.length; f++) {
			frames[f] = records[start + windowOffsets[f]];
		}
		return frames;
	}

	/**
	 * Aligns the window so its largest offset lands on the newest record: offsets {0, 5, 10} over
	 * 20 records pick indices 9, 14 and 19. Fewer than minRecordsForPrediction records would index
	 * below zero.
	 */
	public MovementRecord[] framesForPrediction(MovementRecord[] recent) {
		int lastIndex = recent.length - 1;
		MovementRecord[] frames = new MovementRecord[windowOffsets.length];
		for (int f = 0; f < windowOffsets.length; f++) {
			frames[f] = recent[lastIndex - (windowSpan() - windowOffsets[f])];
		}
		return frames;
	}

	public double[] buildInput(MovementRecord[] frames) {
		double[] input = new double[inputSize()];
		int idx = 0;
		for (MovementRecord r : frames) {
			idx = writeFrame(r, input, idx);
		}
		return input;
	}

	/**
	 * Returns the next free index so buildInput can chain frames; the order of writes here fixes
	 * the input layout that a saved net was trained on.
	 */
	private int writeFrame(MovementRecord r, double[] input, int idx) {
		double velX = clamp(r.velX / norm.velocityScale, 1.0);
		double velY = clamp(r.velY / norm.velocityScale, 1.0);
		double velZ = clamp(r.velZ / norm.velocityScale, 1.0);

		input[idx++] = r.shield;
		input[idx++] = r.eating;
		input[idx++] = r.windCharge;
		input[idx++] = r.pearl;
		input[idx++] = r.gliding * 10;
		input[idx++] = r.clicking;
		input[idx++] = r.attacking;
		// A ground distance below 0.016 counts as standing on the ground.
		input[idx++] = (r.groundDist < 0.016) ? 1 : 0;
		input[idx++] = r.groundDist;
		input[idx++] = r.pitch;
		input[idx++] = velY;
		input[idx++] = r.jump;

		// velocity rotated into the player's own frame: strafe / forward
		double rad = Math.toRadians(r.yaw);
		// Both velocities are already clamped to ±1, so the rotated values stay within √2 and the
		// 1.5 limit never cuts them.
		double strafe = velX * Math.cos(rad) + velZ * Math.sin(rad);
		double forward = -velX * Math.sin(rad) + velZ * Math.cos(rad);
		input[idx++] = clamp(strafe, 1.5);
		input[idx++] = clamp(forward, 1.5);
		return idx;
	}

	/**
	 * endIndex is the window's last record, and horizon h reads records[endIndex + h], so the
	 * array must reach endIndex + maxHorizon(). Outputs are stored as one triple per horizon, in
	 * horizon order.
	 */
	public double[] rawLocalDisplacements(MovementRecord[] records, int endIndex) {
		MovementRecord end = records[endIndex];
		double rad = Math.toRadians(end.yaw);
		double[] out = new double[outputSize()];
		for (int h = 0; h < predictHorizons.length; h++) {
			MovementRecord future = records[endIndex + predictHorizons[h]];
			double deltaX = future.x - end.x;
			double deltaY = future.y - end.y;
			double deltaZ = future.z - end.z;
			// world-space offset rotated into the player's own frame
			out[h * 3] = -deltaX * Math.sin(rad) + deltaZ * Math.cos(rad); // local X (strafe)
			out[h * 3 + 1] = deltaY; // local Y (vertical)
			out[h * 3 + 2] = deltaX * Math.cos(rad) + deltaZ * Math.sin(rad); // local Z (forward)
		}
		return out;
	}

	public double[] normalizeOutput(double[] rawLocal) {
		double[] out = new double[rawLocal.length];
		for (int i = 0; i < rawLocal.length; i++) {
			// Offsets larger than movementScale are capped: with scale 20 a 30-block offset
			// becomes 1.5 and is clamped to 1.0, which decodes back to only 20 blocks.
			out[i] = clamp(rawLocal[i] / norm.movementScale, 1.0);
		}
		return out;
	}

	/**
	 * baseYaw and basePos should come from the same record that rawLocalDisplacements measured
	 * from, and output must hold outputSize() values.
	 */
	public class_243[] decodePrediction(double[] output, double baseYaw, class_243 basePos) {
		double rad = Math.toRadians(baseYaw);
		class_243[] result = new class_243[predictHorizons.length];
		for (int h = 0; h < predictHorizons.length; h++) {
			double localX = output[h * 3] * norm.movementScale;
			double localY = output[h * 3 + 1] * norm.movementScale;
			double localZ = output[h * 3 + 2] * norm.movementScale;
			//convert from the player's frame back to world space
			double worldOffsetX = -localX * Math.sin(rad) + localZ * Math.cos(rad);
			double worldOffsetZ = localX * Math.cos(rad) + localZ * Math.sin(rad);
			result[h] = basePos.method_1031(worldOffsetX, localY, worldOffsetZ);
		}
		return result;
	}

	private static double clamp(double value, double limit) {
		return Math.max(-limit, Math.min(limit, value));
	}
}
