package csv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.StringWriter;
import java.util.Arrays;

/** The quoting rules every exported CSV is written with. */
public class QuotingCsvWriterTest {

    @Test
    public void everyValueIsQuotedAndEmbeddedQuotesAreDoubled() throws Exception {
        StringWriter out = new StringWriter();
        QuotingCsvWriter writer = new QuotingCsvWriter(out);
        writer.writeRecords(Arrays.asList(
                new String[]{"year", "plan"},
                new String[]{"2024", "Louvre, Paris", "say \"hi\"", null, "two\nlines"}));
        writer.close();
        assertEquals("\"year\",\"plan\"\n"
                + "\"2024\",\"Louvre, Paris\",\"say \"\"hi\"\"\",,\"two\nlines\"\n", out.toString());
    }
}
