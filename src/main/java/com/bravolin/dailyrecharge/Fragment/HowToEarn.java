/*
 * Fragment that shows the help text from AppController.HELP in a single TextView and sends the
 * back button to the home screen.
 */
package com.bravolin.dailyrecharge.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.dailyrecharge.AppController;
import com.bravolin.dailyrecharge.Constants;
import com.bravolin.dailyrecharge.MainActivity;
import com.bravolin.dailyrecharge.R;
import com.bravolin.dailyrecharge.UI.BaseFragment;

/**
 * <h1>HowToEarn</h1>
 * HowToEarn class shows how user can earn
 * money by using this app.
 */
public class HowToEarn extends BaseFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root layout params of the help layout are not
        // resolved against the container.
        View rootView = inflater.inflate(R.layout.help, null);
        tvHowToEarn = (TextView) rootView.findViewById(R.id.tvHowToEarn);
        tvHowToEarn.setText(AppController.HELP);
        return rootView;
    }

    //widgets
    TextView tvHowToEarn;

    /**
     * Back replaces this fragment with a new MainScreen under the home title, then returns true.
     */
    @Override
    public boolean onFragmentBackPressed() {
        ((MainActivity) getActivity()).replaceFragment(new MainScreen(), null,
                false, false, Constants.TITLE_HOME);
        return true;    }
}
