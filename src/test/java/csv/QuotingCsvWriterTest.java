/*
 * Pins the output of QuotingCsvWriter: writeRecords writes each array as one line, quoting every
 * value and ending the line with a newline, and an I/O failure must come out as an unchecked
 * exception.
 */
package csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

/** The quoting rules every exported CSV is written with. */
public class QuotingCsvWriterTest {

    @Test
    public void everyValueIsQuotedAndEmbeddedQuotesAreDoubled() throws Exception {
        StringWriter out = new StringWriter();
        QuotingCsvWriter writer = new QuotingCsvWriter(out);
        // Records may differ in length; null becomes an empty unquoted field, while commas, quotes
        // and newlines stay inside the quotes.
        writer.writeRecords(Arrays.asList(
                new String[]{"year", "plan"},
                new String[]{"2024", "Louvre, Paris", "say \"hi\"", null, "two\nlines"}));
        writer.close();
        assertEquals("\"year\",\"plan\"\n"
                + "\"2024\",\"Louvre, Paris\",\"say \"\"hi\"\"\",,\"two\nlines\"\n", out.toString());
    }

    @Test
    public void aFullDiskStopsTheWriteWithAnError() throws Exception {
        QuotingCsvWriter writer = new QuotingCsvWriter(new FileWriter("/dev/full"));
        // /dev/full takes no data, so any write that reaches it fails; a thousand rows make the
        // output large enough to be written through during writeRecords, where the error must
        // surface as a RuntimeException.
        assertThrows(RuntimeException.class, () -> writer.writeRecords(Collections.nCopies(1000, new String[]{"Louvre, Paris", "2024"})));
    }
}
