/*
 * Checks two small helpers under Robolectric: that randomString returns the asked length in
 * letters and digits only, and that LogFailureListener sends its failure to the Android log as a
 * warning, which ShadowLog captures per tag.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void randomStringsHaveTheLengthAndAlphabet() {
        String s = RandomStrings.randomString(40);
        assertEquals(40, s.length());
        assertTrue(s.matches("[0-9a-zA-Z]+"));
    }

    @Test
    public void failureListenerLogsAWarning() {
        Exception error = new Exception("offline");
        new LogFailureListener("Backup", "upload failed").onFailure(error);
        // The first entry under the tag must carry the listener's message and the very exception
        // that was passed in.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Backup").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals("upload failed", item.msg);
        assertEquals(error, item.throwable);
    }
}
