package resources;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.wellatra.mytravelnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ResIds;
import app.resids.ResourceIdsBatchOne;
import app.resids.ResourceIdsBatchThree;
import app.resids.ResourceIdsBatchTwo;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void fixedIdsNameResourcesOfTheirType() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("string", res.getResourceTypeName(StringIds.primaryString));
        assertEquals("string", res.getResourceTypeName(StringIds.secondaryString));
        assertEquals("plurals", res.getResourceTypeName(BoolIds.primaryBool));
        assertEquals("attr", res.getResourceTypeName(AttrIds.primaryAttr));
        assertEquals("attr", res.getResourceTypeName(AttrIds.secondaryAttr));
        assertEquals("style", res.getResourceTypeName(StyleIds.firstStyle));
        assertEquals("style", res.getResourceTypeName(StyleIds.secondStyle));
        assertEquals("style", res.getResourceTypeName(StyleIds.thirdStyle));
        assertEquals("color", res.getResourceTypeName(ColorIds.primaryColor));
        assertEquals("layout", res.getResourceTypeName(LayoutIds.primaryLayout));
        assertEquals("drawable", res.getResourceTypeName(ResIds.resourceId));
        for (int id : new int[] {ResourceIdsBatchOne.firstId, ResourceIdsBatchOne.secondId, ResourceIdsBatchTwo.singleId,
                ResourceIdsBatchThree.firstId, ResourceIdsBatchThree.secondId, ResourceIdsBatchThree.thirdId}) {
            assertEquals("id", res.getResourceTypeName(id));
        }
        assertEquals(R.id.helper_text, ResourceIdsBatchOne.firstId);
    }
}
