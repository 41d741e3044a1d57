// Stand-in for the ad network's AdListener (stubs/, no network): the events the stand-in ads report.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdClosed()
    {
    }
}
