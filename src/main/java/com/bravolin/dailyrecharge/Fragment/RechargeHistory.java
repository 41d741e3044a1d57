/*
 * Loads the signed-in user's recharge history and shows it in a list. onCreateView inflates the
 * list and at once starts a CommonAsyncTask, giving it the request parameters, the handler and
 * response code 0. When the handler gets a message whose what equals that code,
 * getRechargeHistoryData reads the task's result and parses it as a JSON array. Each record
 * becomes a map of nine string fields, and the maps are bound to the list through
 * RechargeHistoryAdapter. The back action replaces this screen with MainScreen.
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

import com.bravolin.dailyrecharge.Adapter.RechargeHistoryAdapter;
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

public class RechargeHistory extends BaseFragment {

    /**
     * Passed to the task and compared with msg.what in the handler; a message with any other what
     * is ignored.
     */
    int getRechargeHistoryResponseCode = 0;

    /*
     * View Widgets
     */
    ListView lvRechargeHistory;

    /*
     * Local variables
     */
    CommonAsyncTask asyncTask;
    /**
     * Replaced with a new list on each non-empty result, so the adapter only holds the records
     * from the latest response.
     */
    ArrayList<HashMap<String, String>> rechargeHistoryList;
    RechargeHistoryAdapter rechargeHistoryAdapter;
    /**
     * handleMessage is where parsing starts, so getRechargeHistoryData runs on the looper of the
     * thread that created this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == getRechargeHistoryResponseCode) {
                getRechargeHistoryData();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.list_view, null);
        lvRechargeHistory = (ListView) view.findViewById(R.id.listView);
        // lvRechargeHistory is assigned just above, which matters because the call hands that list
        // view to the task.
        getRechargeHistoryCall();
        return view;
    }

    /**
     * Builds a new adapter on each call rather than updating an old one, and expects
     * rechargeHistoryList to be filled first.
     */
    private void setAdapter() {
        rechargeHistoryAdapter = new RechargeHistoryAdapter(getActivity(), rechargeHistoryList);
        lvRechargeHistory.setAdapter(rechargeHistoryAdapter);
    }

    public void getRechargeHistoryCall() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.RECHARGE_HISTORY_FUNCTION));
        // The stored username is sent as the mobile number, with "" sent when none is stored.
        nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(getActivity(), Constants.PROPERTY_USERNAME, "")));
        // The task is kept in a field because getRechargeHistoryData reads its result later; a
        // second call replaces it.
        asyncTask = new CommonAsyncTask(getActivity(), lvRechargeHistory, Constants.RECHARGE_HISTORY_URL, nameValuePairs, getRechargeHistoryResponseCode, Constants.TITLE_RECHARGE_HISTORY, handler);
        asyncTask.execute();
    }

    public void getRechargeHistoryData() {
        try {
            Log.e("TAG", "JSON " + asyncTask.get());
            // On an empty result the snackbar is shown and the list keeps whatever adapter it had.
            if (asyncTask.get().isEmpty()) {
                Utils.showSnackBar(lvRechargeHistory, "No History Available");
            } else {
                rechargeHistoryList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(asyncTask.get());
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is taken as a string and parsed again as an object.
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                    HashMap<String, String> hashMap = new HashMap<>();
                    // getString throws JSONException for a missing key, so one bad record stops
                    // the whole parse; with three records where the second has no status, no
                    // adapter is set and "Something went wrong" appears.
                    hashMap.put(Constants.request_id, jsonObject.getString(Constants.request_id));
                    hashMap.put(Constants.mobile_no, jsonObject.getString(Constants.mobile_no));
                    hashMap.put(Constants.operator_name, jsonObject.getString(Constants.operator_name));
                    hashMap.put(Constants.amount, jsonObject.getString(Constants.amount));
                    hashMap.put(Constants.type, jsonObject.getString(Constants.type));
                    hashMap.put(Constants.request_date, jsonObject.getString(Constants.request_date));
                    hashMap.put(Constants.status, jsonObject.getString(Constants.status));
                    hashMap.put(Constants.remarks, jsonObject.getString(Constants.remarks));
                    hashMap.put(Constants.user_id, jsonObject.getString(Constants.user_id));
                    rechargeHistoryList.add(hashMap);
                }
                setAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showSnackBar(lvRechargeHistory, "Something went wrong");
        } catch (InterruptedException e) {
            // An interrupted or failed task is only logged, and the user sees no message.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFragmentBackPressed() {
        ((MainActivity) getActivity()).replaceFragment(new MainScreen(), null, false, false, Constants.TITLE_HOME);
        // Returning true is sent on by BaseFragment as the acknowledgement extra.
        return true;
    }

}
