/*
 * Static helpers: writeAll calls the two-argument writeAll with quoting on, and writeRecords hands
 * the list to the writer's own one-argument writeAll.
 */
package csv;

import java.util.List;

public final class CsvWriters {

    public static void writeAll(CsvWriter writer, Iterable records) {
        writer.writeAll(records, true);
    }

    public static void writeRecords(CsvWriter writer, List records) {
        writer.writeAll(records);
    }

}
