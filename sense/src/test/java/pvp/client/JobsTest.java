/*
 * Exercises the mod end to end through Runner, with Play feeding it text lines: /pvpSense chat
 * commands, key presses, move lines giving x, y and z velocity, yaw and a tick count, and the hud
 * and world queries that print what was drawn. Each test reads the printed text, the files in the
 * mod folder or the Runner's last HUD fills. Training runs in the background, so awaitHud keeps
 * ticking until the HUD reports that training has ended. The default config needs a 46-record
 * sample, the 26-frame window plus the largest default horizon of 20, and the record counts below
 * follow from it.
 */
package pvp.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.encog.engine.network.activation.ActivationTANH;
import org.encog.neural.networks.BasicNetwork;
import org.encog.neural.networks.layers.BasicLayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import standin.Runner;

/** One test a job of the mod, driven through the stand-in host as the game drives it. */
class JobsTest {
    /**
     * One hidden layer of 4 and 20 epochs keep the training short; showHud is on because awaitHud
     * reads the HUD.
     */
    private static final String TINY_RPROP = "{\"rpropHiddenLayers\": [4], \"rpropMaxEpochs\": 20, \"showHud\": true}";

    @TempDir
    Path tmp;

    /**
     * Record files are looked up in the mod folder that Play wrote its config into.
     */
    private static File[] recordFiles(Play play) {
        return RecordIO.listRecordFiles(play.dir.toFile());
    }

    @Test
    void startRegistersCommandsKeysAndEventsAndReplacesAnInvalidConfig() throws Exception {
        // A horizon of 0 makes the file invalid, so the whole file is replaced with defaults: the
        // stride of 7 is lost as well, and the written file holds the default horizons 5, 10, 15,
        // 20 and stride 2.
        Play play = new Play(tmp, "{\"predictHorizons\": [0], \"sampleStride\": 7}");

        SenseConfig written = new Gson().fromJson(Files.readString(play.dir.resolve("config.json")), SenseConfig.class);
        assertArrayEquals(new int[]{5, 10, 15, 20}, written.predictHorizons);
        assertEquals(2, written.sampleStride);
        // The toggle command turns the HUD on and one still tick lets it be drawn; the HUD must
        // show zero records, gathering on and the local player as the source.
        String hud = play.run("/pvpSense toggleHud", "key Y", "move 0 0 0 0 1", "hud");
        assertTrue(hud.contains("[hud] Data: 0 | Gathering: true | Source: me"), hud);
    }

    @Test
    void dataGeneratorMakesOnePack() throws Exception {
        // The data generator must register exactly one pack, named sense.
        List<FabricDataGenerator.Pack> packs = new Runner(tmp).datagen();

        assertEquals(List.of(new FabricDataGenerator.Pack("sense")), packs);
    }

    @Test
    void gatheringKeepsOneRecordATickButNoneWhilePausedOrAfterTwentyStillTicks() throws Exception {
        Play play = new Play(tmp, "{\"showHud\": true}");
        play.run("/pvpSense toggleGathering");
        play.walk(30);
        // Turning to yaw 0 is one more change, then 19 still ticks are kept.
        play.run("move 0 0 0 0 30");
        // Setting paused on the Runner's client makes the next five walked ticks add no record.
        play.runner.client.paused = true;
        play.walk(5);

        String hud = play.run("hud");
        // 30 walked records, plus the turn to yaw 0, plus its 19 still ticks, give 50.
        assertTrue(hud.contains("Data: 50 |"), hud);
    }

