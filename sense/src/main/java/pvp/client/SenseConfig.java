/*
 * Holds every tunable parameter as a public field with a default and persists them as
 * pretty-printed JSON through Gson. load returns the parsed file only when isValid accepts it. A
 * missing, unreadable or implausible file is replaced by a fresh default instance, which is
 * written back over it.
 */
package pvp.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Alle Parameter an einer Stelle. Wird als JSON geladen und
 * gespeichert; fehlt die Datei oder ist sie ungültig, werden die
 * Standardwerte geschrieben.
 */
@Environment(EnvType.CLIENT)
public class SenseConfig {

    // --- Eingangsfenster: Versatz je Abtastung -----------------------
    public int[] windowOffsets = {0, 5, 10, 13, 16, 19, 22, 25};

    // --- Vorhersage-Horizonte ----------------------------------------
    public int[] predictHorizons = {5, 10, 15, 20};

    // --- Datensammlung -----------------------------------------------
    public int sampleStride = 2;
    /**
     * Must exceed 100, or isValid rejects the whole config.
     */
    public int dataWindowCapacity = 3250;

    // --- Normierung der Eingänge -------------------------------------
    public double velocityNormalizer = 2.0;
    public double movementNormalizer = 20.0;

    // --- Netz-Training -----------------------------------------------
    public String networkType = "RPROP";
    public int[] rpropHiddenLayers = {64, 32};
    public int rpropMaxEpochs = 2000;
    public double rpropTargetError = 0.0005;
    public int rpropMaxStagnantEpochs = 200;

    public int neatPopulationSize = 250;
    public double neatSurvivalRate = 0.3;
    public int neatActivationCycles = 6;
    public int neatMaxEpochs = 50000;
    public double neatTargetError = 0.0005;
    public int neatMaxStagnantEpochs = 2000;

    public double validationSplit = 0.2;

    // --- Display & Schalter ------------------------------------------
    public String ghostMode = "PLAYER";
    public boolean gathering = false;
    public boolean showHud = false;
    public boolean otherSource = false;
    public boolean showGhost = true;
    public boolean showPath = true;
    public boolean showLiveError = true;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static SenseConfig load(Path file) {
        try {
            if (Files.exists(file)) {
                // fromJson returns null for an empty file, which is handled like an invalid
                // config.
                SenseConfig config = GSON.fromJson(Files.readString(file), SenseConfig.class);
                if (config != null && config.isValid()) {
                    return config;
                }
                System.out.println("[Sense] config.json invalid, using default values");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SenseConfig config = new SenseConfig();
        // Writing the defaults overwrites an invalid file, so any hand edits in it are lost.
        config.save(file);
        return config;
    }

    public void save(Path file) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Plausibilitätsprüfung — ungültige Konfig wird durch Defaults ersetzt. */
    public boolean isValid() {
        // The first offset must be 0 and each later one strictly larger: {0, 5, 10} passes, while
        // {0, 5, 5} or {1, 5} fails.
        if (windowOffsets == null || windowOffsets.length == 0 || windowOffsets[0] != 0) {
            return false;
        }
        if (predictHorizons == null || predictHorizons.length == 0) {
            return false;
        }
        // Starts at 1 because windowOffsets[0] was already checked above.
        for (int i = 1; i < windowOffsets.length; i++) {
            if (windowOffsets[i] <= windowOffsets[i - 1]) {
                return false;
            }
        }
        // Horizons need only be positive; unlike offsets, they may repeat or come in any order.
        for (int h : predictHorizons) {
            if (h <= 0) {
                return false;
            }
        }
        // Strings are compared exactly, so a lowercase "rprop" or "point" fails validation.
        // validationSplit may be 0 but must stay below 0.9.
        return velocityNormalizer > 0 && movementNormalizer > 0
                && sampleStride > 0 && dataWindowCapacity > 100
                && validationSplit >= 0 && validationSplit < 0.9
                && ("RPROP".equals(networkType) || "NEAT".equals(networkType))
                && ("PLAYER".equals(ghostMode) || "POINT".equals(ghostMode));
    }
}
