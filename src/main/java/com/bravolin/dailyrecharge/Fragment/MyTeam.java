/*
 * Fragment that fetches the logged-in user's team from the web service when its view is created,
 * then lists each member's first name and mobile number. onCreateView finds the ListView and
 * starts a CommonAsyncTask, which shows a progress dialog. On success, the handler receives
 * myTeamResponseCode. getTeamResponseData then parses the task's result into teamList for
 * TeamListAdapter. Back returns to a new MainScreen.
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

import com.bravolin.dailyrecharge.Adapter.TeamListAdapter;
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

/**
 * <h1>MyTeam</h1>
 * MyTeam class shows team details for
 * the logged in user.
 */
public class MyTeam extends BaseFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.list_view, null);
        lvTeamList= (ListView) rootView.findViewById(R.id.listView);
        getTeamDetailsCall();
        return rootView;
    }

    //widgets
    ListView lvTeamList;
    //objects
    CommonAsyncTask asyncTask;
    /**
     * Holds one map per member, keyed by Constants.firstname and Constants.mobileno, and is
     * rebuilt on each non-empty reply.
     */
    ArrayList<HashMap<String,String>> teamList;
    TeamListAdapter teamListAdapter;
    private void setAdapter()
    {
        teamListAdapter = new TeamListAdapter(getActivity(), teamList);
        lvTeamList.setAdapter(teamListAdapter);
    }
    //flags
    int myTeamResponseCode=0;

    /**
     * The request carries the team function and the mobile number saved under PROPERTY_USERNAME,
     * or an empty string if none is saved. The ListView anchors any snackbar from the task.
     */
    public void getTeamDetailsCall() {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair(Constants.FUN, Constants.MY_TEAM_FUNCTION));
        nameValuePair.add(new BasicNameValuePair(Constants.MobileNo,
                PreferencesUtils.getStringPreference(
                        getActivity(), Constants.PROPERTY_USERNAME, "")));
        asyncTask = new CommonAsyncTask(getActivity(), lvTeamList, Constants.MY_TEAM_URL,
                nameValuePair, myTeamResponseCode,Constants.TITLE_MY_TEAM,handler);
        asyncTask.execute();
    }

    /**
     * Only code 0 is handled. It arrives only when the reply was not "error", because the task
     * reports that case itself.
     */
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what==myTeamResponseCode)
            {
                getTeamResponseData();
            }
        }
    };

    public void getTeamResponseData()
    {
        JSONObject jsonObject = null;
        try
        {
            Log.e("TAG","JSON "+asyncTask.get());
            // get() returns at once here, because the handler runs only after the task has
            // finished. An empty reply means there is no team.
            if(asyncTask.get().isEmpty())
                Utils.showSnackBar(lvTeamList,"No Team List Available");
            else
            {
                teamList=new ArrayList<>();
                // The reply must be a JSON array. Each element is read as a string and parsed
                // again as an object; for example, [{"firstname":"A","mobileno":"1"}] yields one
                // map. Malformed text or a missing key throws JSONException, which is handled
                // below.
                JSONArray jsonArray = new JSONArray(asyncTask.get());
                for(int i=0;i<jsonArray.length();i++)
                {
                    jsonObject = new JSONObject(jsonArray.getString(i));
                    HashMap<String, String> hashmap = new HashMap<>();
                    hashmap.put(Constants.firstname, jsonObject.getString(Constants.firstname));
                    hashmap.put(Constants.mobileno, jsonObject.getString(Constants.mobileno));
                    teamList.add(hashmap);
                }
                // An empty array such as [] parses but leaves the list empty, so the same notice
                // is shown instead of an empty adapter.
                if (teamList != null && teamList.size() == 0)
                    Utils.showSnackBar(lvTeamList,"No Team List Available");
                else
                    setAdapter();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Parse failures show a snackbar, while interruption or task failure below is only
            // logged.
            Utils.showSnackBar(lvTeamList, "Something went wrong");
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
     * Back replaces this screen with a new MainScreen under the home title.
     */
    @Override
    public boolean onFragmentBackPressed()
    {
        ((MainActivity) getActivity()).replaceFragment(new MainScreen(), null,
                false, false,Constants.TITLE_HOME);
        return true;
    }
}
