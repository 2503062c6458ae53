/*
 * Tests RecordIO's session file format and RecordFileManager's numbered files in a temporary
 * folder. Files are written either as raw text lines, to check how loading treats markers, headers
 * and bad rows, or through saveSession and saveSessions. The manager tests follow a two-step
 * protocol. A request stores one pending delete or merge with a deadline, and only a matching
 * confirm made before that deadline acts on the files.
 */
package pvp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the session files and the records commands. */
class RecordsTest {
    /**
     * A 19-field row whose x and z are filled in by String.format; with no 20th field, attacking
     * loads as 0.
     */
    private static final String ROW = "10.0,0.0,%s,64.0,%s,0.0,0,0,0,0,0,0.1,0.0,0.1,0.1,0.0,0.1,0.0,0.0";

    @TempDir
    Path tmp;

    private static MovementRecord at(double x, double z) {
        return new MovementRecord(0, 0, x, 64, z, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1);
    }

    private File write(String name, String... lines) throws Exception {
        Path file = tmp.resolve(name);
        Files.write(file, List.of(lines));
        return file.toFile();
    }

    @Test
    void loadSessionsSplitsAtMarkersAndSkipsHeadersAndBadRows() throws Exception {
        // The first session keeps one row, a 20-field row whose extra 0.5 loads as attacking; the
        // repeated header, the three-field row and the row with x for a number are skipped, and
        // two markers in a row add no empty session.
        File file = write("1.Record-a.dat", RecordIO.SESSION_MARKER, RecordIO.HEADER, String.format(ROW, 1, 2) + ",0.5",
                RecordIO.HEADER, "1.0,2.0,3.0", String.format(ROW, "x", 2), RecordIO.SESSION_MARKER, RecordIO.SESSION_MARKER,
                String.format(ROW, 3, 4));

        List<MovementRecord[]> sessions = RecordIO.loadSessions(file);
        assertEquals(2, sessions.size());
        assertEquals(1, sessions.get(0).length);
        assertEquals(0.5, sessions.get(0)[0].attacking);
        assertEquals(3.0, sessions.get(1)[0].x);
        assertEquals(0.0, sessions.get(1)[0].attacking);
    }

    @Test
    void aFileWithoutMarkerIsOneSession() throws Exception {
        // Without a marker, all rows after the header form one session.
        File file = write("1.Record-a.dat", RecordIO.HEADER, String.format(ROW, 1, 2), String.format(ROW, 3, 4));

        assertEquals(2, RecordIO.loadSessions(file).get(0).length);
    }

    @Test
    void eachSessionIsSavedRelativeToItsFirstRecord() throws Exception {
        File file = tmp.resolve("1.Record-a.dat").toFile();
        RecordIO.saveSessions(file, List.of(new MovementRecord[]{at(100, 50), at(105.12345, 49)},
                new MovementRecord[]{at(-7, 3), at(-6, 3)}));

        List<MovementRecord[]> sessions = RecordIO.loadSessions(file);
        // 105.12345 - 100 = 5.12345 is stored with three decimals as 5.123, and 49 - 50 = -1; y is
        // kept absolute.
        assertEquals(5.123, sessions.get(0)[1].x);
        assertEquals(-1.0, sessions.get(0)[1].z);
        assertEquals(64.0, sessions.get(0)[1].y);
        // The second session is rebased on its own first record, so -7 and -6 load as 0 and 1.
        assertEquals(0.0, sessions.get(1)[0].x);
        assertEquals(1.0, sessions.get(1)[1].x);
    }

