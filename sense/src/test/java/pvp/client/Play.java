package pvp.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.encog.engine.network.activation.ActivationTANH;
import org.encog.neural.networks.BasicNetwork;
import org.encog.neural.networks.layers.BasicLayer;

import standin.Runner;

/** A game session of the stand-in host with the mod started, in its own config folder. */
final class Play {
    final Runner runner;
    final Path dir;

    /**
     * With null, nothing is created beforehand and the mod starts without a folder or config file.
     */
    Play(Path configDir, String configJson) throws Exception {
        dir = configDir.resolve("pvpSense");
        if (configJson != null) {
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("config.json"), configJson);
        }
        runner = new Runner(configDir);
        runner.start();
    }

    /** Plays the lines and returns what they printed. */
    String run(String... lines) throws Exception {
        // System.out is swapped only while the lines play; finally restores it even if a line
        // throws, so later output stays out of this buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) {
                runner.line(line);
            }
        } finally {
            System.setOut(console);
        }
        return printed.toString();
    }

    /** Walks a curve, one tick a line. */
    String walk(int ticks) throws Exception {
        String[] lines = new String[ticks];
        for (int i = 0; i < ticks; i++) {
            // 0.25 blocks a tick, turning 0.15 radians a tick, so every tick changes position and
            // yaw and is recorded; yaw follows the motion, e.g. i = 0 gives (0.25, 0) and yaw -90.
            double velX = 0.25 * Math.cos(i * 0.15);
            double velZ = 0.25 * Math.sin(i * 0.15);
            double yaw = Math.toDegrees(Math.atan2(-velX, velZ));
            // Locale.ROOT keeps the decimal point a "." whatever the default locale is.
            lines[i] = String.format(Locale.ROOT, "move %.4f 0 %.4f %.2f 1", velX, velZ, yaw);
        }
        return run(lines);
    }

    /** Ticks until the HUD (toggled on) shows the text, e.g. the end of a training. */
    String awaitHud(String text) throws Exception {
        // Up to 1200 ticks 50 ms apart, about a minute of polling.
        for (int i = 0; i < 1200; i++) {
            String hud = run("move 0 0 0 0 1", "hud");
            if (hud.contains(text)) {
                return hud;
            }
            Thread.sleep(50);
        }
        return fail("HUD never showed " + text);
    }

    /**
     * Saves an RPROP net of the default structure whose output is constant: each horizon's point
     * lies forward of the player by the given share of movementScale, and its normalization.
     */
    static void saveForwardNet(Path dir, double... forwardShare) {
        SenseConfig config = new SenseConfig();
        FeatureEncoder encoder = new FeatureEncoder(config, Normalization.fromConfig(config));
        BasicNetwork network = new BasicNetwork();
        network.addLayer(new BasicLayer(null, true, encoder.inputSize()));
        network.addLayer(new BasicLayer(new ActivationTANH(), false, encoder.outputSize()));
        network.getStructure().finalizeStructure();
        // With all weights 0 each output is tanh of its bias weight alone; index inputSize is the
        // bias of the input layer.
        Arrays.fill(network.getFlat().getWeights(), 0);
        for (int h = 0; h < forwardShare.length; h++) {
            // 0.5 × ln((1 + s) / (1 − s)) is atanh(s), so output h × 3 + 2 is exactly s, e.g. s =
            // 0.5 gives weight 0.5493; each share must lie strictly between -1 and 1.
            network.setWeight(0, encoder.inputSize(), h * 3 + 2, 0.5 * Math.log((1 + forwardShare[h]) / (1 - forwardShare[h])));
        }
        ModelStore.saveRprop(dir, network);
        // The default scales, vel 2 and move 20, are what the HUD later shows as loaded.
        Normalization.fromConfig(config).save(ModelStore.normalizationFile(dir, "RPROP"));
    }
}
