// Stand-in for the ad network's RewardItem (stubs/, no network).
package com.google.android.gms.ads.reward;

public interface RewardItem
{
    String getType();

    int getAmount();
}
