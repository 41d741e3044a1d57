/*
 * Shows and edits the profile of the user whose number is stored under PROPERTY_USERNAME.
 * onCreateView finds the widgets, requests the profile and then wires the buttons. Each of the
 * three request methods builds form pairs, starts a CommonAsyncTask with its own response code,
 * and the handler routes that code to the method that reads the reply. All three share one
 * asyncTask field, so a reply handler always reads the result of whichever request was started
 * last.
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
import android.widget.EditText;
import android.widget.TextView;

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

public class Profile extends BaseFragment {

    EditText etName, etOldPassword, etNewPassword;
    Button btnUpdateProfile, btnChangePassword, btnClear;
    TextView tvMobileNumber, tvReferralCode;
    CommonAsyncTask asyncTask;

    /**
     * Codes 0, 1 and 2 are passed to the three requests and compared with msg.what, so they must
     * stay distinct for each reply to reach the right method.
     */
    int getProfileResponseCode = 0;
    int updateProfileResponseCode = 1;
    int changePasswordCall = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile,null);
        // Widgets must be found before getProfileCall, which passes btnUpdateProfile to the task,
        // and before bindWidgetEventHandler attaches listeners to them.
        setWidgetReferences(view);
        getProfileCall();
        bindWidgetEventHandler();
        return view;
    }

    /**
     * Dispatches on msg.what; a code that matches none of the three branches is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == getProfileResponseCode){
                getUserData();
            }
            else if (msg.what == updateProfileResponseCode){
                handleUpdateProfileResponse();
            }
            else if (msg.what == changePasswordCall){
                handleChangePasswordResponse();
            }
        }
    };

    private void bindWidgetEventHandler(){
        btnUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is rejected here; any other text, including spaces only, is
                // sent to the server.
                if (etName.getText().toString().isEmpty()){
                    Utils.showSnackBar(etName, getResources().getString(R.string.err_name_empty));
                }else{
                    updateProfileCall();
                }
            }
        });

        // The change is sent only after validatePassword passes; a failing check has already shown
        // its own snackbar.
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePassword()){
                    changePasswordCall();
                }
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear empties only the two password fields; the name is left as it is.
                etNewPassword.setText("");
                etOldPassword.setText("");
            }
        });
    }

    /**
     * Returns true only when both password fields are filled and differ ignoring case. For
     * example, old "Secret" and new "secret" count as equal and are rejected. The first failing
     * check shows its snackbar, and the later check is skipped.
     */
    private boolean validatePassword(){
        boolean isSuccess = false;
        if (etNewPassword.getText().toString().isEmpty() || etOldPassword.getText().toString().isEmpty()){
            Utils.showSnackBar(etNewPassword, getResources().getString(R.string.error_password_empty));
        }
        else if (etOldPassword.getText().toString().equalsIgnoreCase(etNewPassword.getText().toString())){
            Utils.showSnackBar(etNewPassword, getResources().getString(R.string.error_password));
        }
        else{
            isSuccess = true;
        }

        return isSuccess;
    }

    private void setWidgetReferences(View view){
        etName = (EditText)view.findViewById(R.id.etProfileUserName);
        etOldPassword = (EditText)view.findViewById(R.id.etProfileOldPassword);
        etNewPassword= (EditText)view.findViewById(R.id.etProfileNewPassword);
        tvMobileNumber = (TextView)view.findViewById(R.id.tvProfileMobileNumber);
        tvReferralCode = (TextView)view.findViewById(R.id.tvProfileReferralCode);
        btnUpdateProfile = (Button)view.findViewById(R.id.btnProfileUpdate);
        btnClear = (Button)view.findViewById(R.id.btnProfileClear);
        btnChangePassword = (Button)view.findViewById(R.id.btnProfileChangePassword);
    }

    @Override
    public boolean onFragmentBackPressed() {
        ((MainActivity)getActivity()).replaceFragment(new MainScreen(), null, false, false,Constants.TITLE_HOME);
        return true;
    }

    public void getProfileCall(){

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.PROFILE_FUNCTION));
        // The stored number identifies the user to the server, with "" given as the fallback when
        // reading the preference.
        nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(getActivity(), Constants.PROPERTY_USERNAME, "")));

        // The profile and edit requests both pass btnUpdateProfile to the task, while the password
        // request passes btnChangePassword.
        asyncTask = new CommonAsyncTask(getActivity(), btnUpdateProfile, Constants.PROFILE_URL, nameValuePairs, getProfileResponseCode, Constants.TITLE_PROFILE, handler);
        asyncTask.execute();
    }

    /**
     * Sends the edited name together with the stored number; the click handler calls it only when
     * the name field is non-empty.
     */
    public void updateProfileCall(){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.EDIT_PROFILE_FUNCTION));
        nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(getActivity(), Constants.PROPERTY_USERNAME, "")));
        nameValuePairs.add(new BasicNameValuePair(Constants.FirstName, etName.getText().toString()));

        asyncTask = new CommonAsyncTask(getActivity(), btnUpdateProfile, Constants.EDIT_PROFILE_URL, nameValuePairs, updateProfileResponseCode, Constants.TITLE_PROFILE, handler);
        asyncTask.execute();
    }

    public void changePasswordCall(){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.CHANGE_PASSWORD_FUNCTION));
        nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(getActivity(), Constants.PROPERTY_USERNAME, "")));
        nameValuePairs.add(new BasicNameValuePair(Constants.OldPassword, etOldPassword.getText().toString()));
        // Both passwords are sent exactly as typed, without trimming.
        nameValuePairs.add(new BasicNameValuePair(Constants.NewPassword, etNewPassword.getText().toString()));

        asyncTask = new CommonAsyncTask(getActivity(), btnChangePassword, Constants.CHANGE_PASSWORD_URL, nameValuePairs, changePasswordCall, Constants.TITLE_PROFILE, handler);
        asyncTask.execute();
    }

    /**
     * Parses the reply as a JSON array and fills the name field and the two labels from each
     * element in turn. With several elements the last element's values remain, and an empty array
     * changes nothing.
     */
    public void getUserData(){
        try {
            JSONArray jsonArray;
            Log.e("TAG", "JSON "+asyncTask.get());

            jsonArray = new JSONArray(asyncTask.get());

            for (int i = 0; i< jsonArray.length(); i++){
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                // A missing key throws JSONException, which is only logged; fields already set
                // from earlier keys or elements keep their new text.
                etName.setText(jsonObject.getString(Constants.Name));
                tvMobileNumber.setText(jsonObject.getString(Constants.Mobileno));
                tvReferralCode.setText(jsonObject.getString(Constants.ReferalCode));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void handleUpdateProfileResponse(){
        try {
            // Success means the Status value equals Constants.Success ignoring case; otherwise the
            // reply's Error value becomes the snackbar text.
            if (Utils.getSelectedJsonString(asyncTask.get(), Constants.Status).equalsIgnoreCase(Constants.Success)){
                Utils.showSnackBar(btnUpdateProfile, getResources().getString(R.string.msg_profile_update));
            }
            else{
               Utils.showSnackBar(btnUpdateProfile, Utils.getSelectedJsonString(asyncTask.get(), Constants.Error));
            }
        } catch (InterruptedException e) {
            // Interruption or a failed task is only logged, so the user sees no message.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
    /**
     * Follows the same pattern as handleUpdateProfileResponse, reading the change-password task's
     * result and anchoring messages to its button.
     */
    private void handleChangePasswordResponse(){
        try {
            if (Utils.getSelectedJsonString(asyncTask.get(), Constants.Status).equalsIgnoreCase(Constants.Success)){
                Utils.showSnackBar(btnChangePassword, getResources().getString(R.string.msg_password_change));
            }
            else{
                Utils.showSnackBar(btnChangePassword, Utils.getSelectedJsonString(asyncTask.get(), Constants.Error));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
}
