/*
 * Checks that the percent, fixed-precision and dynamic-precision formatters round to their decimal
 * count and group thousands by the default locale.
 */
package app.format;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class FormattersTest {

    @Test
    public void formatsWithTheirPrecision() {
        Locale locale = Locale.getDefault();
        // Output depends on the default locale, so it is set to US for the comma and decimal
        // point, and the finally block restores it for later tests.
        Locale.setDefault(Locale.US);
        try {
            check();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static void check() {
        PercentFormatter percent = new PercentFormatter();
        // 12.34 rounds to one decimal, 12.3, and is followed by a space and a percent sign.
        assertEquals("12.3 %", percent.getFormattedValue(12.34f, null, 0, null));
        assertEquals("1,234.5 %", percent.getFormattedValue(1234.5f, null));
        FixedPrecisionFormatter fixed = new FixedPrecisionFormatter(2);
        assertEquals("1,234.50", fixed.getFormattedValue(1234.5f, null));
        assertEquals(2, fixed.getDecimals());
        DynamicPrecisionFormatter dynamic = new DynamicPrecisionFormatter(0);
        // With zero decimals 1.5 shows as 2, and setDecimals changes the precision of the same
        // instance afterwards.
        assertEquals("2", dynamic.getFormattedValue(1.5f, null, 0, null));
        dynamic.setDecimals(3);
        assertEquals("0.500", dynamic.getFormattedValue(0.5f, null, 0, null));
    }
}
