/*
 * Shows the signed-in user's referral code and shares an invitation that carries it. Building the
 * view starts a profile request for the saved mobile number. When the handler gets a message whose
 * code matches, it reads the task's result as a JSON array and puts the code into the text view.
 * The share button later copies whatever that view shows into a plain-text send intent with a
 * store link for this package. Pressing back replaces the fragment with the home screen.
 */
package com.bravolin.dailyrecharge.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.dailyrecharge.AsynTask.CommonAsyncTask;
import com.bravolin.dailyrecharge.Constants;
import com.bravolin.dailyrecharge.MainActivity;
import com.bravolin.dailyrecharge.R;
import com.bravolin.dailyrecharge.UI.BaseFragment;
import com.bravolin.dailyrecharge.Utils.PreferencesUtils;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * <h1>ReferAndEarn</h1>
 * ReferAndEarn class shows the user's referral code and shares an invitation with it.
 */
public class ReferAndEarn extends BaseFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.refer_and_earn, null);
        tvReferralCode = (TextView) rootView.findViewById(R.id.tvReferAndEarnCode);
        btnShare = (Button) rootView.findViewById(R.id.btnReferAndEarnShare);
        // The request has to start after tvReferralCode is found, because the task is given that
        // view. If the button is pressed before the reply arrives, the invitation carries whatever
        // text the layout shows at that moment.
        getProfileCall();
        bindWidgetEventHandler();
        return rootView;
    }

    //widgets
    TextView tvReferralCode;
    Button btnShare;
    //objects
    CommonAsyncTask asyncTask;
    //flags
    int getProfileResponseCode = 0;

    private void bindWidgetEventHandler()
    {
        btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is the invite string, a space, the code currently shown, then a newline
                // and the store page link built from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.msg_refer_invite)
                        + " " + tvReferralCode.getText() + "\nhttp://play.google.com/store/apps/details?id="
                        + getActivity().getPackageName());
                startActivity(Intent.createChooser(intent, Constants.TITLE_REFER_AND_EARN));
            }
        });
    }

    public void getProfileCall()
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.PROFILE_FUNCTION));
        nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(getActivity(), Constants.PROPERTY_USERNAME, "")));
        asyncTask = new CommonAsyncTask(getActivity(), tvReferralCode, Constants.PROFILE_URL, nameValuePairs, getProfileResponseCode, Constants.TITLE_REFER_AND_EARN, handler);
        asyncTask.execute();
    }

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Comparing msg.what with the code given to the task means only this request's reply
            // is handled here.
            if (msg.what == getProfileResponseCode)
            {
                try
                {
                    // Each array element overwrites the text, so the last object's ReferalCode is
                    // the one shown. An empty array leaves the text unchanged.
                    JSONArray jsonArray = new JSONArray(asyncTask.get());
                    for (int i = 0; i < jsonArray.length(); i++)
                        tvReferralCode.setText(jsonArray.getJSONObject(i).getString(Constants.ReferalCode));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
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
        }
    };

    @Override
    public boolean onFragmentBackPressed()
    {
        ((MainActivity) getActivity()).replaceFragment(new MainScreen(), null,
                false, false, Constants.TITLE_HOME);
        return true;
    }
}
