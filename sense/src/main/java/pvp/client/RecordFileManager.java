package pvp.client;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Kapselt die /pvpSense records-Befehle.
 *
 * index ist die fortlaufende Nummer ab 1 in der Liste,
 * sortiert nach Dateiname (1, 2, 3 ...) - nicht die \d+\. Nummer im
 * Dateinamen. Wird eine Datei gelöscht, rutschen alle nachfolgenden
 * Indizes um eins auf.
 *
 * Destruktive Befehle (delete, merge) brauchen eine explizite zweite
 * Bestätigung: erster Aufruf merkt sich nur eine Anfrage für kurze
 * Zeit, zweiter "confirm" führt sie wirklich aus.
 */
@Environment(EnvType.CLIENT)
public class RecordFileManager {
    /**
     * A delete or merge request must be confirmed within 30 seconds.
     */
    private static final long CONFIRM_TIMEOUT_MS = 30_000;

    private final Path dir;
    private String pendingAction = null;
    private File pendingFile = null;
    private long pendingUntil = 0;

    public RecordFileManager(Path dir) {
        this.dir = dir;
    }

    public int fileCount() {
        return RecordIO.listRecordFiles(dir.toFile()).length;
    }

    public File nextRecordFile() {
        LocalDateTime t = LocalDateTime.now();
        // The prefix is the current count plus one: with 3 files the new name starts with
        // "4.Record-". Time parts are not zero-padded.
        // After a delete that name may already stand (same minute): then the next free number,
        // so no session is overwritten.
        int index = fileCount() + 1;
        String name = index + ".Record-" + t.getYear() + "-" + t.getMonthValue() + "-" + t.getDayOfMonth()
                + "_" + t.getHour() + "-" + t.getMinute() + ".dat";
        while (dir.resolve(name).toFile().exists()) {
            name = ++index + name.substring(name.indexOf('.'));
        }
        return dir.resolve(name).toFile();
    }

    /**
     * Entries are numbered in name order compared as strings, so "10.Record..." lists before
     * "2.Record...". Indices follow that order, not the numeric prefix.
     */
    public String list() {
        File[] files = RecordIO.listRecordFiles(dir.toFile());
        if (files.length == 0) {
            return "No record files found.";
        }
        StringBuilder sb = new StringBuilder("Record files:");
        for (int i = 0; i < files.length; i++) {
            sb.append("\n  [").append(i + 1).append("] ")
                    .append(files[i].getName()).append(" (").append(files[i].length() / 1024).append(" kB)");
        }
        return sb.toString();
    }

    public String requestDelete(int index) {
        File file = fileAt(index);
        if (file == null) {
            return "Index " + index + " does not exist. See /pvpSense records list";
        }
        // Only one request is held. A new delete or merge request replaces the previous one and
        // restarts the timeout.
        setPending("delete:" + index);
        pendingFile = file;
        return "Delete \"" + file.getName() + "\"? Confirm with: /pvpSense records delete " + index + " confirm";
    }

    public String confirmDelete(int index) {
        if (!isPending("delete:" + index)) {
            return "No open delete request for index " + index + ". Run it without confirm first.";
        }
        // Cleared before acting, so a request is confirmed at most once, even if the delete then
        // fails.
        clearPending();
        // The file named in the request, even if a new file has shifted the indices since.
        File file = pendingFile;
        if (!file.exists()) {
            return "File no longer exists.";
        }
        String name = file.getName();
        return file.delete() ? "Deleted: " + name : "Delete failed: " + name;
    }

    public String requestMerge() {
        int count = fileCount();
        if (count < 2) {
            return "Fewer than 2 files found, nothing to merge.";
        }
        setPending("merge");
        return count + " files will be merged into one (sessions stay separated). Confirm with: /pvpSense records merge confirm";
    }

    public String confirmMerge() {
        if (!isPending("merge")) {
            return "No open merge request. Run /pvpSense records merge first.";
        }
        clearPending();
        File[] files = RecordIO.listRecordFiles(dir.toFile());
        if (files.length < 2) {
            return "Fewer than 2 files found.";
        }

        List<MovementRecord[]> sessions;
        try {
            sessions = RecordIO.loadAllSessions(dir.toFile());
        } catch (UncheckedIOException e) {
            return "Merge failed, a file could not be read: " + e.getCause().getMessage() + ". No file deleted.";
        }
        LocalDateTime t = LocalDateTime.now();
        // If a file with this name already exists, it is overwritten and kept, because the
        // deletion loop skips it.
        File merged = dir.resolve("1.Record-merged-" + t.getYear() + "-" + t.getMonthValue() + "-"
                + t.getDayOfMonth() + ".dat").toFile();
        if (!RecordIO.saveSessions(merged, sessions)) {
            return "Merge failed, " + merged.getName() + " could not be written. No file deleted.";
        }

        int deleted = 0;
        for (File file : files) {
            // Every other file from the earlier listing is removed. The count includes only
            // successful deletions.
            if (!file.equals(merged) && file.delete()) {
                deleted++;
            }
        }
        return "Merged: " + sessions.size() + " sessions into " + merged.getName() + ", " + deleted + " old files deleted.";
    }

    private File fileAt(int index) {
        File[] files = RecordIO.listRecordFiles(dir.toFile());
        if (index < 1 || index > files.length) {
            return null;
        }
        return files[index - 1];
    }

    private void setPending(String action) {
        pendingAction = action;
        pendingUntil = System.currentTimeMillis() + CONFIRM_TIMEOUT_MS;
    }

    private boolean isPending(String action) {
        // After the timeout the confirm is refused and the request has to be repeated.
        return action.equals(pendingAction) && System.currentTimeMillis() <= pendingUntil;
    }

    private void clearPending() {
        pendingAction = null;
    }
}
