/*
 * Loads the user's wallet history and shows it in a list, in the same way as the recharge history
 * screen. onCreateView starts a CommonAsyncTask with the wallet history function and the stored
 * username, passing the handler and response code 0. A handler message with that what makes
 * getWalletHistoryData read the task's result, parse it as a JSON array of records with three
 * string fields each, and bind them through WalletHistoryAdapter. The back action returns to
 * MainScreen.
 */
package com.bravolin.dailyrecharge.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravolin.dailyrecharge.Adapter.WalletHistoryAdapter;
import com.bravolin.dailyrecharge.AsynTask.CommonAsyncTask;
import com.bravolin.dailyrecharge.Constants;
import com.bravolin.dailyrecharge.MainActivity;
import com.bravolin.dailyrecharge.R;
import com.bravolin.dailyrecharge.UI.BaseFragment;
import com.bravolin.dailyrecharge.Utils.PreferencesUtils;
import com.bravolin.dailyrecharge.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistory extends BaseFragment {

    /**
     * Request code given to the task; handleMessage only reacts when msg.what equals it.
     */
    int walletHistoryResponseCode = 0;

    /*
     * View Widgets
     */
    ListView lvWalletHistory;

    /*
     * Local variables
     */
    CommonAsyncTask asyncTask;
    /**
     * Rebuilt from scratch on each non-empty result.
     */
    ArrayList<HashMap<String, String>> walletHistoryList;
    WalletHistoryAdapter walletHistoryAdapter;
    /**
     * Parsing is started from handleMessage, on the looper of the thread that created this
     * handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == walletHistoryResponseCode) {
                getWalletHistoryData();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, null);
        lvWalletHistory = (ListView) view.findViewById(R.id.listView);
        // The request is sent before the view is returned; lvWalletHistory is set first because
        // the task takes it.
        getWalletHistoryCall();
        return view;
    }

    /**
     * Needs walletHistoryList to be filled before it is called; each call creates a new adapter.
     */
    private void setAdapter() {
        walletHistoryAdapter = new WalletHistoryAdapter(getActivity(), walletHistoryList);
        lvWalletHistory.setAdapter(walletHistoryAdapter);
    }

    public void getWalletHistoryCall() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.WALLET_HISTORY_FUNCTION));
        nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(getActivity(), Constants.PROPERTY_USERNAME, "")));
        // The asyncTask field holds this request so getWalletHistoryData can read its result
        // later.
        asyncTask = new CommonAsyncTask(getActivity(), lvWalletHistory, Constants.WALLET_HISTORY_URL, nameValuePairs, walletHistoryResponseCode, Constants.TITLE_WALLET_HISTORY, handler);
        asyncTask.execute();
    }

    public void getWalletHistoryData() {
        try {
            Log.e("TAG", "JSON " + asyncTask.get());
            // An empty result gives "No History Available" and leaves the list unchanged.
            if (asyncTask.get().isEmpty()) {
                Utils.showSnackBar(lvWalletHistory, "No History Available");
            } else {
                walletHistoryList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(asyncTask.get());
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A missing amount, transaction_date or wallet_id in any record throws
                    // JSONException, so no adapter is set and the error snackbar is shown.
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put(Constants.amount, jsonObject.getString(Constants.amount));
                    hashMap.put(Constants.transaction_date, jsonObject.getString(Constants.transaction_date));
                    hashMap.put(Constants.wallet_id, jsonObject.getString(Constants.wallet_id));
                    walletHistoryList.add(hashMap);
                }
                setAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showSnackBar(lvWalletHistory, "Something went wrong");
        } catch (InterruptedException e) {
            // Interrupted or failed tasks are only logged.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFragmentBackPressed() {
        ((MainActivity) getActivity()).replaceFragment(new MainScreen(), null, false, false, Constants.TITLE_HOME);
        // true is passed on by BaseFragment as the acknowledgement.
        return true;
    }

}
