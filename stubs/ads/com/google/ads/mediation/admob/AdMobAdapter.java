// Stand-in for the ad network's AdMob mediation adapter (stubs/, no network): named in ad requests only.
package com.google.ads.mediation.admob;

public class AdMobAdapter
{
}
