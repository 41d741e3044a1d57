// Stand-in for the ad network's banner AdView (stubs/, no network): a visible placeholder that says
// it is an ad. Loading reports loaded after the caller's current work; a click reports the ad
// opened and then closed, as when the user comes back from the advertiser.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView
{
    private AdListener adListener = new AdListener() {};

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setText("Advertisement (stand-in)");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }

    public void setAdListener(AdListener listener)
    {
        adListener = listener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                adListener.onAdLoaded();
            }
        });
    }
}
