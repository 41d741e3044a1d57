/*
 * Signs a user in by mobile number and password. The button first checks that the number is ten
 * digits and the password is non-empty, then posts a Login form through CommonAsyncTask. The
 * handler, matched on the response code, reads the task's body. On a Success status it saves the
 * number as the username preference, copies the name, balance, news, note, help and rules into
 * AppController's static fields, and replaces itself with MainActivity. Any other status shows the
 * server's Error text, and the sign-up link opens SignUp.
 */
package com.bravolin.dailyrecharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolin.dailyrecharge.AsynTask.CommonAsyncTask;
import com.bravolin.dailyrecharge.Utils.PreferencesUtils;
import com.bravolin.dailyrecharge.Utils.Utils;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login extends AppCompatActivity {
	Button btnLogin;
	EditText etMobileNumber, etPassword;
	TextView tvSignUp;
	CommonAsyncTask asyncTask;
	/**
	 * The code the task sends back as msg.what; the handler compares against it.
	 */
	int loginResponseCode = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == loginResponseCode) {
				handleLoginResponse();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setWidgetReferences();
		getSupportActionBar().setTitle(Constants.TITLE_LOGIN);
		bindWidgetEventHandler();
	}

	/*
	 * Bind widget object with events
	 */
	private void bindWidgetEventHandler() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInputs())
					loginCall();
			}
		});
		tvSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this, SignUp.class));
			}
		});
	}

	/**
	 * @return true if inputs are valid else return false
	 */
	private boolean validateInputs() {
		// The checks run in order and stop at the first failure, so only one snackbar shows. For
		// example, 98765 fails the number check before the password is looked at.
		boolean isValid = false;
		if (!Utils.isValidPhoneNumber(etMobileNumber.getText().toString()))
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
		etMobileNumber = (EditText) findViewById(R.id.etLoginMobileNumber);
		etPassword = (EditText) findViewById(R.id.etLoginPassword);
		btnLogin = (Button) findViewById(R.id.btnLoginSubmit);
		tvSignUp = (TextView) findViewById(R.id.tvLoginSignUp);
	}

	/**
	 * Common Method to make a server call for login
	 */
	public void loginCall() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.LOGIN_FUNCTION));
		nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, etMobileNumber.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair(Constants.Password, etPassword.getText().toString()));
		asyncTask = new CommonAsyncTask(Login.this, btnLogin, Constants.LOGIN_URL, nameValuePairs, loginResponseCode, Constants.TITLE_LOGIN, handler);
		asyncTask.execute();
	}

	/**
	 * method will be called on response completion
	 */
	private void handleLoginResponse() {
		try {
			String response = asyncTask.get();
			// A reply that is not a JSON object gives an empty Status from getSelectedJsonString
			// and falls to the else branch, which then shows an empty Error.
			if (Utils.getSelectedJsonString(response, Constants.Status).equalsIgnoreCase(Constants.Success)) {
				// The number that was typed, not one from the reply, is what later screens read
				// back under PROPERTY_USERNAME.
				PreferencesUtils.saveStringPreference(this, Constants.PROPERTY_USERNAME, etMobileNumber.getText().toString());
				AppController.USER_NAME = Utils.getSelectedJsonString(response, Constants.Name);
				AppController.WALLET_BALANCE = Utils.getSelectedJsonString(response, Constants.Balance);
				AppController.NEWS = Utils.getSelectedJsonString(response, Constants.News);
				AppController.NOTE = Utils.getSelectedJsonString(response, Constants.Note);
				AppController.HELP = Utils.getSelectedJsonString(response, Constants.Help);
				AppController.RULES = Utils.getSelectedJsonString(response, Constants.Rules);
				// finish removes Login from the back stack, so pressing back on the home screen
				// does not return here.
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				Utils.showSnackBar(btnLogin, Utils.getSelectedJsonString(response, Constants.Error));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
}
