/*
 * Renders one record as a line of separated fields and writes it to the wrapped Writer. A field is
 * quoted when the caller asks for it or when it holds a quote, escape or separator character or a
 * line break. Only fields that need quoting have their special characters escaped. A null field
 * leaves an empty slot between separators, and a null record writes nothing.
 */
package csv;

import java.io.IOException;
import java.io.Writer;

public class QuotingCsvWriter extends CsvWriterBase {

    protected final char quoteChar;
    protected final char escapeChar;
    protected final char separator;


    public QuotingCsvWriter(Writer writer) {
        // Default dialect: comma separator, a double quote as both quote and escape so an embedded
        // quote is doubled, and a newline line end.
        this(writer, ',', '"', '"', "\n");
    }

    public QuotingCsvWriter(Writer writer, char separator, char quotechar, char escapechar, String lineEnd) {
        super(writer, lineEnd);
        this.escapeChar = escapechar;
        this.quoteChar = quotechar;
        this.separator = separator;
    }

    private void appendQuote(boolean applyQuotations, Appendable sb, Boolean needsQuotes)
            throws IOException {
        if (applyQuotations || needsQuotes) {
            if (quoteChar != '\0') {
                sb.append(quoteChar);
            }
        }
    }

    protected void writeEscapedValue(String value, Appendable sb) throws IOException {
        for (int j = 0; j < value.length(); j++) {
            appendChar(sb, value.charAt(j));
        }
    }

    protected boolean needsQuoting(String nextElement) {
        return nextElement.indexOf(quoteChar) != -1
                || nextElement.indexOf(escapeChar) != -1
                || nextElement.indexOf(separator) != -1
                || nextElement.contains("\n")
                || nextElement.contains("\r");
    }

    /**
     * With the defaults, {"a,b", null, "x"} and applyQuotations false becomes "a,b",,x plus the
     * line end; with quoting on, x is quoted as well, while the null field stays empty.
     */
    @Override
    protected void writeRecord(String[] record, boolean applyQuotations, Appendable ad) throws IOException {
        if(record == null){
            return;
        }
        for (int col = 0; col < record.length; col++) {

            if(col != 0){
                ad.append(separator);
            }

            String value = record[col];
            if (value == null) {
                continue;
            }

            Boolean needsQuotes = needsQuoting(value);

            appendQuote(applyQuotations, ad, needsQuotes);
            if (needsQuotes) {
                writeEscapedValue(value, ad);
            } else {
                ad.append(value);
            }

            appendQuote(applyQuotations, ad, needsQuotes);
        }

        ad.append(lineTerminator);
        // The buffer holds the whole line, so each record reaches the Writer in a single write
        // call.
        writer.write(ad.toString());
    }

    /**
     * With no quote character, separators and newlines are escaped as well, since no quotes
     * surround them.
     */
    protected boolean isSpecialChar(char ch) {
        if (quoteChar == '\0') {
            return ch == quoteChar
                    || ch == escapeChar
                    || ch == separator
                    || ch == '\n';
        } else {
            return ch == quoteChar
                    || ch == escapeChar;
        }
    }

    protected void appendChar(Appendable sb, char value) throws IOException {
        if(escapeChar != '\0' && isSpecialChar(value)){
            sb.append(escapeChar);
        }

        sb.append(value);
    }
}
