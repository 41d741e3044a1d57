/*
 * Home tab that shows the news and note marquees, three banner ads and a rewarded video ad. When
 * the user comes back from a banner ad, it credits the user's wallet through the web service. Each
 * service call stores its NoProgressAsynTask in the shared asyncTask field and gives it the shared
 * handler plus its own response code. The handler reads the result back from that field. The same
 * handler also receives code 100 from the exit prompt shown on back.
 */
package com.bravolin.dailyrecharge.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolin.dailyrecharge.AppController;
import com.bravolin.dailyrecharge.AsynTask.NoProgressAsynTask;
import com.bravolin.dailyrecharge.Constants;
import com.bravolin.dailyrecharge.MainActivity;
import com.bravolin.dailyrecharge.R;
import com.bravolin.dailyrecharge.UI.BaseFragment;
import com.bravolin.dailyrecharge.Utils.PreferencesUtils;
import com.bravolin.dailyrecharge.Utils.Utils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <h1>MainScreen</h1>
 * MainScreen class is the home tab.
 */
public class MainScreen extends BaseFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Order matters: the widget fields must be set before initAd, setNews and
        // bindWidgetEventHandler use them.
        View rootView = inflater.inflate(R.layout.content_main, null);
        setWidgetReferences(rootView);
        initAd();
        setNews();
        bindWidgetEventHandler();
        return rootView;
    }

    private void setNews()
    {
        // Selecting each TextView and requesting focus are what let it scroll, when its layout
        // uses marquee ellipsizing.
        tvNews.setText(AppController.NEWS);
        tvNews.setSelected(true);
        tvNews.requestFocus();

        tvAdditionalClick.setText(AppController.NOTE);
        tvAdditionalClick.setSelected(true);
        tvAdditionalClick.requestFocus();
    }

    private void bindWidgetEventHandler()
    {
        // All three banners behave the same way: when the user returns to the app from an ad they
        // opened, addClickCall reports the click to the service.
        mAdViewFirst.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                addClickCall();
            }
        });
        mAdViewSecond.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                addClickCall();
            }
        });
        mAdViewThird.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                addClickCall();
            }
        });
    }

    /**
     * Holds the most recently started request. Each call method overwrites it, and the handler and
     * response methods read the result from it.
     */
    NoProgressAsynTask asyncTask;
    /**
     * Response codes double as Message.what values: 0 here, 1 and 2 below for the credit and
     * balance calls, and 100 for the exit prompt.
     */
    int addClickResponseCode=0;

    /**
     * Sends the click function with the mobile number saved under PROPERTY_USERNAME, or an empty
     * string if none is saved. The first banner anchors any error snackbar from the task.
     */
    public void addClickCall()
    {
        List<NameValuePair> nameValuePair= new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair(Constants.FUN, Constants.CLICK_ADD_FUNCTION));
        nameValuePair.add(new BasicNameValuePair(Constants.MobileNo,
                PreferencesUtils.getStringPreference(
                        getActivity(), Constants.PROPERTY_USERNAME, "")));
        asyncTask = new NoProgressAsynTask(getActivity(), mAdViewFirst, Constants.CLICK_ADD_URL,
                nameValuePair, addClickResponseCode, Constants.TITLE_RECHARGE_HISTORY, handler);
        asyncTask.execute();
    }

    /**
     * Created as the fragment is built, normally on the main thread, so messages from
     * onPostExecute and the exit prompt are handled there.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // A reply can arrive after the fragment is detached. getActivity and getResources
            // would then have no host, so such messages are dropped.
            if (!isAdded())
                return;
            // The FINISHED check holds for task replies: AsyncTask switches the status after
            // onPostExecute has posted the code, and the queued message is handled only after
            // that. So get() below does not block. Code 100 from the exit prompt finishes the
            // hosting activity.
            if (msg.what == addClickResponseCode && asyncTask.getStatus() == AsyncTask.Status.FINISHED)
            {
                handleAddClickResponse();
            }
            else if(msg.what==100)
                getActivity().finish();
        }
    };

    /**
     * Reads fields of the JSON reply through Utils.getSelectedJsonString. A Status equal to
     * Success (any case) means a credit. An Error equal to Limit_Finish means the daily click
     * limit was reached. Any other reply shows its own Error text.
     */
    private void handleAddClickResponse()
    {
        try
        {
            if(Utils.getSelectedJsonString(asyncTask.get(),Constants.Status).
                    equalsIgnoreCase(Constants.Success))
            {
                Utils.showSnackBar(mAdViewFirst, getResources().getString(R.string.msg_wallet_credit));
                // The balance is cached as the raw string but shown with two decimals; for
                // example, "12.5" becomes "12.50" in both balance views. It must parse as a float.
                AppController.getInstance().WALLET_BALANCE=Utils.getSelectedJsonString(asyncTask.get(),Constants.Balance);
                ((MainActivity)getActivity()).tvMainBalance.setText(String.format("%.2f",Float.parseFloat(Utils.getSelectedJsonString(asyncTask.get(),Constants.Balance))));
                ((MainActivity)getActivity()).tvWalletBalance.setText(String.format("%.2f",Float.parseFloat(Utils.getSelectedJsonString(asyncTask.get(),Constants.Balance))));
            }
            else if(Utils.getSelectedJsonString(asyncTask.get(),Constants.Error).
                    equalsIgnoreCase(Constants.Limit_Finish))
            {
                Utils.showSnackBar(mAdViewFirst,getResources().getString(R.string.msg_daily_click));
            }
            else
            {
                Utils.showSnackBar(mAdViewFirst,Utils.getSelectedJsonString(asyncTask.get(),
                        Constants.Error));
            }
        }
        catch (InterruptedException e)
        {
            // An interrupted or failed task is only logged; the user sees no message.
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
    }

    int creditWalletResponseCode=1;
    /**
     * Asks the service to credit a fixed Amount of "1" for the saved mobile number, under response
     * code 1.
     */
    public void creditWalletCall()
    {
        List<NameValuePair> nameValuePair= new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair(Constants.FUN, Constants.WALLET_CREDIT_FUNCTION));
        nameValuePair.add(new BasicNameValuePair(Constants.MobileNo,
                PreferencesUtils.getStringPreference(
                        getActivity(), Constants.PROPERTY_USERNAME, "")));
        nameValuePair.add(new BasicNameValuePair(Constants.Amount, "1"));
        asyncTask = new NoProgressAsynTask(getActivity(), mAdViewFirst, Constants.WALLET_CREDIT_URL,
                nameValuePair, creditWalletResponseCode, Constants.TITLE_RECHARGE_HISTORY, handler);
        asyncTask.execute();
    }

    /**
     * On success, the main balance view shows the cached WALLET_BALANCE plus one. This is built by
     * float addition and string concatenation, without two-decimal formatting; for example, "10.5"
     * becomes "11.5".
     */
    private void handleCreditWalletResponse()
    {
        try
        {
            if(Utils.getSelectedJsonString(asyncTask.get(),Constants.Status).
                    equalsIgnoreCase(Constants.Success))
            {
                Utils.showSnackBar(mAdViewFirst,getResources().getString(R.string.msg_wallet_credit));
                ((MainActivity)getActivity()).tvMainBalance.setText((Float.parseFloat(AppController.WALLET_BALANCE) + 1.0f) + "");
            }
            else
            {
                Utils.showSnackBar(mAdViewFirst,Utils.getSelectedJsonString(asyncTask.get(),
                        Constants.Error));
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
    }

    int getUpdatedBalanceResponseCode=2;
    /**
     * Requests wallet details under response code 2, sending the same mobile number and Amount "1"
     * fields as the credit call.
     */
    public void getUpdatedBalanceCall()
    {
        List<NameValuePair> nameValuePair= new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair(Constants.FUN, Constants.WALLET_DETAILS_FUNCTION));
        nameValuePair.add(new BasicNameValuePair(Constants.MobileNo,
                PreferencesUtils.getStringPreference(
                        getActivity(), Constants.PROPERTY_USERNAME, "")));
        nameValuePair.add(new BasicNameValuePair(Constants.Amount, "1"));
        asyncTask = new NoProgressAsynTask(getActivity(), mAdViewFirst, Constants.WALLET_DETAILS_URL,
                nameValuePair, getUpdatedBalanceResponseCode, Constants.TITLE_RECHARGE_HISTORY, handler);
        asyncTask.execute();
    }

    /**
     * Treats a reply the same way the credit handler does, showing the cached balance plus one on
     * success.
     */
    private void handleGetUpdatedBalanceResponse()
    {
        try
        {
            if(Utils.getSelectedJsonString(asyncTask.get(),Constants.Status).
                    equalsIgnoreCase(Constants.Success))
            {
                Utils.showSnackBar(mAdViewFirst,getResources().getString(R.string.msg_wallet_credit));
                ((MainActivity)getActivity()).tvMainBalance.setText((Float.parseFloat(AppController.WALLET_BALANCE) + 1.0f) + "");
            }
            else
            {
                Utils.showSnackBar(mAdViewFirst,Utils.getSelectedJsonString(asyncTask.get(),
                        Constants.Error));
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Every id must exist in content_main. A missing one leaves a null field that the later setup
     * calls dereference.
     */
    private void setWidgetReferences(View rootView)
    {
        tvNews = (TextView) rootView.findViewById(R.id.tvContentMainNews);
        tvAdditionalClick = (TextView) rootView.findViewById(R.id.tvAdditionalClick);
        mAdViewFirst  = (AdView) rootView.findViewById(R.id.adView);
        mAdViewSecond  = (AdView) rootView.findViewById(R.id.adViewSecond);
        mAdViewThird  = (AdView) rootView.findViewById(R.id.adViewThird);
    }

    //widgets
    TextView tvNews,tvAdditionalClick;
    AdView mAdViewFirst,mAdViewSecond,mAdViewThird,mAdViewForth,mAdViewFifth;
    AdRequest adRequest;
    private RewardedVideoAd mRewardedVideoAd;
    private boolean mIsRewardedVideoLoading;
    private final Object mLock = new Object();

    /**
     * One AdRequest is built once and reused for all three banners.
     */
    public void initAd()
    {
        adRequest= new AdRequest.Builder().build();
        mAdViewFirst.loadAd(adRequest);
        mAdViewSecond.loadAd(adRequest);
        mAdViewThird.loadAd(adRequest);

        // The rewarded ad instance gets its listener here, and each callback reports its stage
        // with a Toast.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
        {
            @Override
            public void onRewardedVideoAdLoaded()
            {
                // mLock guards mIsRewardedVideoLoading. A finished load, whether it succeeds or
                // fails, clears the flag so that loadRewardedVideoAd can request again.
                synchronized (mLock)
                {
                    mIsRewardedVideoLoading=false;
                }
                Toast.makeText(getActivity(), "onRewardedVideoAdLoaded",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdOpened()
            {
                Toast.makeText(getActivity(), "onRewardedVideoAdOpened",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoStarted()
            {
                Toast.makeText(getActivity(), "onRewardedVideoStarted",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdClosed()
            {
                Toast.makeText(getActivity(), "onRewardedVideoAdClosed",
                        Toast.LENGTH_SHORT).show();
                // Closing a rewarded video starts loading the next one, so an ad may be ready for
                // the next showing.
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Toast.makeText(getActivity(),
                        String.format(" onRewarded! currency: %s amount: %d", rewardItem.getType(),
                                rewardItem.getAmount()),
                        Toast.LENGTH_SHORT).show();
                // The granted amount is passed on to addCoins.
                addCoins(rewardItem.getAmount());
            }

            @Override
            public void onRewardedVideoAdLeftApplication()
            {
                Toast.makeText(getActivity(), "onRewardedVideoAdLeftApplication",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode)
            {
                synchronized (mLock)
                {
                    mIsRewardedVideoLoading=false;
                }
                Toast.makeText(getActivity(), "onRewardedVideoAdFailedToLoad "+errorCode,
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void loadRewardedVideoAd()
    {
        synchronized (mLock)
        {
            // A request is made only when no load is in flight and no ad is loaded yet, so
            // repeated calls during a load do nothing.
            if (!mIsRewardedVideoLoading && !mRewardedVideoAd.isLoaded())
            {
                mIsRewardedVideoLoading = true;
            /* with mediation use the following code */
                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice
                        ("YOUR_TEST_DEVICE_ID").addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

                // The ad unit id comes from the video_ad_id string resource.
                mRewardedVideoAd.loadAd(getResources().getString(R.string.video_ad_id), adRequest);
            }
        }
    }

    private void addCoins(int amount)
    {

    }

    @Override
    public boolean onFragmentBackPressed()
    {
        // The prompt receives handler and code 100, and handleMessage answers 100 by finishing the
        // hosting activity.
        Utils.showAlertWithHandler(getActivity(),"Exit","Yes",
                "No", "Are you sure you want to Exit?", true,handler,100);
        return true;
    }
}
