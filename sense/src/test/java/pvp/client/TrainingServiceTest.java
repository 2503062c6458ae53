/*
 * Runs TrainingService on record files written into a per-test temporary folder and checks each
 * outcome: null plus a progress message when there are no files, an unreadable file or only
 * too-short sessions; an RPROP model and a stored count for usable data; and an early end when
 * requestStop comes from another thread during a run with no limit.
 */
package pvp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of building the training set and of a training run. */
class TrainingServiceTest {
    /**
     * JUnit gives each test its own empty folder, so no test sees another test's record or count
     * files.
     */
    @TempDir
    Path tmp;

    /** Two-frame windows and a one-tick horizon: a sample needs 3 records. */
    private static SenseConfig tiny() {
        SenseConfig config = new SenseConfig();
        config.windowOffsets = new int[]{0, 1};
        config.predictHorizons = new int[]{1};
        config.sampleStride = 1;
        config.rpropHiddenLayers = new int[]{2};
        config.rpropMaxEpochs = 1;
        config.validationSplit = 0;
        return config;
    }

    private void save(double[]... sessionsX) {
        MovementRecord[][] sessions = new MovementRecord[sessionsX.length][];
        for (int s = 0; s < sessionsX.length; s++) {
            sessions[s] = new MovementRecord[sessionsX[s].length];
            for (int i = 0; i < sessionsX[s].length; i++) {
                sessions[s][i] = new MovementRecord(0, 0, sessionsX[s][i], 64, 0, 0, 0, 0, 0, 0, 0, 0.2, 0, 0, 0.1, 0, 0, 0, 0);
            }
        }
        RecordIO.saveSessions(tmp.resolve("1.Record-a.dat").toFile(), List.of(sessions));
    }

    @Test
    void noRecordsGiveNullWithItsProgress() {
        TrainingService service = new TrainingService(tmp, tiny());

        assertNull(service.train());
        assertEquals("No record files found", service.getProgress());
    }

    @Test
    void anUnreadableRecordFileGivesNullWithItsProgress() throws Exception {
        save(new double[]{0, 1, 2, 3});
        // A folder under a record file name cannot be read as a file, even though file 1 next to
        // it is valid.
        Files.createDirectory(tmp.resolve("2.Record-a.dat"));
        TrainingService service = new TrainingService(tmp, tiny());

        assertNull(service.train());
        assertTrue(service.getProgress().startsWith("A record file could not be read"), service.getProgress());
    }

    @Test
    void onlyShortSessionsGiveNullWithItsProgress() {
        // Each session has two records, one short of the three a sample needs.
        save(new double[]{0, 1}, new double[]{0, 1});
        TrainingService service = new TrainingService(tmp, tiny());

        assertNull(service.train());
        assertEquals("Not enough data (min. 3 records per session)", service.getProgress());
    }

    @Test
    void shortSessionsAndWindowsSpanningATeleportAreSkipped() throws Exception {
        // With stride 1 the six-record session gives four three-record windows. The two that cross
        // the jump from 2 to 200 are dropped, which leaves the 2 the count file must show. The
        // two-record session gives none.
        save(new double[]{0, 1, 2, 200, 201, 202}, new double[]{0, 1});
        TrainingService service = new TrainingService(tmp, tiny());

        TrainingService.Result result = service.train();
        assertNotNull(result);
        assertEquals("RPROP", result.model.typeName());
        assertEquals("2", Files.readString(tmp.resolve(ModelStore.COUNT_FILE)));
    }

    @Test
    void aStopRequestEndsARunEarly() throws Exception {
        save(new double[]{0, 1, 2, 3, 4, 5, 6, 7});
        SenseConfig config = tiny();
        // The epoch and stagnation limits are at their maximum and the target error is below zero,
        // so the run goes on until it is stopped.
        config.rpropMaxEpochs = Integer.MAX_VALUE;
        config.rpropMaxStagnantEpochs = Integer.MAX_VALUE;
        config.rpropTargetError = -1;
        TrainingService service = new TrainingService(tmp, config);
        Thread run = new Thread(service::train);
        run.start();
        // Polls every 5 ms until an epoch is reported, so the stop lands inside training and not
        // before it.
        while (!service.getProgress().startsWith("RPROP epoch")) {
            Thread.sleep(5);
        }
        service.requestStop();
        // Waits at most 10 seconds, then reads the progress whether or not the thread has ended.
        run.join(10_000);

        assertTrue(service.getProgress().startsWith("RPROP done [Stopped manually"), service.getProgress());
    }
}
