/*
 * Collects a name, mobile number, optional referral code and password, validates them, posts a
 * registration request, and opens OTP verification on success. A submit click runs validateInputs
 * and then registerCall, whose CommonAsyncTask posts code 0 to handler, and handler then calls
 * handleSignUpResponse. The mobile number is saved to preferences before the request is sent, so
 * VerifyOTP can read it later.
 */
package com.bravolin.dailyrecharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.bravolin.dailyrecharge.AsynTask.CommonAsyncTask;
import com.bravolin.dailyrecharge.Utils.PreferencesUtils;
import com.bravolin.dailyrecharge.Utils.Utils;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUp extends AppCompatActivity {
	Button btnSubmit;
	EditText etName, etMobileNumber, etReferralCode, etPassword;
	CommonAsyncTask asyncTask;
	/**
	 * Message code passed to the task and matched in handler; 0 is the only code this activity
	 * uses.
	 */
	int signUpResponseCode = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == signUpResponseCode) {
				handleSignUpResponse();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		setWidgetReferences();
		getSupportActionBar().setTitle("Register");
		bindWidgetEventHandler();
	}

	/*
	 * Bind widget object with events
	 */
	private void bindWidgetEventHandler() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInputs())
					registerCall();
			}
		});
	}

	/**
	 * @return true if inputs are valid else return false
	 */
	private boolean validateInputs() {
		// Checks stop at the first failure and show one snackbar on that field; the referral code
		// is never checked, and a password is only required to be non-empty.
		boolean isValid = false;
		if (etName.getText().toString().isEmpty())
			Utils.showSnackBar(etName, getResources().getString(R.string.err_name_empty));
		else if (!Utils.isValidPhoneNumber(etMobileNumber.getText().toString()))
			Utils.showSnackBar(etMobileNumber, getResources().getString(R.string.error_mobile_number));
		else if (etPassword.getText().toString().isEmpty())
			Utils.showSnackBar(etPassword, getResources().getString(R.string.error_invalid_password));
		else
			isValid = true;
		return isValid;
	}

	/*
	 * Initialize UI elements
	 */
	private void setWidgetReferences() {
		etName = (EditText) findViewById(R.id.etSignUpName);
		etMobileNumber = (EditText) findViewById(R.id.etSignUpMobileNumber);
		etReferralCode = (EditText) findViewById(R.id.etSignUpReferralCode);
		etPassword = (EditText) findViewById(R.id.etSignUpPassword);
		btnSubmit = (Button) findViewById(R.id.btnSignUpSubmit);
	}


	/**
	 * Common Method to make a server call for registration
	 */
	public void registerCall() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.REGISTER_FUNCTION));
		nameValuePairs.add(new BasicNameValuePair(Constants.FirstName, etName.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, etMobileNumber.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair(Constants.Password, etPassword.getText().toString()));
		// An empty referral code leaves the parameter out entirely instead of sending an empty
		// value.
		if (!etReferralCode.getText().toString().isEmpty())
			nameValuePairs.add(new BasicNameValuePair(Constants.ReferalCode, etReferralCode.getText().toString()));
		// The device id parameter comes from Utils.getIMEI using the application context.
		nameValuePairs.add(new BasicNameValuePair(Constants.DeviceId, Utils.getIMEI(getApplicationContext())));
		// The number is stored before the server answers, so it stays stored even if registration
		// fails.
		PreferencesUtils.saveStringPreference(this, Constants.PROPERTY_USERNAME, etMobileNumber.getText().toString());
		// btnSubmit is the view handed to the task; its result comes back through handler as
		// signUpResponseCode.
		asyncTask = new CommonAsyncTask(SignUp.this, btnSubmit, Constants.REGISTER_URL, nameValuePairs, signUpResponseCode, Constants.TITLE_REGISTER, handler);
		asyncTask.execute();
	}


	/**
	 * method will be called on response completion
	 */
	private void handleSignUpResponse() {
		try {
			// Success is a Status equal to Success, ignoring case; any other value shows the
			// server's Error field on the button.
			if (Utils.getSelectedJsonString(asyncTask.get(), Constants.Status).equalsIgnoreCase(Constants.Success)) {
				startActivity(new Intent(this, VerifyOTP.class));
				// Finishing removes sign-up from the task, so back from verification does not
				// return here.
				finish();
			} else {
				Utils.showSnackBar(btnSubmit, Utils.getSelectedJsonString(asyncTask.get(), Constants.Error));
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
}
