/*
 * Turns an "OnBackPressed" broadcast into a call to the subclass's onFragmentBackPressed and
 * answers with an "acknowledgement" broadcast that carries the result. The receiver is registered
 * in onResume and unregistered in onPause, so only the fragment in the resumed state answers.
 */
package com.bravolin.dailyrecharge.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    /**
     * Holds the latest onFragmentBackPressed result.
     */
    public boolean isExit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    BroadcastReceiver brOnBackPress = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            isExit = onFragmentBackPressed();
            Intent i = new Intent("acknowledgement");
            // isBackAsUp is echoed back unchanged, defaulting to false when the sender left it
            // out.
            boolean isHomeAsBackPress = intent.getBooleanExtra("isBackAsUp", false);
            i.putExtra("acknowledgement", isExit);
            i.putExtra("isBackAsUp", isHomeAsBackPress);
            getActivity().sendBroadcast(i);
        }
    };

    @Override
    public void onResume() {
        // Registered here and removed in onPause so the register and unregister calls stay paired.
        getActivity().registerReceiver(brOnBackPress, new IntentFilter(
                "OnBackPressed"));
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(brOnBackPress);
        super.onPause();

    }

    /**
     * The returned value is sent as the acknowledgement extra.
     */
    public abstract boolean onFragmentBackPressed();
}
