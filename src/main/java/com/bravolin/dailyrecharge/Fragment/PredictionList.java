/*
 * Shows prediction entries in a list. onCreateView inflates the list layout and starts a
 * CommonAsyncTask for the predictor-details function. When the handler gets a message whose what
 * equals predictDetailsResponseCode, getPredictionListData reads the task's result, turns each
 * JSON element into a string map and hands the list to a PredictionListAdapter. A menu item shows
 * the rules, and Back goes to MainScreen.
 */
package com.bravolin.dailyrecharge.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravolin.dailyrecharge.Adapter.PredictionListAdapter;
import com.bravolin.dailyrecharge.AppController;
import com.bravolin.dailyrecharge.AsynTask.CommonAsyncTask;
import com.bravolin.dailyrecharge.Constants;
import com.bravolin.dailyrecharge.MainActivity;
import com.bravolin.dailyrecharge.R;
import com.bravolin.dailyrecharge.UI.BaseFragment;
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

public class PredictionList extends BaseFragment {

    ArrayList<HashMap<String,String>> predictionList;
    ListView lvPredictionList;
    PredictionListAdapter predictionListAdapter;
    CommonAsyncTask asyncTask;

    /**
     * This code is handed to CommonAsyncTask in getPredictionListCall. It is the only msg.what
     * value the handler acts on, and any other message is ignored.
     */
    int predictDetailsResponseCode = 0;
    int teamOnePredictCallRequest = 1;
    int teamTwoPredictCallRequest = 2;

    int teamOnePredictResponse = 3;
    int teamTwoPredictResponse = 4;

    public PredictionList() {
    }


    /**
     * Built with the no-argument constructor, so handleMessage runs on the Looper of the thread
     * that constructs this fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage(msg);

            if (msg.what == predictDetailsResponseCode) {
                getPredictionListData();
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.list_view, null);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called, which add and
        // handle the rules item.
        setHasOptionsMenu(true);
        lvPredictionList = (ListView)view.findViewById(R.id.listView);
        // lvPredictionList must be found first because the task is given it, and it also anchors
        // the snackbars in getPredictionListData.
        getPredictionListCall();
        return view;
    }

    private void setAdapter(){
        // A new adapter over the freshly built list is made on every successful load, replacing
        // any earlier one.
        predictionListAdapter = new PredictionListAdapter(getActivity(),predictionList);
        lvPredictionList.setAdapter(predictionListAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch(item.getItemId())
        {
            // Only the rules item is handled here; every other id goes to the superclass, and its
            // return value is passed on.
            case R.id.action_rules:
                Utils.showAlert(getActivity(),"Prediction Rules", AppController.RULES);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void getPredictionListCall(){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.PREDICTOR_DETAILS_FUNCTION));

        // The response code passed here is what the handler compares with msg.what to route the
        // result back to getPredictionListData.
        asyncTask = new CommonAsyncTask(getActivity(), lvPredictionList, Constants.PREDICTOR_LIST_URL, nameValuePairs, predictDetailsResponseCode, Constants.TITLE_PREDICTION, handler);
        asyncTask.execute();
    }

    public void getPredictionListData(){
        try {
            JSONArray jsonArray;
            // get() returns the task's result, declaring InterruptedException and
            // ExecutionException; the result is read several times below.
            Log.e("TAG", "JSON "+asyncTask.get());
            // An empty result shows a snackbar and leaves predictionList and the adapter as they
            // were.
            if (asyncTask.get().isEmpty()){
                Utils.showSnackBar(lvPredictionList, "No History Available");
            }else {
                predictionList = new ArrayList<HashMap<String,String>>();
                jsonArray = new JSONArray(asyncTask.get());

                for (int i = 0; i< jsonArray.length(); i++){
                    // Each element is fetched as a string and parsed again, so an element may be a
                    // nested object or a string holding JSON; both give the same map.
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                    HashMap<String,String> hashMap = new HashMap<String, String>();

                    // getString coerces numbers to text, so a score of 3 is stored as "3". It
                    // throws JSONException when a key is absent, so one missing key drops the
                    // whole list and no adapter is set.
                    hashMap.put(Constants.predictor_id,jsonObject.getString(Constants.predictor_id));
                    hashMap.put(Constants.team1,jsonObject.getString(Constants.team1));
                    hashMap.put(Constants.team2,jsonObject.getString(Constants.team2));
                    hashMap.put(Constants.isopen,jsonObject.getString(Constants.isopen));
                    hashMap.put(Constants.team1score,jsonObject.getString(Constants.team1score));
                    hashMap.put(Constants.team2score,jsonObject.getString(Constants.team2score));
                    hashMap.put(Constants.amount,jsonObject.getString(Constants.amount));

                    predictionList.add(hashMap);
                }

                setAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showSnackBar(lvPredictionList, "Something went wrong");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFragmentBackPressed() {

        ((MainActivity)getActivity()).replaceFragment(new MainScreen(), null, false, false,Constants.TITLE_HOME);
        return true;
    }
}
