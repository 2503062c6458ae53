/*
 * Checks SenseConfig validation and loading, Normalization loading and
 * ModelStore.compatibilityIssue against temporary folders. Each config case starts from a default
 * SenseConfig and changes one field. Each load case writes a file first, then checks both the
 * returned values and what is left on disk. The model case saves a net with Play.saveForwardNet,
 * then breaks one condition at a time so that each reason string can be checked.
 */
package pvp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the config, the normalization and the saved-model check. */
class ConfigAndModelTest {
    @TempDir
    Path tmp;

    /**
     * Starts from defaults so that any rejection comes from the single field the lambda changes;
     * the first assertion relies on the defaults alone being valid.
     */
    private static boolean validWith(Consumer<SenseConfig> change) {
        SenseConfig config = new SenseConfig();
        change.accept(config);
        return config.isValid();
    }

    @Test
    void isValidRefusesBadOffsetsHorizonsTypesAndSplit() {
        assertTrue(validWith(c -> { }));
        // Offsets that don't start at 0, and a repeated offset, must both be rejected.
        assertFalse(validWith(c -> c.windowOffsets = new int[]{1, 5}));
        assertFalse(validWith(c -> c.windowOffsets = new int[]{0, 5, 5}));
        assertFalse(validWith(c -> c.predictHorizons = new int[]{5, 0}));
        // The lower-case spelling is rejected, while "NEAT" is accepted in
        // loadKeepsDefaultsForKeysTheFileOmits.
        assertFalse(validWith(c -> c.networkType = "rprop"));
        assertFalse(validWith(c -> c.ghostMode = "GHOST"));
        assertFalse(validWith(c -> c.validationSplit = 0.9));
    }

    @Test
    void loadWritesDefaultsOverAnInvalidOrUnreadableFile() throws Exception {
        Path file = tmp.resolve("config.json");
        // One text fails validation (ghostMode GHOST, stride 5) and the other is not JSON; both
        // must end with defaults returned and written back over the file.
        for (String text : new String[]{"{\"ghostMode\": \"GHOST\", \"sampleStride\": 5}", "{not json"}) {
            Files.writeString(file, text);

            // 2 is the default stride, so the 5 from the file was discarded rather than merged
            // with the defaults.
            assertEquals(2, SenseConfig.load(file).sampleStride);
            assertTrue(Files.readString(file).contains("\"ghostMode\": \"PLAYER\""));
        }
    }

    @Test
    void loadKeepsDefaultsForKeysTheFileOmits() throws Exception {
        Path file = tmp.resolve("config.json");
        Files.writeString(file, "{\"networkType\": \"NEAT\"}");

        SenseConfig config = SenseConfig.load(file);
        assertEquals("NEAT", config.networkType);
        assertEquals(3250, config.dataWindowCapacity);
        // A valid file is left exactly as written, with no default keys added to it.
        assertEquals("{\"networkType\": \"NEAT\"}", Files.readString(file));
    }

    @Test
    void normalizationLoadRefusesNonPositiveScales() throws Exception {
        Path file = tmp.resolve("normalization_rprop.json");
        // A zero velocityScale and a negative movementScale each make load return null; a file
        // naming only velocityScale gets the default movementScale of 20.
        Files.writeString(file, "{\"velocityScale\": 0, \"movementScale\": 20}");
        assertNull(Normalization.load(file));
        Files.writeString(file, "{\"velocityScale\": 2, \"movementScale\": -1}");
        assertNull(Normalization.load(file));
        Files.writeString(file, "{\"velocityScale\": 3}");
        assertEquals(20.0, Normalization.load(file).movementScale);
    }

    @Test
    void compatibilityIssueNamesWhyASavedNetDoesNotFit() throws Exception {
        SenseConfig config = new SenseConfig();
        Normalization norm = Normalization.fromConfig(config);
        FeatureEncoder encoder = new FeatureEncoder(config, norm);
        int in = encoder.inputSize();
        int out = encoder.outputSize();
        // With no saved net in the folder there is no issue to report.
        assertNull(ModelStore.compatibilityIssue(tmp, "RPROP", in, out, norm));

        Play.saveForwardNet(tmp);
        assertNull(ModelStore.compatibilityIssue(tmp, "RPROP", in, out, norm));
        assertNotNull(ModelStore.load(tmp, "RPROP"));
        // Offering 14 fewer inputs than the saved net has yields a structure mismatch.
        assertTrue(ModelStore.compatibilityIssue(tmp, "RPROP", in - 14, out, norm).startsWith("structure mismatch"));
        Normalization other = Normalization.fromConfig(config);
        other.movementScale = 30;
        assertTrue(ModelStore.compatibilityIssue(tmp, "RPROP", in, out, other).startsWith("normalization mismatch"));
        // Deleting the normalization file comes last because the earlier checks need it present.
        Files.delete(ModelStore.normalizationFile(tmp, "RPROP"));
        assertTrue(ModelStore.compatibilityIssue(tmp, "RPROP", in, out, norm).contains("normalization file"));
    }
}
