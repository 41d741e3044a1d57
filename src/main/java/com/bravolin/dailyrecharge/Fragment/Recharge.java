/*
 * Lets the user request a mobile recharge that is checked against the wallet balance. onCreateView
 * finds the widgets, requests the operator list and then wires the Recharge button. When the
 * handler gets the operator reply, it fills the operator array and builds the operator spinner
 * from it. After validation a recharge request is sent, and a successful reply updates
 * AppController's wallet balance and the two balance labels in MainActivity. Both requests share
 * the asyncTask field, so the handler reads the task started last.
 */
package com.bravolin.dailyrecharge.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bravolin.dailyrecharge.AppController;
import com.bravolin.dailyrecharge.AsynTask.CommonAsyncTask;
import com.bravolin.dailyrecharge.Constants;
import com.bravolin.dailyrecharge.MainActivity;
import com.bravolin.dailyrecharge.R;
import com.bravolin.dailyrecharge.UI.BaseFragment;
import com.bravolin.dailyrecharge.Utils.PreferencesUtils;
import com.bravolin.dailyrecharge.Utils.Utils;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recharge extends BaseFragment {

    AppCompatSpinner spOperator, spAmount;
    Button btnRecharge;
    EditText etMobileNumber,etAmount;
    RadioGroup rgRechargeType;
    RadioButton rbPrepaid, rbPostpaid;
    CommonAsyncTask asyncTask;

    /**
     * Operator names in the order of the reply. The operator spinner is built from this same
     * array, so a spinner position indexes it directly.
     */
    String [] operator;
    /**
     * These codes are passed to the two requests and matched against msg.what in the handler.
     */
    int getOperatorResponseCode = 0;
    int requestRechargeResponseCode = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recharge,null);
        setWidgetReference(view);
        getOperatorCall();
        bindWidgetEventHandler();
        return view;
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive while the fragment is not added are dropped, since the branches
            // below use getActivity and getResources.
            if (!isAdded())
                return;
            if (msg.what == getOperatorResponseCode)      {
                getOperatorData();
                // The adapter is set right after parsing, so the spinner shows the array just
                // built; after a malformed reply that array is empty.
                setSpinnerAdapter(spOperator, operator);
            }
            else if (msg.what == requestRechargeResponseCode){
                handleRechargeRequestResponse();
            }

        }
    };
    private void bindWidgetEventHandler(){
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out only when validateInputs passes; a failure has already
                // shown its snackbar.
                if (validateInputs()){
                    rechargeRequestCall();
                }
            }
        });
    }
    /**
     * Checks in order and stops at the first failure: the phone number format, then a selected
     * operator, then the amount against the wallet. For example, amount "50" with WALLET_BALANCE
     * "30.5" gives 50 > 30.5 and is rejected, while an amount equal to the balance passes.
     */
    private boolean validateInputs(){
        boolean isAllfieldsValidate = false;
        if (!Utils.isValidPhoneNumber(etMobileNumber.getText().toString())){
            Utils.showSnackBar(etMobileNumber, getResources().getString(R.string.error_mobile_number));
        }
        else if (spOperator.getSelectedItem() == null){
            Utils.showSnackBar(spOperator, getResources().getString(R.string.error_operator));
        }
        else if (Float.parseFloat(spAmount.getSelectedItem().toString()) > Float.parseFloat(AppController.getInstance().WALLET_BALANCE)){
                Utils.showSnackBar(spAmount, getResources().getString(R.string.error_Invalid_amount));
        }
        else
        {
            isAllfieldsValidate = true;
        }
        return isAllfieldsValidate;
    }
    private void setWidgetReference(View view){
        spOperator = (AppCompatSpinner)view.findViewById(R.id.spRechargeSelectOperator);
        etMobileNumber = (EditText)view.findViewById(R.id.etRechargeMobileNumber);
        spAmount = (AppCompatSpinner) view.findViewById(R.id.spRechargeSelectAmount);
        etAmount = (EditText)view.findViewById(R.id.etRechargeAmount);
        rgRechargeType = (RadioGroup)view.findViewById(R.id.rgRechargeType);
        rbPrepaid = (RadioButton)view.findViewById(R.id.rbRechargePrepaid);
        rbPostpaid = (RadioButton)view.findViewById(R.id.rbRechargePostPaid);
        btnRecharge = (Button)view.findViewById(R.id.btnRechargeNow);
    }

    /**
     * On success an alert is shown, and the Balance from the reply replaces WALLET_BALANCE for
     * later validations. Both labels show that balance with two decimals, so "125.5" appears as
     * "125.50".
     */
    private void handleRechargeRequestResponse(){
        try {
            if (Utils.getSelectedJsonString(asyncTask.get(), Constants.Status).equalsIgnoreCase(Constants.Success)){
                Utils.showAlert(getActivity(), Constants.TITLE_RECHARGE, getResources().getString(R.string.msg_recharge_request));
                AppController.getInstance().WALLET_BALANCE = Utils.getSelectedJsonString(asyncTask.get(), Constants.Balance);
                ((MainActivity)getActivity()).tvMainBalance.setText(String.format("%.2f",Float.parseFloat(Utils.getSelectedJsonString(asyncTask.get(), Constants.Balance))));
                ((MainActivity)getActivity()).tvWalletBalance.setText(String.format("%.2f",Float.parseFloat(Utils.getSelectedJsonString(asyncTask.get(), Constants.Balance))));
            }
            else{
                // Otherwise the reply's Error value is the snackbar text.
                Utils.showSnackBar(btnRecharge, Utils.getSelectedJsonString(asyncTask.get(), Constants.Error));
            }
        } catch (InterruptedException e) {
            // Interruption or a failed task is only logged, and the balance is left unchanged.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public void rechargeRequestCall(){

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.RECHARGE_REQUEST_FUNCTION));
        nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, etMobileNumber.getText().toString()));
        // The position lines up with operator because setSpinnerAdapter built the spinner from
        // that array.
        nameValuePairs.add(new BasicNameValuePair(Constants.Operator, operator[spOperator.getSelectedItemPosition()]));
        nameValuePairs.add(new BasicNameValuePair(Constants.Amount, spAmount.getSelectedItem().toString()));
        // The label text of the chosen radio button is sent as the recharge type.
        nameValuePairs.add(new BasicNameValuePair(Constants.Type      , getSelectedRechargeType()));
        // RequestAppMobileNo carries the number stored under PROPERTY_USERNAME, which is separate
        // from MobileNo, the number typed in to be recharged.
        nameValuePairs.add(new BasicNameValuePair(Constants.RequestAppMobileNo, PreferencesUtils.getStringPreference(getActivity(), Constants.PROPERTY_USERNAME, "")));

        asyncTask = new CommonAsyncTask(getActivity(), btnRecharge, Constants.RECHARGE_REQUEST_URL, nameValuePairs, requestRechargeResponseCode, Constants.TITLE_RECHARGE, handler);
        asyncTask.execute();
    }

    /**
     * Any checked id other than the prepaid button, including -1 when none is checked, returns the
     * postpaid label.
     */
    private String getSelectedRechargeType() {
        if (rgRechargeType.getCheckedRadioButtonId() == R.id.rbRechargePrepaid){
            return rbPrepaid.getText().toString();
        }
        else{
            return rbPostpaid.getText().toString();
        }
    }

    public void getOperatorCall(){

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.OPERATOR_DETAILS_FUNCTION));

        asyncTask = new CommonAsyncTask(getActivity(), btnRecharge, Constants.OPERATOR_DETAILS_URL, nameValuePairs, getOperatorResponseCode, Constants.TITLE_RECHARGE, handler);
        asyncTask.execute();
    }

    public void getOperatorData(){
        try {
            JSONArray jsonArray;
            Log.e("TAG", "JSON "+asyncTask.get());
            jsonArray = new JSONArray(asyncTask.get());
            // Sized to the reply, so index i of operator matches element i of the array.
            operator = new String[jsonArray.length()];

            for (int i = 0; i< jsonArray.length(); i++){
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                operator[i] = jsonObject.getString(Constants.OperatorName);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply leaves an empty operator list, even if some names were already
            // read, so validation then reports that no operator is selected.
            operator = new String[0];
            Utils.showSnackBar(spOperator, "Something went wrong");
        } catch (InterruptedException e) {
            // Interruption or a failed task is only logged, and operator keeps its previous value.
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

    private void setSpinnerAdapter(Spinner spinner, String[] list) {
        // Uses the app's own layouts for the closed spinner item and for its drop-down rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(adapter);
    }
}
