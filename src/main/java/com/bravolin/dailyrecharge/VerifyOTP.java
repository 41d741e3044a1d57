/*
 * Verifies the one-time code sent after sign-up, letting the user type it or filling it from an
 * incoming SMS. The SMS receiver is registered in onCreate and unregistered in onDestroy, so it
 * listens for the whole life of the activity. Verify and Resend each start a CommonAsyncTask
 * stored in the same asyncTask field, and result codes 0 and 1 tell handler which response to
 * read. A successful verification shows a dialog that reports code 100, which closes the activity.
 * The layout is the forgot-password screen with its hint, labels and note replaced.
 */
package com.bravolin.dailyrecharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.util.Log;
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

public class VerifyOTP extends AppCompatActivity {
	CommonAsyncTask asyncTask;
	Button btnVerifyOTP;
	EditText etOTP;
	TextView tvResendOTP, tvOTPNote;
	/**
	 * Three distinct message codes: 0 and 1 come from the two server tasks, and 100 comes from the
	 * success dialog.
	 */
	int verifyOTPResponseCode = 0, resendOTPResponseCode = 1,verifyOTPSuccessCode=100;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == verifyOTPResponseCode) {
				handleVerifyOTPResponse();
			} else if (msg.what == resendOTPResponseCode) {
				handleResendOTPResponse();
			}
			else if (msg.what == verifyOTPSuccessCode) {
				finish();
			}
		}
	};

	/**
	 * Reads the raw PDUs from the SMS broadcast and, for each message from a fixed sender address,
	 * puts the body's last four characters into the OTP field.
	 */
	public BroadcastReceiver receiveOTP = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				try {
					// A missing "pdus" extra makes the loop throw, which the catch below logs.
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					for (int i = 0; i < pdusObj.length; i++) {
						SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
						String senderNum = currentMessage.getDisplayOriginatingAddress();
						String message = currentMessage.getDisplayMessageBody();
						// The sender is compared without case; a body shorter than four characters
						// makes substring throw, and that exception is logged rather than filling
						// the field.
						if(senderNum.equalsIgnoreCase("VM-DAILYR"))
								etOTP.setText(message.substring(message.length()-4,message.length()));

						Log.i("SmsReceiver", "senderNum: " + senderNum);
					} // end for loop
				} catch (Exception e) {
					Log.e("SmsReceiver", "Exception smsReceiver" + e);

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		getSupportActionBar().setTitle(getResources().getString(R.string.action_Verify_opt));
		setWidgetReferences();
		// Registered here and unregistered in onDestroy, so SMS messages fill the field even while
		// the activity is in the background.
		IntentFilter i = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(receiveOTP, i);
		bindWidgetEventHandler();
	}


	/*
	 * Bind widget object with events
	 */
	private void bindWidgetEventHandler() {
		btnVerifyOTP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyOTPCall();
			}
		});
		tvResendOTP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendOTPCall();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiveOTP);
		super.onDestroy();
	}

	/*
	 * Initialize UI elements
	 */
	private void setWidgetReferences() {
		// The forgot-password layout's ids are reused, and the OTP field is the view that layout
		// uses for the mobile number.
		etOTP = (EditText) findViewById(R.id.etForgotPasswordMobileNumber);
		etOTP.setHint("OTP");
		btnVerifyOTP = (Button) findViewById(R.id.btnForgotPasswordSubmit);
		btnVerifyOTP.setText("Verify");
		tvResendOTP = (TextView) findViewById(R.id.tvForgotPasswordResendOTP);
		tvResendOTP.setVisibility(View.VISIBLE);
		tvOTPNote = (TextView) findViewById(R.id.tvForgotPasswordNote);
		tvOTPNote.setText(getResources().getString(R.string.note_verify_otp));
	}

	/**
	 * Common method to make an asynchronous call to the server to verify otp
	 */

	public void verifyOTPCall() {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.VERIFY_OTP_FUNCTION));
		// The mobile number is the one SignUp saved; if none was saved, an empty string is sent.
		nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(this, Constants.PROPERTY_USERNAME, "")));
		nameValuePairs.add(new BasicNameValuePair(Constants.OTP, etOTP.getText().toString()));
		// Replaces any earlier task in the shared asyncTask field, so the response handlers always
		// read the task started last.
		asyncTask = new CommonAsyncTask(VerifyOTP.this, btnVerifyOTP, Constants.VERIFY_OTP_URL, nameValuePairs, verifyOTPResponseCode, Constants.TITLE_VERIFY_OTP, handler);
		asyncTask.execute();
	}

	/**
	 * method will be called on response completion
	 */
	private void handleVerifyOTPResponse() {
		try {
			// On success the dialog passes verifyOTPSuccessCode to handler, and handler finishes
			// the activity; any other Status shows the Error field on the verify button.
			if (Utils.getSelectedJsonString(asyncTask.get(), Constants.Status).equalsIgnoreCase(Constants.Success))
			{
				Utils.showAlertWithHandler(this, Constants.TITLE_VERIFY_OTP, "OK", "",  getResources().getString(R.string.msg_verify_otp), false,  handler, verifyOTPSuccessCode);
			}

			else
				Utils.showSnackBar(btnVerifyOTP, Utils.getSelectedJsonString(asyncTask.get(), Constants.Error));
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Common method to make an asynchronous call to the server to resend the otp
	 */

	public void resendOTPCall() {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.RESEND_OTP_FUNCTION));
		nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(this, Constants.PROPERTY_USERNAME, "")));
		// The task is given the verify button as its view, and its result is reported under
		// resendOTPResponseCode.
		asyncTask = new CommonAsyncTask(VerifyOTP.this, btnVerifyOTP, Constants.RESEND_OTP_URL, nameValuePairs, resendOTPResponseCode, Constants.TITLE_REQUEST_OTP, handler);
		asyncTask.execute();
	}

	/**
	 * method on resend otp response completion
	 */
	private void handleResendOTPResponse() {
		try {
			// Both success and error messages are shown on the resend text, next to where the user
			// tapped.
			if (Utils.getSelectedJsonString(asyncTask.get(), Constants.Status).equalsIgnoreCase(Constants.Success))
				Utils.showSnackBar(tvResendOTP, getResources().getString(R.string.msg_otp_password));
			else
				Utils.showSnackBar(tvResendOTP, Utils.getSelectedJsonString(asyncTask.get(), Constants.Error));

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

}
