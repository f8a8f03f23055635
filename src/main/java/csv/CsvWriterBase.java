/*
 * Shared base for CSV writers: writeAll renders each record through the subclass's writeRecord
 * into one reused StringBuilder. In this class the one-argument entry points route through
 * CsvWriters and end in writeAll with quoting forced on. The wrapped Writer is held here, and
 * close flushes before closing it.
 */
package csv;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public abstract class CsvWriterBase implements CsvWriter{
    protected final Writer writer;
    protected String lineTerminator;
    /**
     * Holds the last write failure; volatile, so a value set on one thread is visible to others.
     */
    protected volatile IOException error;

    protected CsvWriterBase(Writer writer, String lineTerminator) {
        this.writer = writer;
        this.lineTerminator = lineTerminator;
    }

    protected abstract void writeRecord(String[] record, boolean applyQuotations, Appendable sb) throws IOException;

    @Override
    public void writeAll(Iterable<String[]> records, boolean applyQuotations) {
        StringBuilder sb = new StringBuilder(1024);
        try {
            for (String[] record : records) {
                writeRecord(record, applyQuotations, sb);
                // Empties the buffer so the next record starts from nothing; writeRecord writes
                // the whole buffer, so leftovers would be written again.
                sb.setLength(0);
            }
        } catch (IOException e) {
            // The first IOException stops the loop. Later records are skipped; the exception is
            // kept in error and thrown on, unchecked since writeAll declares none.
            error = e;
            throw new RuntimeException(e);
        }
    }

    public void writeRecords(List records){
        CsvWriters.writeRecords(this, records);
    }

    @Override
    public void writeAll(Iterable records){
        CsvWriters.writeAll(this, records);
    }

    @Override
    public void close() throws IOException {
        flush();
        writer.close();
    }

    @Override
    public void flush() throws IOException {
        writer.flush();
    }

}
