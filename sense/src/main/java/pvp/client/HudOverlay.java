/*
 * Draws a half-scale text panel showing data gathering, the loaded net and training state. When
 * showLiveError is set, it adds the tracker's average live error and a bar graph of its recent
 * errors.
 */
package pvp.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class HudOverlay {
	private static final int COLOR_TEXT = -1;
	private static final int COLOR_BAR = 0xFF55FF55;
	private static final int COLOR_BAR_BG = 0x66000000;
	private static final double GRAPH_MAX_ERROR = 5.0;
	private static final int GRAPH_HEIGHT = 24;
	private static final int BAR_WIDTH = 2;

	private HudOverlay() {
	}

	public static void draw(class_332 context, class_310 mc, SenseConfig config, int dataWindowSize,
			boolean isTraining, String trainingProgress, double validationError,
			String networkType, Normalization netNorm, int recordFileCount, PredictionTracker tracker) {
		// The 0.5 scale is pushed before drawing and popped at the end, so all coordinates below
		// are in half-size units and the scale does not leak into later rendering.
		context.method_51448().pushMatrix();
		context.method_51448().scale(0.5f);
		int y = 5;
		y = line(context, mc, "Data: " + dataWindowSize
				+ " | Gathering: " + config.gathering
				+ " | Source: " + (config.otherSource ? "other player" : "me"), y);
		y = line(context, mc, "Loaded: " + networkType
				+ (netNorm != null ? " [" + netNorm.describe() + "]" : ""), y);
		y = line(context, mc, "Training: " + isTraining + " (" + config.networkType + ") | Records: "
				+ recordFileCount + " | Display: " + config.ghostMode, y);
		y = line(context, mc, "Progress: " + trainingProgress, y);
		// NaN means no validation error exists yet, so the line is left out.
		if (!Double.isNaN(validationError)) {
			y = line(context, mc, "Validation error (MSE): " + String.format("%.6f", validationError), y);
		}
		if (config.showLiveError) {
			double avg = tracker.averageError();
			String text = Double.isNaN(avg)
					? "Live error: (no measurement yet)"
					: "Live error (blocks, average): " + String.format("%.2f", avg);
			y = line(context, mc, text, y);
			drawErrorGraph(context, tracker.recentErrors(), 5, y);
		}
		context.method_51448().popMatrix();
	}

	private static int line(class_332 context, class_310 mc, String text, int y) {
		context.method_51433(mc.field_1772, text, 5, y, COLOR_TEXT, false);
		// Each line moves the next y down by 12 units of the scaled panel.
		return y + 12;
	}

	private static void drawErrorGraph(class_332 context, List<Double> errors, int x, int y) {
		int width = 120;
		context.method_25294(x, y, x + width, y + GRAPH_HEIGHT, COLOR_BAR_BG);
		for (int i = 0; i < errors.size(); i++) {
			// Errors are capped at GRAPH_MAX_ERROR, so 5 or more fills the full 24-unit height,
			// 2.5 gives 12 units, and any bar is at least 1 unit tall.
			double error = Math.min(errors.get(i), GRAPH_MAX_ERROR);
			int barHeight = (int) Math.round(error / GRAPH_MAX_ERROR * GRAPH_HEIGHT);
			if (barHeight < 1) {
				barHeight = 1;
			}
			int barX = x + i * BAR_WIDTH;
			// Each bar is one unit narrower than its 2-unit slot, which leaves a one-unit gap; the
			// 120-unit background holds 60 bars.
			context.method_25294(barX, y + GRAPH_HEIGHT - barHeight, barX + BAR_WIDTH - 1, y + GRAPH_HEIGHT, COLOR_BAR);
		}
	}
}
