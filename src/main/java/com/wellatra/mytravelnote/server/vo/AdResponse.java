/*
 * Plain data holder for an ad listing: a list of AdSpec entries plus four integer fields, each
 * with a getter and setter and no validation or other logic.
 */
package com.wellatra.mytravelnote.server.vo;

import java.util.List;

public class AdResponse {
    /**
     * Null until setAds is called; count is a separate field and is not derived from this list's
     * size.
     */
    private List<AdSpec> ads;
    private int count;
    private int priority;
    private int slotcnt;
    private int ver;

    public List<AdSpec> getAds() {
        return ads;
    }

    public int getCount() {
        return count;
    }

    public int getPriority() {
        return priority;
    }

    public int getSlotcnt() {
        return slotcnt;
    }

    public int getVer() {
        return ver;
    }

    public void setAds(List<AdSpec> ads) {
        this.ads = ads;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSlotcnt(int slotcnt) {
        this.slotcnt = slotcnt;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
