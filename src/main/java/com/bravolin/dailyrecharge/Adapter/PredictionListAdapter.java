/*
 * Shows one row per prediction match, each with two score fields and two predict buttons, and
 * sends the chosen team and score to the server. A click with a filled score stores that row's
 * team, score, predictor id and the clicked button in shared fields, then opens a confirmation
 * through Utils.showAlertWithHandler with the handler and code predictRequestCall. The handler
 * maps that code to getPredictionRequestCall, which builds the request from the stored fields and
 * starts a CommonAsyncTask carrying code teamPredictResponse. The handler maps that second code to
 * handlePredictRequestResponse, which reads the task's result and updates the balances shown in
 * MainActivity.
 */
package com.bravolin.dailyrecharge.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolin.dailyrecharge.AppController;
import com.bravolin.dailyrecharge.AsynTask.CommonAsyncTask;
import com.bravolin.dailyrecharge.Constants;
import com.bravolin.dailyrecharge.MainActivity;
import com.bravolin.dailyrecharge.R;
import com.bravolin.dailyrecharge.Utils.PreferencesUtils;
import com.bravolin.dailyrecharge.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PredictionListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> predictionList;
    /**
     * Kept so that handlePredictRequestResponse can read the result of the latest request started
     * by getPredictionRequestCall.
     */
    CommonAsyncTask asyncTask;
    /**
     * The button last clicked, which anchors the snackbars and is passed to CommonAsyncTask.
     */
    View view;

    /**
     * Set by the last accepted click and read later by getPredictionRequestCall, so only one
     * pending prediction is held at a time, whatever row it came from.
     */
    String predictionId, teamName, teamScore;

    /**
     * The message what codes the handler dispatches on: 0 starts the request and 2 handles its
     * response.
     */
    int predictRequestCall = 0, teamPredictResponse = 2;

    public PredictionListAdapter(Context context, ArrayList<HashMap<String, String>> predictionList) {
        this.context = context;
        this.predictionList = predictionList;
    }

    @Override
    public int getCount() {
        return predictionList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // With a null parent, the row root's layout attributes are not applied against the
            // list.
            convertView = LayoutInflater.from(context).inflate(R.layout.predict_dataset, null);
            holder = new Holder();
            holder.tvTeamName = (TextView) convertView.findViewById(R.id.tvPredictDatasetTeamNames);
            holder.tvWinningAmount = (TextView) convertView.findViewById(R.id.tvPredictDatasetWinningAmount);

            holder.etTeamOneScore = (EditText) convertView.findViewById(R.id.etPredictDatasetTeamOneScore);
            holder.etTeamTwoScore = (EditText) convertView.findViewById(R.id.etPredictDatasetTeamTwoScore);

            holder.btnPredictTeamOne = (com.rey.material.widget.Button) convertView.findViewById(R.id.btnPredictDatasetTeamOnePredict);
            holder.btnPredictTeamTwo = (com.rey.material.widget.Button) convertView.findViewById(R.id.btnPredictDatasetTeamTwoPredict);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Rows are read by Constants keys, and a missing key gives null, which string
        // concatenation shows as the text "null".
        holder.tvTeamName.setText(predictionList.get(position).get(Constants.team1) + " vs " + predictionList.get(position).get(Constants.team2));

        holder.tvWinningAmount.setText("Win " + context.getResources().getString(R.string.rs) + " " + predictionList.get(position).get(Constants.amount));

        holder.etTeamOneScore.setHint(predictionList.get(position).get(Constants.team1) + " Score");
        holder.etTeamTwoScore.setHint(predictionList.get(position).get(Constants.team2) + " Score");

        // The final copy lets the listeners reach this row's views. Listeners are set again on
        // every bind, so a recycled row acts for its new position.
        final Holder holder1 = holder;

        holder.btnPredictTeamOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty score stops the click with a snackbar, and no confirmation or request
                // follows.
                if (holder1.etTeamOneScore.getText().toString().isEmpty()){
                    Utils.showSnackBar(holder1.etTeamOneScore, "Enter Team " + predictionList.get(position).get(Constants.team1) + " Score");
                }else {
                    view = holder1.btnPredictTeamOne;

                    teamName = predictionList.get(position).get(Constants.team1);
                    teamScore = holder1.etTeamOneScore.getText().toString();
                    predictionId = predictionList.get(position).get(Constants.predictor_id);

                    // The last argument is the what code that the handler maps to
                    // getPredictionRequestCall.
                    Utils.showAlertWithHandler(context, Constants.TITLE_PREDICTION, "Yes", "No", context.getResources().getString(R.string.msg_predict_deduct), true, handler, predictRequestCall);
                }
            }
        });

        holder.btnPredictTeamTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder1.etTeamTwoScore.getText().toString().isEmpty()){
                    Utils.showSnackBar(holder1.etTeamTwoScore, "Enter Team " + predictionList.get(position).get(Constants.team2) + " Score");
                }else {
                    view = holder1.btnPredictTeamTwo;

                    teamName = predictionList.get(position).get(Constants.team2);
                    teamScore = holder1.etTeamTwoScore.getText().toString();
                    predictionId = predictionList.get(position).get(Constants.predictor_id);

                    Utils.showAlertWithHandler(context, Constants.TITLE_PREDICTION, "Yes", "No", context.getResources().getString(R.string.msg_predict_deduct), true, handler, predictRequestCall);
                }
            }
        });

        return convertView;
    }

    class Holder {
        TextView tvTeamName, tvWinningAmount;
        EditText etTeamOneScore, etTeamTwoScore;
        com.rey.material.widget.Button btnPredictTeamOne, btnPredictTeamTwo;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * adapter.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == predictRequestCall){
                getPredictionRequestCall();
            }else if (msg.what == teamPredictResponse){
                handlePredictRequestResponse();
            }
        }
    };

    public void getPredictionRequestCall() {

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.PREDICT_REQUEST_FUNCTION));
        // The user's number comes from saved preferences, and is empty when none is stored.
        nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(context, Constants.PROPERTY_USERNAME, "")));
        nameValuePairs.add(new BasicNameValuePair(Constants.PredictorId, predictionId));
        nameValuePairs.add(new BasicNameValuePair(Constants.Team, teamName));
        nameValuePairs.add(new BasicNameValuePair(Constants.Score, teamScore));

        asyncTask = new CommonAsyncTask(context, view, Constants.PREDICT_REQUEST_URL, nameValuePairs, teamPredictResponse, Constants.TITLE_PREDICTION, handler);
        asyncTask.execute();
    }

    private void handlePredictRequestResponse() {
        try {
            // asyncTask.get() waits for the task's result and is called again for each field read.
            // The status is compared without regard to case. On success a Balance of "125.5" is
            // shown as "125.50" in both balance views and stored unformatted in AppController.
            if (Utils.getSelectedJsonString(asyncTask.get(), Constants.Status).equalsIgnoreCase(Constants.Success)){

                ((MainActivity)context).tvMainBalance.setText(String.format("%.2f", Float.parseFloat(Utils.getSelectedJsonString(asyncTask.get(), Constants.Balance))));
                ((MainActivity)context).tvWalletBalance.setText(String.format("%.2f", Float.parseFloat(Utils.getSelectedJsonString(asyncTask.get(), Constants.Balance))));
                AppController.getInstance().WALLET_BALANCE = Utils.getSelectedJsonString(asyncTask.get(), Constants.Balance);

                Utils.showSnackBar(view, context.getResources().getString(R.string.msg_predict));
            }else {
                Utils.showSnackBar(view, Utils.getSelectedJsonString(asyncTask.get(), Constants.Error));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
}