    @Test
    void saveDataWritesTheWindowAsOneNumberedSession() throws Exception {
        Play play = new Play(tmp, "{\"showHud\": true}");
        play.run("/pvpSense toggleGathering");
        // 50 records are more than the 46 that a save needs.
        play.walk(50);
        play.run("/pvpSense saveData", "move 0 0 0 0 1");

        File[] files = recordFiles(play);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("1.Record-"));
        List<String> rows = Files.readAllLines(files[0].toPath());
        // A saved session starts with the session marker and the header, then one row per record:
        // 2 + 50 = 52 rows.
        assertEquals(List.of(RecordIO.SESSION_MARKER, RecordIO.HEADER), rows.subList(0, 2));
        assertEquals(52, rows.size());
        // The first walked tick has velocity (0.25, 0) and so yaw atan2(-0.25, 0) = -90; the row's
        // x and z are 0 because a session is saved relative to its first record, while y stays 64.
        assertTrue(rows.get(2).startsWith("-90.0,0.0,0.0,64.0,0.0,"), rows.get(2));
        // The save emptied the window, so only the record from the move after it is counted.
        assertTrue(play.run("hud").contains("Data: 1 |"));
    }

    @Test
    void saveDataWithTooFewRecordsOrNoFolderSavesNothingAndKeepsThem() throws Exception {
        Play play = new Play(tmp, "{\"showHud\": true}");
        play.run("/pvpSense toggleGathering");
        play.walk(45);

        // 45 records are one short of the 46 needed, and they stay in the window.
        assertTrue(play.run("/pvpSense saveData").contains("Not enough records to save: 45 < 46"));
        assertEquals(0, recordFiles(play).length);
        assertTrue(play.run("hud").contains("Data: 45 |"));
        play.walk(5);
        // The config file is deleted first because Files.delete only removes an empty folder;
        // without the folder the write fails and all 50 records are kept.
        Files.delete(play.dir.resolve("config.json"));
        Files.delete(play.dir);
        assertTrue(play.run("/pvpSense saveData").contains("[Sense] Record file could not be written, records kept"));
        assertTrue(play.run("hud").contains("Data: 50 |"));
    }

    @Test
    void otherSourceRecordsTheNearestOtherPlayerWithin180Blocks() throws Exception {
        Play play = new Play(tmp, "{\"otherSource\": true, \"gathering\": true, \"showHud\": true}");
        // The other player stands still while the local player walks: its idle streak ends at 20.
        play.walk(30);
        assertTrue(play.run("hud").contains("Data: 20 | Gathering: true | Source: other player"));

        // At 190 blocks the other player is beyond the 180-block range, so the next five ticks add
        // no record.
        play.run("other 190 64 0");
        play.walk(5);
        assertTrue(play.run("hud").contains("Data: 20 |"));
        // Moving the other player back to 20 blocks is a change, so one more record is kept.
        play.run("other 20 64 0", "move 0 0 0 0 1");
        assertTrue(play.run("hud").contains("Data: 21 |"));
    }

    @Test
    void recordsCommandsListDeleteAndMergeTheSessionFiles() throws Exception {
        // A null config lets the mod write its own defaults.
        Play play = new Play(tmp, null);
        play.run("/pvpSense toggleGathering");
        for (int i = 0; i < 3; i++) {
            play.walk(50);
            // Each of the three saves takes 50 fresh records, so three numbered files result.
            play.run("/pvpSense saveData");
        }

        assertTrue(play.run("/pvpSense records list").contains("[3] 3.Record-"));
        // Delete and merge act only on the second, confirming line; deleting index 1 leaves two
        // files for the merge.
        String delete = play.run("/pvpSense records delete 1", "/pvpSense records delete 1 confirm");
        assertTrue(delete.contains("[chat] Deleted: 1.Record-"), delete);
        String merge = play.run("/pvpSense records merge", "/pvpSense records merge confirm");
        assertTrue(merge.contains("[chat] Merged: 2 sessions"), merge);
        File[] files = recordFiles(play);
        assertEquals(1, files.length);
        // The merged file keeps the two sessions apart rather than joining their records.
        assertEquals(2, RecordIO.loadSessions(files[0]).size());
    }

    /**
     * Two saves of 60 records each; the second toggle then switches gathering back off, so later
     * ticks are not recorded.
     */
    private Play twoSessions(String configJson) throws Exception {
        Play play = new Play(tmp, configJson);
        play.run("/pvpSense toggleGathering");
        play.walk(60);
        play.run("/pvpSense saveData");
        play.walk(60);
        play.run("/pvpSense saveData", "/pvpSense toggleGathering");
        return play;
    }

    @Test
    void trainNetTrainsRpropOnTheSavedSessionsAndMakesItActive() throws Exception {
        Play play = twoSessions(TINY_RPROP);
        // Four forward shares of 0.5 give a net with a constant output, which key Y then loads.
        Play.saveForwardNet(play.dir, 0.5, 0.5, 0.5, 0.5);
        play.run("key Y");
        // Walking 50 ticks gives the loaded net enough frames to predict, and the HUD must then
        // show a live-error average.
        play.walk(50);
        assertTrue(play.run("hud").contains("Live error (blocks, average)"));
        play.run("/pvpSense toggleGathering", "/pvpSense useSaved trainNet");

        // After training the HUD must show no live measurement yet and the new RPROP net, with the
        // default velocity scale 2 and movement scale 20.
        String hud = play.awaitHud("Training: false");
        assertTrue(hud.contains("Data: 0 |"), hud);
        assertTrue(hud.contains("Live error: (no measurement yet)"), hud);
        assertTrue(hud.contains("Loaded: RPROP [vel=2.00 move=20.00]"), hud);
        assertTrue(Files.exists(play.dir.resolve(ModelStore.RPROP_NET_FILE)));
        assertTrue(Files.exists(play.dir.resolve("normalization_rprop.json")));
        // Stride 2 over 60 records with a 46-record sample: 8 samples a session.
        assertEquals("16", Files.readString(play.dir.resolve(ModelStore.COUNT_FILE)));
    }

    @Test
    void trainNetTrainsNeatWhenConfigured() throws Exception {
        // A population of 12 and 12 epochs keep the NEAT run short.
        Play play = twoSessions("{\"networkType\": \"NEAT\", \"neatPopulationSize\": 12, \"neatMaxEpochs\": 12, \"showHud\": true}");
        play.run("/pvpSense useSaved trainNet");

        assertTrue(play.awaitHud("Training: false").contains("Loaded: NEAT"));
        assertTrue(Files.exists(play.dir.resolve(ModelStore.NEAT_NET_FILE)));
        assertTrue(Files.exists(play.dir.resolve(ModelStore.NEAT_POPULATION_FILE)));
        assertTrue(Files.exists(play.dir.resolve("normalization_neat.json")));
    }

    @Test
    void keyZStopsALongTrainingEarly() throws Exception {
        // A target error of -1 and epoch and stagnation limits of a hundred million keep the run
        // going until key Z stops it.
        Play play = twoSessions("{\"rpropHiddenLayers\": [4], \"rpropMaxEpochs\": 100000000, \"rpropTargetError\": -1,"
                + " \"rpropMaxStagnantEpochs\": 100000000, \"showHud\": true}");
        play.run("/pvpSense useSaved trainNet");
        play.awaitHud("RPROP epoch");
        // A second trainNet while one is running is refused with a message.
        assertTrue(play.run("/pvpSense useSaved trainNet").contains("[Sense] Training läuft bereits."));
        play.run("key Z");

        assertTrue(play.awaitHud("Training: false").contains("Stopped manually"));
    }

    @Test
    void keyYLoadsTheSavedModelOfTheConfiguredType() throws Exception {
        // The net and its normalization are saved into the mod folder before the session starts,
        // so key Y finds them.
        Files.createDirectories(tmp.resolve("pvpSense"));
        Play.saveForwardNet(tmp.resolve("pvpSense"), 0.5, 0.5, 0.5, 0.5);
        Play play = new Play(tmp, "{\"showHud\": true}");

        assertTrue(play.run("key Y", "move 0 0 0 0 1", "hud").contains("Loaded: RPROP [vel=2.00 move=20.00]"));
    }

    @Test
    void keyYSaysWhyNoModelLoads() throws Exception {
        // Offsets 0, 5 and 10 change the encoder's input size, so a net of the default structure
        // no longer fits.
        Play play = new Play(tmp, "{\"windowOffsets\": [0, 5, 10], \"showHud\": true}");
        assertTrue(play.run("key Y", "move 0 0 0 0 1").contains("[Sense] No model file found, will train later"));

        Play.saveForwardNet(play.dir);
        String out = play.run("key Y", "move 0 0 0 0 1", "hud");
        // The default structure has 112 inputs and 12 outputs, three per horizon for the four
        // default horizons.
        assertTrue(out.contains("[chat] Model not loaded: structure mismatch: saved net has 112 inputs / 12 outputs"), out);
        assertTrue(out.contains("Loaded: none"), out);
    }

    @Test
    void ghostModeAndSwitchesChooseWhatIsDrawn() throws Exception {
        Files.createDirectories(tmp.resolve("pvpSense"));
        Play.saveForwardNet(tmp.resolve("pvpSense"), 0.5, 0.5, 0.5, 0.5);
        // ghostMode, showGhost, what the world frame shows
        String[][] cases = {{"POINT", "true", "[world] particle at 15.20 64.00 0.00\n"}, {"PLAYER", "false", ""}, {"POINT", "false", ""}};
        // Each case loads the 0.5 net, stands one tick, then moves 26 ticks at 0.2 x per tick to x
        // 5.2, so the last horizon's point is 10 blocks further on at 15.20; showPath is off, so
        // only the ghost itself can be drawn.
        for (String[] c : cases) {
            Play play = new Play(tmp, "{\"ghostMode\": \"" + c[0] + "\", \"showGhost\": " + c[1] + ", \"showPath\": false}");
            play.run("key Y", "move 0 0 0 0 1", "move 0.2 0 0 0 26");
            assertEquals(c[2], play.run("world"), String.join(" ", c));
        }
    }

    @Test
    void predictionDrawsTheGhostAtTheLastHorizonAndTracksTheLiveError() throws Exception {
        Files.createDirectories(tmp.resolve("pvpSense"));
        // Shares of 0.125, 0.25, 0.375 and 0.5 of the movement scale 20 put the four points 2.5,
        // 5, 7.5 and 10 blocks ahead.
        Play.saveForwardNet(tmp.resolve("pvpSense"), 0.125, 0.25, 0.375, 0.5);
        Play play = new Play(tmp, "{\"showHud\": true}");
        play.run("key Y", "move 0 0 0 0 1", "move 0.2 0 0 0 25");
        // Until the window is full nothing is drawn in the world.
        assertFalse(play.run("world").contains("[world]"));

        // The 26th record fills the window: points 2.5, 5, 7.5 and 10 blocks ahead of x 5.2.
        assertEquals("[world] ghost at 15.20 64.00 0.00\n"
                + "[world] particle at 7.70 64.00 0.00\n[world] particle at 10.20 64.00 0.00\n"
                + "[world] particle at 12.70 64.00 0.00\n[world] particle at 15.20 64.00 0.00\n",
                play.run("move 0.2 0 0 0 1", "world"));
        // Due 20 ticks later, the player 4 blocks on: 6 blocks off, drawn as a full bar.
        play.run("move 0.2 0 0 0 20");
        assertTrue(play.run("hud").contains("Live error (blocks, average): 6.00"));
        int[] bar = play.runner.lastHud.fills.get(1);
        assertEquals(24, bar[3] - bar[1]);
    }

    @Test
    void toggleHudShowsTheDebugHudWithTheErrorGraph() throws Exception {
        Play play = new Play(tmp, null);
        // With the HUD not toggled on, a tick prints no HUD lines.
        assertFalse(play.run("move 0 0 0 0 1", "hud").contains("[hud]"));

        String hud = play.run("/pvpSense toggleHud", "move 0 0 0 0 1", "hud");
        assertTrue(hud.contains("[hud] Loaded: none"), hud);
        assertTrue(hud.contains("[hud] Live error: (no measurement yet)"), hud);
        // With no error measured yet, only one fill is drawn, where the prediction test reads a
        // second one.
        assertEquals(1, play.runner.lastHud.fills.size());
    }

    @Test
    void otherSourceAnswersNoCheats() throws Exception {
        Play play = new Play(tmp, null);

        // The otherSource command is refused with a fixed reply; the other-player source is
        // reached through the config key instead, as in
        // otherSourceRecordsTheNearestOtherPlayerWithin180Blocks.
        assertTrue(play.run("/pvpSense otherSource").contains("[chat] Nah! No cheats XD"));
    }

    @Test
    void attackingPrintsWhoAttacked() throws Exception {
        Play play = new Play(tmp, null);

        // An attack line must make the mod print its attack message.
        assertTrue(play.run("attack").contains("Player hat angegriffen!"));
    }

    @Test
    void neuralNetworkModelPredictsSavesAndLoads() throws Exception {
        NeuralNetworkModel empty = new NeuralNetworkModel();
        // predict on a model with no network throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> empty.predict(new double[2]));
        BasicNetwork network = new BasicNetwork();
        // Two inputs plus a bias feed one tanh output; reset gives the weights random values, so
        // the comparison is not made on an all-zero net.
        network.addLayer(new BasicLayer(null, true, 2));
        network.addLayer(new BasicLayer(new ActivationTANH(), false, 1));
        network.getStructure().finalizeStructure();
        network.reset();
        NeuralNetworkModel model = new NeuralNetworkModel(network);
        File file = tmp.resolve("net.eg").toFile();
        model.saveModel(file);

        NeuralNetworkModel loaded = new NeuralNetworkModel();
        loaded.loadModel(file);
        // The same input through the saved net and the reloaded net must agree to 1e-9.
        assertArrayEquals(model.predict(new double[]{0.3, -0.7}), loaded.predict(new double[]{0.3, -0.7}), 1e-9);
    }
}
