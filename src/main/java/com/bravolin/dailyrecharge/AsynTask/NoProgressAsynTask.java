/*
 * Runs the same request-and-notify flow as the progress-dialog task, but shows nothing while the
 * request runs. doInBackground posts the name-value pairs to the URL through Utils. On the main
 * thread, onPostExecute either shows a snackbar for an "error" reply or sends responseCode to the
 * handler. The receiver then reads the reply text with get().
 */
package com.bravolin.dailyrecharge.AsynTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.bravolin.dailyrecharge.UI.TransparentProgressDialog;
import com.bravolin.dailyrecharge.Utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * <h1>NoProgressAsynTask</h1>
 * NoProgressAsynTask class used for common async processing and without progress dialog.
 */

public class NoProgressAsynTask extends AsyncTask<Void,Void,String>
{
    String url;
    TransparentProgressDialog dialog;
    ProgressDialog progressDialog;
    View view;
    Context context;
    int responseCode;
    List<NameValuePair> nameValuePairs;
    Handler handler;
    String title;

    public NoProgressAsynTask(Context context, View view, String url, List<NameValuePair> nameValuePairs, int responseCode, String title, Handler handler)
    {
        this.url=url;
        this.view=view;
        this.nameValuePairs=nameValuePairs;
        this.context=context;
        this.responseCode=responseCode;
        this.handler=handler;
        this.title=title;
    }
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(Void... params)
    {
        //service call
        return Utils.getDataFromWebService(nameValuePairs,url);
    }
    @Override
    protected void onPostExecute(String response)
    {
        super.onPostExecute(response);
        Log.d("result",response);
        // The comparison ignores case, so "ERROR" also takes this branch, and nothing reaches the
        // handler then.
        if(response.equalsIgnoreCase("error"))
            Utils.showSnackBar(view, "Something went wrong");
        else
        {
            // The code is posted to the handler's queue rather than handled inline. The receiver
            // therefore runs after onPostExecute returns, when the task reports FINISHED and get()
            // returns at once.
            handler.sendEmptyMessage(responseCode);
        }
    }
}
