/*
 * Checks under Robolectric that each fixed id in the app's id-holding classes resolves, through
 * the application's Resources, to a resource of the expected type name, and that
 * ResourceIds.helperText is the same number as R.id.helper_text.
 */
package resources;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.wellatra.mytravelnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ResIds;
import app.resids.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void fixedIdsNameResourcesOfTheirType() {
        // getResourceTypeName throws Resources.NotFoundException for an id with no resource, so a
        // stale id fails the test with that exception rather than with a mismatch.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("string", res.getResourceTypeName(StringIds.invalidEmail));
        assertEquals("string", res.getResourceTypeName(StringIds.emptyField));
        assertEquals("plurals", res.getResourceTypeName(PluralsIds.minLengthError));
        assertEquals("attr", res.getResourceTypeName(AttrIds.primaryAttr));
        assertEquals("attr", res.getResourceTypeName(AttrIds.secondaryAttr));
        assertEquals("style", res.getResourceTypeName(StyleIds.firstStyle));
        assertEquals("style", res.getResourceTypeName(StyleIds.secondStyle));
        assertEquals("style", res.getResourceTypeName(StyleIds.thirdStyle));
        assertEquals("color", res.getResourceTypeName(ColorIds.primaryColor));
        assertEquals("layout", res.getResourceTypeName(LayoutIds.primaryLayout));
        assertEquals("drawable", res.getResourceTypeName(ResIds.resourceId));
        // All six ids share the type "id", so they are checked in one loop.
        for (int id : new int[] {ResourceIds.helperText, ResourceIds.anchorMessage, ResourceIds.navigationBarItemLargeLabelView,
                ResourceIds.line, ResourceIds.line1, ResourceIds.searchVoiceBtn}) {
            assertEquals("id", res.getResourceTypeName(id));
        }
        // The checks above only prove an id names some resource of the right type; this one also
        // ties helperText to its exact generated entry.
        assertEquals(R.id.helper_text, ResourceIds.helperText);
    }
}
