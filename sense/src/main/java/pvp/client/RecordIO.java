/*
 * Stores movement recordings as text files in which each session is a #SESSION line, the column
 * header, then one comma-separated line per MovementRecord. The writers shift x and z so each
 * session starts at 0,0 and round them to three decimals. The loader splits on markers, skips
 * headers and blank lines, and drops lines it cannot parse. listRecordFiles supplies the
 * name-sorted order that loadAllSessions and the record commands index by.
 */
package pvp.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Liest und schreibt .Record-*.dat-Dateien im CSV-Format, inkl.
 * Session-Trennung. Eine Datei kann mehrere Mitschnitte
 * enthalten; jede Session wird mit #SESSION eingeleitet.
 *
 * Dateien ohne #SESSION behandelt der Loader als eine Session.
 */
@Environment(EnvType.CLIENT)
public final class RecordIO {
    public static final String SESSION_MARKER = "#SESSION";
    public static final String HEADER = "yaw,pitch,x,y,z,jump,shield,eating,windCharge,pearl,gliding,velX,velY,velZ,enemyDiffX,enemyDiffY,enemyDiffZ,clicking,groundDist,attacking";

    private RecordIO() {
    }

    public static File[] listRecordFiles(File dir) {
        // Any name containing Record and ending in .dat matches, so merged files such as
        // 1.Record-merged-....dat are listed as well.
        File[] files = dir.listFiles((d, name) -> name.contains("Record") && name.endsWith(".dat"));
        // listFiles returns null when dir is not a readable directory; callers then get an empty
        // array.
        if (files == null) {
            return new File[0];
        }
        // Plain string order, so "10.Record-..." sorts before "2.Record-..."; the indexes shown to
        // users follow this order, not the numeric prefix.
        Arrays.sort(files, Comparator.comparing(File::getName));
        return files;
    }

    /** Returns false when the file could not be written. */
    public static boolean saveSession(File file, MovementRecord[] records) {
        // An empty session writes nothing, leaves any existing file untouched and still counts as
        // success.
        if (records.length == 0) {
            return true;
        }
        // Positions are stored relative to the first record: x values of 105.25 and 107.5 are
        // written as 0.0 and 2.25. The origin itself is not written.
        double originX = records[0].x;
        double originZ = records[0].z;

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writeSession(writer, records, originX, originZ);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /** Returns false when the file could not be written. */
    public static boolean saveSessions(File file, List<MovementRecord[]> sessions) {
        // FileWriter truncates the file first, so an empty list, or one holding only empty
        // sessions, leaves an empty file and returns true.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            for (MovementRecord[] session : sessions) {
                if (session.length == 0) {
                    continue;
                }
                writeSession(writer, session, session[0].x, session[0].z);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static void writeSession(BufferedWriter writer, MovementRecord[] records, double originX, double originZ) throws IOException {
        writer.write(SESSION_MARKER);
        writer.newLine();
        writer.write(HEADER);
        writer.newLine();

        StringBuilder sb = new StringBuilder();
        for (MovementRecord r : records) {
            sb.setLength(0);
            // The column order must match HEADER and the index layout in parseLine; y is written
            // absolute and unrounded, and only x and z are shifted.
            sb.append(r.yaw).append(',').append(r.pitch).append(',')
                    .append(round(r.x - originX)).append(',').append(r.y).append(',').append(round(r.z - originZ)).append(',')
                    .append(r.jump).append(',').append(r.shield).append(',').append(r.eating).append(',')
                    .append(r.windCharge).append(',').append(r.pearl).append(',').append(r.gliding).append(',')
                    .append(r.velX).append(',').append(r.velY).append(',').append(r.velZ).append(',')
                    .append(r.enemyDiffX).append(',').append(r.enemyDiffY).append(',').append(r.enemyDiffZ).append(',')
                    .append(r.clicking).append(',').append(r.groundDist).append(',').append(r.attacking);
            writer.write(sb.toString());
            writer.newLine();
        }
    }

    /** A read error throws UncheckedIOException, so no caller takes part of a file for all of it. */
    public static List<MovementRecord[]> loadSessions(File file) {
        List<MovementRecord[]> sessions = new ArrayList<>();
        List<MovementRecord> current = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                // A marker closes the running session only if it has rows, so a leading marker or
                // repeated markers never yield empty sessions.
                if (line.startsWith(SESSION_MARKER)) {
                    if (!current.isEmpty()) {
                        sessions.add(current.toArray(new MovementRecord[0]));
                        current = new ArrayList<>();
                    }
                    continue;
                }
                // Header lines are recognised only by their "yaw," prefix.
                if (line.startsWith("yaw,")) {
                    continue;
                }
                // Unparsable lines are skipped silently, so a corrupt row shortens a session
                // rather than failing the load.
                MovementRecord record = parseLine(line);
                if (record != null) {
                    current.add(record);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        if (!current.isEmpty()) {
            sessions.add(current.toArray(new MovementRecord[0]));
        }
        return sessions;
    }

    public static List<MovementRecord[]> loadAllSessions(File dir) {
        List<MovementRecord[]> all = new ArrayList<>();
        for (File file : listRecordFiles(dir)) {
            // An unreadable file lets the UncheckedIOException propagate, which discards the
            // sessions already read from earlier files.
            all.addAll(loadSessions(file));
            System.out.println("[Sense] Loaded: " + file.getName());
        }
        return all;
    }

    /** Parst eine CSV-Zeile; Zeilen ohne attacking-Spalte bleiben kompatibel (0). */
    private static MovementRecord parseLine(String line) {
        String[] p = line.split(",");
        // The first 19 columns are required; a 19-column row gets attacking 0, and columns past
        // the twentieth are ignored.
        if (p.length < 19) {
            return null;
        }
        try {
            double attacking = p.length >= 20 ? Double.parseDouble(p[19]) : 0;
            return new MovementRecord(
                    Double.parseDouble(p[0]), Double.parseDouble(p[1]),
                    Double.parseDouble(p[2]), Double.parseDouble(p[3]), Double.parseDouble(p[4]),
                    Double.parseDouble(p[5]), Integer.parseInt(p[6]), Integer.parseInt(p[7]),
                    Integer.parseInt(p[8]), Integer.parseInt(p[9]), Integer.parseInt(p[10]),
                    Double.parseDouble(p[11]), Double.parseDouble(p[12]), Double.parseDouble(p[13]),
                    Double.parseDouble(p[14]), Double.parseDouble(p[15]), Double.parseDouble(p[16]),
                    Double.parseDouble(p[17]), Double.parseDouble(p[18]), attacking
            );
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double round(double value) {
        // Rounds to three decimals: 2.12345 becomes 2123.45, then 2123, then 2.123.
        return Math.round(value * 1000) / 1000.0;
    }
}
