/*
 * Unit tests of FeatureEncoder, PredictionTracker, DataWindow, MovementRecord and DataGetter, run
 * outside the game loop except for the last test, which reads the Runner's client and players.
 * Records are built from yaw and x, y, z only. line(n) places each record at x equal to its index,
 * so every picked frame can be read back as an index.
 */
package pvp.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_1684;
import net.minecraft.class_243;
import standin.Runner;

/** The rules under records and predictions: encoder, tracker, window, records and DataGetter. */
class PredictionTest {
    /**
     * The 19-argument constructor gets yaw first and x, y, z at positions 3 to 5, with every other
     * value zero.
     */
    private static MovementRecord record(double yaw, double x, double y, double z) {
        return new MovementRecord(yaw, 0, x, y, z, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    private static MovementRecord[] line(int count) {
        MovementRecord[] records = new MovementRecord[count];
        for (int i = 0; i < count; i++) {
            records[i] = record(0, i, 64, 0);
        }
        return records;
    }

    private static double[] xs(MovementRecord[] records) {
        return Arrays.stream(records).mapToDouble(r -> r.x).toArray();
    }

    @Test
    void encoderPicksFramesByTheOffsets() {
        SenseConfig config = new SenseConfig();
        config.windowOffsets = new int[]{0, 2, 3};
        FeatureEncoder encoder = new FeatureEncoder(config, Normalization.fromConfig(config));

        // framesAt counts from start index 4, giving 4+0, 4+2 and 4+3; framesForPrediction ends at
        // the newest record 9, so it starts at 9-3 = 6.
        assertArrayEquals(new double[]{4, 6, 7}, xs(encoder.framesAt(line(10), 4)));
        assertArrayEquals(new double[]{6, 8, 9}, xs(encoder.framesForPrediction(line(10))));
    }

    @Test
    void encoderRotatesTheOutputIntoThePlayersFrameAndDecodesItBack() {
        SenseConfig config = new SenseConfig();
        config.predictHorizons = new int[]{1, 2};
        FeatureEncoder encoder = new FeatureEncoder(config, Normalization.fromConfig(config));
        // All three records face yaw 90; the second is 10 blocks further in x and 1 block up, the
        // third 5 blocks further in z.
        MovementRecord[] records = {record(90, 3, 64, 4), record(90, 13, 65, 4), record(90, 3, 64, 9)};

        double[] raw = encoder.rawLocalDisplacements(records, 0);
        // At yaw 90 the +10 x step comes out as -10 in the first local component and the +5 z step
        // as +5 in the third, with y passing through unchanged.
        assertArrayEquals(new double[]{-10, 1, 0, 0, 0, 5}, raw, 1e-9);
        // Normalizing and then decoding from the first record's yaw and position must give back
        // the absolute positions of the two later records.
        class_243[] decoded = encoder.decodePrediction(encoder.normalizeOutput(raw), 90, new class_243(3, 64, 4));
        assertArrayEquals(new double[]{13, 65, 4}, new double[]{decoded[0].field_1352, decoded[0].field_1351, decoded[0].field_1350}, 1e-9);
        assertArrayEquals(new double[]{3, 64, 9}, new double[]{decoded[1].field_1352, decoded[1].field_1351, decoded[1].field_1350}, 1e-9);
    }

    @Test
    void trackerScoresOnlyDuePredictionsAndKeepsTheLastSixty() {
        PredictionTracker tracker = new PredictionTracker();
        tracker.register(5, new class_243(3, 0, 4));
        tracker.register(10, new class_243(0, 0, 1));
        // Nothing is due at tick 4, so the average is NaN rather than 0.
        tracker.evaluate(4, new class_243(0, 0, 0));
        assertTrue(Double.isNaN(tracker.averageError()));

        // The prediction due at 5 is at (3, 0, 4), 5 blocks from the actual point; the one due at
        // 10 is 1 block off, so the average is (5 + 1) / 2 = 3.
        tracker.evaluate(5, new class_243(0, 0, 0));
        assertEquals(List.of(5.0), tracker.recentErrors());
        tracker.evaluate(10, new class_243(0, 0, 0));
        assertEquals(3.0, tracker.averageError());
        for (int i = 0; i < 70; i++) {
            tracker.register(11 + i, new class_243(0, 0, 2));
        }
        // Evaluating at 100 scores all 70 predictions due at ticks 11 to 80, not just one due
        // exactly at 100; only the last 60 errors of 2 are kept, the 5 and the 1 are dropped, and
        // so the average is 2.
        tracker.evaluate(100, new class_243(0, 0, 0));
        assertEquals(60, tracker.recentErrors().size());
        assertEquals(2.0, tracker.averageError());
    }

    @Test
    void windowDropsTheOldestAndHandsOutTheNewestOldestFirst() {
        DataWindow window = new DataWindow(3);
        for (MovementRecord r : line(5)) {
            window.add(r);
        }

        // Capacity 3 keeps x 2, 3 and 4 of the five records added, and get(0) is the oldest.
        assertEquals(3, window.size());
        assertEquals(2.0, window.get(0).x);
        assertArrayEquals(new double[]{3, 4}, xs(window.lastN(2)));
        // Asking a 3-record window for 9 frames returns the 3 it has.
        assertArrayEquals(new double[]{2, 3, 4}, xs(window.getLastFrames(9)));
        assertArrayEquals(new double[]{2, 3, 4}, xs(window.toArray()));
    }

    @Test
    void recordStillnessChecksCompareTheirOwnValues() {
        MovementRecord base = record(10, 1, 64, 2);
        MovementRecord higher = record(10, 1, 65, 2);
        MovementRecord faster = new MovementRecord(10, 0, 1, 64, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0.3, 0, 0, 0, 0, 0);

        // A difference in y alone leaves equalsPositionAndRotation true but makes
        // isStandingStillComparedTo false.
        assertTrue(higher.equalsPositionAndRotation(base));
        assertFalse(higher.isStandingStillComparedTo(base));
        // A change in the 14th value alone does the reverse.
        assertFalse(faster.equalsPositionAndRotation(base));
        assertTrue(faster.isStandingStillComparedTo(base));
        // A null previous record is never equal and never still.
        assertFalse(base.isStandingStillComparedTo(null));
        assertFalse(base.equalsPositionAndRotation(null));
    }

    @Test
    void dataGetterMeasuresGroundAndEnemyAndDecaysSignals(@TempDir Path tmp) {
        Runner host = new Runner(tmp);
        host.player.setPosition(0, 66.5, 0);
        // This 20-argument previous record carries 1, 0.5 and 1 into the decaying signals; with
        // nothing pressed each drops by 0.025 in a tick: 1 to 0.975 and 0.5 to 0.475.
        MovementRecord last = new MovementRecord(0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.5, 0, 1);

        MovementRecord rec = DataGetter.getCurrentPlayerRecord(host.client, host.player, last);
        assertEquals(0.025, rec.groundDist);
        // The overload taking 2.0 and explicit values must give the same ground distance.
        assertEquals(0.025, DataGetter.getCurrentPlayerRecord(host.client, 2.0, false, 0, 0, last).groundDist);
        // Passing 5 and 3 shifts the enemy difference to 0.1 in x and 0 in z.
        MovementRecord shifted = DataGetter.getCurrentPlayerRecord(host.client, 2.0, false, 5, 3, last);
        assertArrayEquals(new double[]{0.1, 0}, new double[]{shifted.enemyDiffX, shifted.enemyDiffZ});
        assertArrayEquals(new double[]{0.1, -0.025, 0}, new double[]{rec.enemyDiffX, rec.enemyDiffY, rec.enemyDiffZ}, 1e-12);
        assertArrayEquals(new double[]{0.975, 0.475, 0.975}, new double[]{rec.jump, rec.clicking, rec.attacking});

        // With the other player at 150 blocks, the key pressed and a pearl added near the player,
        // the enemy difference reads 1, 0, 1, and clicking and attacking return to 1 instead of
        // decaying.
        host.other.setPosition(150, 64, 0);
        host.client.field_1690.field_1886.setPressed(true);
        class_1684 pearl = new class_1684(host.client.field_1687, host.player);
        pearl.setPosition(0.5, 67, 0);
        host.client.field_1687.addEntity(pearl);
        rec = DataGetter.getCurrentPlayerRecord(host.client, host.player, last);
        assertArrayEquals(new double[]{1, 0, 1}, new double[]{rec.enemyDiffX, rec.enemyDiffY, rec.enemyDiffZ});
        assertArrayEquals(new double[]{1, 1}, new double[]{rec.clicking, rec.attacking});
    }
}
