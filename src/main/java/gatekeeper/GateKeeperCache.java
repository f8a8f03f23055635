/*
 * Per-app store of gatekeepers, keyed first by app id and then by gatekeeper name, built on
 * concurrent maps so several threads can read and write it. setGateKeepers replaces an app's whole
 * set in one step. getGateKeepers returns a new list copy, or null for an app id never set.
 */
package gatekeeper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class GateKeeperCache {
    // appId -> (gatekeeper name -> gatekeeper)
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>> cache = new ConcurrentHashMap();

    /**
     * Returns null, not an empty list, for an unknown app. The list follows the inner map's
     * iteration order, not the order given to setGateKeepers.
     */
    @Nullable
    public final List<GateKeeper> getGateKeepers(@NonNull String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Map<String, GateKeeper> userGateKeepers = cache.get(appId);
        List<GateKeeper> result;
        if (userGateKeepers == null) {
            result = null;
        } else {
            ArrayList<GateKeeper> copiedCache = new ArrayList<>(userGateKeepers.size());
            Iterator<Entry<String, GateKeeper>> iterator = userGateKeepers.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<String, GateKeeper> gateKeeper = iterator.next();
                copiedCache.add(gateKeeper.getValue());
            }

            result = copiedCache;
        }

        return result;
    }

    /**
     * The new inner map is filled completely before one put publishes it, so a reader sees either
     * the old set or the new one. When names repeat, the last entry in the list wins.
     */
    public final void setGateKeepers(@NonNull String appId, @NonNull List<GateKeeper> gateKeeperList) {

        ConcurrentHashMap<String, GateKeeper> map = new ConcurrentHashMap();
        Iterator<GateKeeper> iterator = gateKeeperList.iterator();

        while(iterator.hasNext()) {
            GateKeeper gateKeeper = iterator.next();
            String name = gateKeeper.getName();
            map.put(name, gateKeeper);
        }

        cache.put(appId, map);
    }
}