    private RecordFileManager sessionFiles(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // Each file i holds two records at x i and i+1; the manager is built after the files
            // exist.
            RecordIO.saveSession(tmp.resolve(i + ".Record-a.dat").toFile(), new MovementRecord[]{at(i, 0), at(i + 1, 0)});
        }
        return new RecordFileManager(tmp);
    }

    @Test
    void deleteActsOnlyOnTheConfirmOfTheSamePendingRequest() throws Exception {
        RecordFileManager files = sessionFiles(3);

        // In order: a confirm with no request, a confirm for another index, and a request replaced
        // by a merge request are all refused; then the matching confirm deletes, and a repeat is
        // refused because the request was used up, leaving two of three files.
        assertTrue(files.confirmDelete(1).startsWith("No open delete request"));
        files.requestDelete(1);
        assertTrue(files.confirmDelete(2).startsWith("No open delete request"));
        files.requestDelete(2);
        files.requestMerge();
        assertTrue(files.confirmDelete(2).startsWith("No open delete request"));
        files.requestDelete(2);
        assertEquals("Deleted: 2.Record-a.dat", files.confirmDelete(2));
        assertTrue(files.confirmDelete(2).startsWith("No open delete request"));
        assertEquals(2, files.fileCount());
    }

    @Test
    void confirmDeletesTheRequestedFileThoughANewFileShiftedTheIndices() throws Exception {
        RecordFileManager files = sessionFiles(9);
        files.requestDelete(2);
        // "10.Record-..." lists before "2.Record-a.dat".
        RecordIO.saveSession(files.nextRecordFile(), new MovementRecord[]{at(10, 0)});

        // The request holds the file rather than its index, so the shifted listing still deletes
        // 2.Record-a.dat.
        assertEquals("Deleted: 2.Record-a.dat", files.confirmDelete(2));
    }

    @Test
    void aNewRecordFileAfterADeleteTakesNoExistingName() throws Exception {
        RecordFileManager files = new RecordFileManager(tmp);
        RecordIO.saveSession(files.nextRecordFile(), new MovementRecord[]{at(1, 0)});
        RecordIO.saveSession(files.nextRecordFile(), new MovementRecord[]{at(2, 0)});
        files.requestDelete(1);
        files.confirmDelete(1);

        // With file 1 deleted and file 2 still present, the next name must not be one already on
        // disk.
        assertFalse(files.nextRecordFile().exists());
    }

    @Test
    void aLapsedRequestIsRefused() throws Exception {
        RecordFileManager files = sessionFiles(3);
        files.requestMerge();
        // Reflection moves the private deadline into the past, so the lapse is tested without
        // waiting.
        var until = RecordFileManager.class.getDeclaredField("pendingUntil");
        until.setAccessible(true);
        until.setLong(files, System.currentTimeMillis() - 1);

        assertTrue(files.confirmMerge().startsWith("No open merge request"));
        assertEquals(3, files.fileCount());
    }

    @Test
    void anIndexOutOfRangeIsRefused() throws Exception {
        RecordFileManager files = sessionFiles(3);

        // Indices run from 1 to the file count, so 0 and 4 are refused with three files, and a
        // refused request leaves nothing to confirm.
        assertTrue(files.requestDelete(0).startsWith("Index 0 does not exist"));
        assertTrue(files.requestDelete(4).startsWith("Index 4 does not exist"));
        assertTrue(files.confirmDelete(4).startsWith("No open delete request"));
    }

    @Test
    void aMergeThatCannotReadAFileDeletesNone() throws Exception {
        RecordFileManager files = sessionFiles(3);
        // A folder named like a record file is listed as a fourth file but cannot be read, so the
        // merge stops before deleting any file.
        Files.createDirectory(tmp.resolve("4.Record-a.dat"));
        files.requestMerge();

        assertTrue(files.confirmMerge().startsWith("Merge failed, a file could not be read"));
        assertEquals(4, files.fileCount());
    }

    @Test
    void mergeKeepsSessionsApartAndRemovesTheOldFiles() throws Exception {
        RecordFileManager files = sessionFiles(3);
        files.requestMerge();

        assertTrue(files.confirmMerge().endsWith("3 old files deleted."));
        File[] left = RecordIO.listRecordFiles(tmp.toFile());
        assertEquals(1, left.length);
        List<MovementRecord[]> sessions = RecordIO.loadSessions(left[0]);
        assertEquals(3, sessions.size());
        // The third session came from the file with x 3 and 4, so rebased on its first record it
        // loads as 0 and 1.
        assertEquals(1.0, sessions.get(2)[1].x);
    }
}
