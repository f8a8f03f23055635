// Stand-in for the AdMob mediation adapter: names the network whose extras an ad request carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
