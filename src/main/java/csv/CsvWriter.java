/*
 * Contract for writers that emit string-array records as CSV and can be flushed and closed.
 */
package csv;

import java.io.Closeable;
import java.io.Flushable;

public interface CsvWriter extends Closeable, Flushable {

    void writeAll(Iterable<String[]> records, boolean applyQuotations);

    void writeAll(Iterable<String[]> records);

}
