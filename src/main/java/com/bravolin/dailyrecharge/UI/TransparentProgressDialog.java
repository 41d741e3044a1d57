/*
 * A dialog without a title that cannot be cancelled, centred horizontally and styled by
 * R.style.TransparentProgressDialog. It shows a title, a message and a message area whose
 * visibility the caller chooses. The constructor adjusts the window, inflates progress_dialog,
 * looks up the views and adds the layout as content.
 */
package com.bravolin.dailyrecharge.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolin.dailyrecharge.R;

public class TransparentProgressDialog extends Dialog{
	/*
	 * View Objects
	 */
	private ImageView iv;

	/**
	 * Assigned in setWidgetReference from the progress_dialog layout.
	 */
	TextView tvTitle,tvMessage,tvSingleTripAirport,tvSingleTripDate,tvReturnTripAirport,tvReturnTripDate;
	
	LinearLayout llMessage,llSingleTrip,llRoundTrip;
	
	
	/**
	 * messageVisible is passed straight to setVisibility, so it takes View.VISIBLE, INVISIBLE or
	 * GONE.
	 */
	public TransparentProgressDialog(Context context,int messageVisible, String title, String message){
		super(context, R.style.TransparentProgressDialog);
		// Changes the window's own attributes, then writes them back with setAttributes so the new
		// gravity takes effect.
		WindowManager.LayoutParams wlmp = getWindow().getAttributes();

		wlmp.gravity = Gravity.CENTER_HORIZONTAL;
		getWindow().setAttributes(wlmp);
		setTitle(null);
		// Stops the back key and outside touches from dismissing the dialog, so the code that
		// showed it must dismiss it.
		setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View progressView = inflater.inflate(R.layout.progress_dialog, null);
		// Makes the inflated layout fill the dialog window in both directions.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Must come before addContentView, because a window feature cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before the next lines, which use llMessage, tvTitle and tvMessage.
		setWidgetReference(progressView);
		llMessage.setVisibility(messageVisible);
		tvTitle.setText(title);
		tvMessage.setText(message);
		addContentView(progressView, params);
	}
	
	/**
	 * This method is used to set the widget Reference from layout
	 */
	private void setWidgetReference(View view){
		// Each lookup returns null if the id is not in the given view, so this needs the view
		// inflated from progress_dialog.
		tvTitle =(TextView) view.findViewById(R.id.tvProgressDialogTitle);
		tvMessage = (TextView) view.findViewById(R.id.tvProgreeDialogMessage);
		tvSingleTripAirport = (TextView) view.findViewById(R.id.tvProgressDialogSingleTripAirPort);
		tvSingleTripDate = (TextView) view.findViewById(R.id.tvProgressDialogDate);
		tvReturnTripAirport = (TextView) view.findViewById(R.id.tvProgressDialogRetutnAirport);
		tvReturnTripDate = (TextView) view.findViewById(R.id.tvProgressDialogReturnDate);
		llMessage = (LinearLayout) view.findViewById(R.id.llProgreeDialogMessage);
		llSingleTrip = (LinearLayout) view.findViewById(R.id.llProgressDialogSingleTrip);
		llRoundTrip = (LinearLayout) view.findViewById(R.id.llProgreeDialogReturnTrip);
	}
	
	@Override
	public void onBackPressed() {
	    // Dialog only cancels on back when it is cancelable, and the constructor made this one not
	    // cancelable.
	    super.onBackPressed();
	}
	
}
