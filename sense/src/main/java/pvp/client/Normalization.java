/*
 * Holds the two divisors that FeatureEncoder uses to scale velocity inputs and movement outputs.
 * It is built from config, stored as pretty-printed JSON beside a net, and compared on load to
 * detect a mismatch.
 */
package pvp.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Normalization {
	public double velocityScale = 2.0;
	public double movementScale = 20.0;

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public static Normalization fromConfig(SenseConfig config) {
		Normalization norm = new Normalization();
		norm.velocityScale = config.velocityNormalizer;
		norm.movementScale = config.movementNormalizer;
		return norm;
	}

	public boolean matches(Normalization other) {
		// Double.compare needs exactly equal values, so 20.0 and 20.0001 do not match.
		return other != null
				&& Double.compare(velocityScale, other.velocityScale) == 0
				&& Double.compare(movementScale, other.movementScale) == 0;
	}

	public static Normalization load(Path file) {
		try {
			if (!Files.exists(file)) {
				return null;
			}
			Normalization norm = GSON.fromJson(Files.readString(file), Normalization.class);
			// !(x > 0) also rejects NaN, because any comparison with NaN is false; zero or
			// negative scales are refused because FeatureEncoder divides by them.
			if (norm == null || !(norm.velocityScale > 0) || !(norm.movementScale > 0)) {
				return null;
			}
			return norm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void save(Path file) {
		try {
			// Errors are printed, not thrown, so the caller is not told when a write fails.
			Files.writeString(file, GSON.toJson(this));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String describe() {
		return "vel=" + String.format("%.2f", velocityScale)
				+ " move=" + String.format("%.2f", movementScale);
	}
}
