/*
 * Checks GateKeeperCache as a store of gatekeeper lists per app name, where an unknown app gives
 * null; results are compared as sets, which relies on GateKeeper equality covering both name and
 * value.
 */
package gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class GateKeeperCacheTest {

    @Test
    public void keepsEachAppsGateKeepersByName() {
        GateKeeperCache cache = new GateKeeperCache();
        assertNull(cache.getGateKeepers("app"));

        cache.setGateKeepers("app", Arrays.asList(new GateKeeper("a", true), new GateKeeper("b", false), new GateKeeper("a", false)));

        // a later entry of the same name replaces the earlier one
        assertEquals(new HashSet<>(Arrays.asList(new GateKeeper("a", false), new GateKeeper("b", false))),
                new HashSet<>(cache.getGateKeepers("app")));
        // A second app's name still gives null, so lists are kept apart per app.
        assertNull(cache.getGateKeepers("other"));
        // toString shows the name and the value in this form.
        assertEquals("GateKeeper(name=b, value=false)", new GateKeeper("b", false).toString());
    }
}
