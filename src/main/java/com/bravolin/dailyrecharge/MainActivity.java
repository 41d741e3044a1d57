/*
 * Hosts the app's navigation drawer and swaps content fragments into a single container, showing
 * an interstitial ad as each drawer screen is opened. onCreate wires the views, the ads, the
 * drawer listeners and the drawer header, then shows the home fragment. Back presses are not
 * handled directly: the activity broadcasts "OnBackPressed" and acts on the "acknowledgement"
 * broadcast that comes back, either popping the back stack or finishing. One Handler receives both
 * the limit-update task's result code and the exit dialog's code 100. The isRecharge flag links
 * the recharge menu item to the next ad close, and that close sends the limit-update server call.
 */
package com.bravolin.dailyrecharge;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bravolin.dailyrecharge.AsynTask.NoProgressAsynTask;
import com.bravolin.dailyrecharge.Fragment.HowToEarn;
import com.bravolin.dailyrecharge.Fragment.MainScreen;
import com.bravolin.dailyrecharge.Fragment.MyTeam;
import com.bravolin.dailyrecharge.Fragment.PredictionList;
import com.bravolin.dailyrecharge.Fragment.Profile;
import com.bravolin.dailyrecharge.Fragment.Recharge;
import com.bravolin.dailyrecharge.Fragment.RechargeHistory;
import com.bravolin.dailyrecharge.Fragment.ReferAndEarn;
import com.bravolin.dailyrecharge.Fragment.WalletHistory;
import com.bravolin.dailyrecharge.Utils.PreferencesUtils;
import com.bravolin.dailyrecharge.Utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Loaded once in initAd and reloaded by each drawer screen item; its listener shows it as soon
	 * as a load completes.
	 */
	private InterstitialAd interstitial;
	private InterstitialAd interstitialVideo;
	Toolbar toolbar;
	DrawerLayout drawer;
	NavigationView navigationView;
	public FloatingActionButton fab;
	public TextView tvMainTitle, tvMainBalance, tvName, tvMobileNumber, tvWalletBalance;
	FragmentTransaction transaction;
	FragmentManager fm;
	AdRequest adRequest;
	/**
	 * Set true only by the recharge menu item and cleared on the next interstitial close, so one
	 * recharge selection sends at most one limit-update call.
	 */
	Boolean isRecharge=false;
	/**
	 * Message code handed to the limit-update task and matched in handler; it is 0, so any message
	 * with what == 0 is treated as that task's result.
	 */
	int addClickResponseCode = 0;
	NoProgressAsynTask asyncTask;

	/**
	 * Dispatches on msg.what: addClickResponseCode (0) reads the limit-update result, and 100, the
	 * code given to the exit dialog in onNavigationItemSelected, finishes the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == addClickResponseCode) {
				handleAddClickResponse();
			} else if (msg.what == 100) {
				finish();
			}
		}
	};


	// Handles back-navigation acknowledgements sent by the fragments
	BroadcastReceiver onAcknowledgementReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Both extras default to false, so a broadcast without them counts as not acknowledged
			// and not back-as-up.
			boolean isBackAsUp = intent.getBooleanExtra("isBackAsUp", false);
			boolean acknowledgement = intent.getBooleanExtra("acknowledgement", false);
			if (!acknowledgement) {
				// popBackStackImmediate returns false only when nothing was popped; only then is
				// finishing considered, and when isBackAsUp is set the activity stays open.
				if (!getSupportFragmentManager().popBackStackImmediate()) {
					if (isBackAsUp) {
						if (getSupportFragmentManager().getBackStackEntryCount() == 0)
							;
					} else
						finish();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setWidgetReferences, and setWidgetReferences must run
		// before the later calls because they all read the toolbar, drawer, navigationView and
		// tvMainTitle fields it fills.
		setContentView(R.layout.activity_main);
		setWidgetReferences();
		setSupportActionBar(toolbar);
		initAd();
		bindWidgetEventHandler();
		setNavigationHeader();
		loadDefaultFragment();
	}

	private void initAd() {
		// Create an ad request.
		adRequest = new AdRequest.Builder().build();

		// Create the interstitial.
		interstitial = new InterstitialAd(getApplicationContext());
		// The ad unit id comes from string resources.
		interstitial.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		// onAdLoaded shows the ad at once, so each loadAd call ends in a displayed ad whenever the
		// load succeeds.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}

			@Override
			public void onAdClosed() {
				// The first interstitial close after the recharge menu item set isRecharge sends
				// the limit-update call.
				super.onAdClosed();
				// The flag is cleared before the call, so a later ad close does not repeat the
				// request.
				if(isRecharge) {
					isRecharge=false;
					addClickCall();
				}
			}
		});

		interstitialVideo = new InterstitialAd(getApplicationContext());
		interstitialVideo.setAdUnitId(getResources().getString(R.string.video_ad_id));

		// This listener also calls displayInterstitial, which shows the main interstitial field.
		interstitialVideo.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}

	private void loadDefaultFragment() {
		// replaceFragment always adds to the back stack, so even this first fragment becomes a
		// back-stack entry.
		replaceFragment(new MainScreen(), null, false, false, Constants.TITLE_HOME);
	}


	// Invoke displayInterstitial() when you are ready to display an interstitial.
	public void displayInterstitial() {
		// Shows the ad only if a load has finished; otherwise the call does nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	public void addClickCall() {
		// The request carries the function name and the stored mobile number, which is an empty
		// string if none was saved.
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair(Constants.FUN, Constants.UPDATE_LIMIT_FUNCTION));
		nameValuePairs.add(new BasicNameValuePair(Constants.MobileNo, PreferencesUtils.getStringPreference(this, Constants.PROPERTY_USERNAME, "")));
		// When the task finishes it posts addClickResponseCode to handler, which leads to
		// handleAddClickResponse reading the result with get().
		asyncTask = new NoProgressAsynTask(this, tvMainTitle, Constants.LIMIT_UPDATE_URL, nameValuePairs, addClickResponseCode, Constants.TITLE_RECHARGE_HISTORY, handler);
		asyncTask.execute();
	}


	private void handleAddClickResponse() {
		try {
			// Any Status value other than Success, compared without case, shows the Error field in
			// a snackbar; success shows nothing.
			if (!Utils.getSelectedJsonString(asyncTask.get(), Constants.Status).equalsIgnoreCase(Constants.Success))
				Utils.showSnackBar(tvMainTitle, Utils.getSelectedJsonString(asyncTask.get(), Constants.Error));

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}

	private void setNavigationHeader() {
		// The header is inflated with no parent and attached with addHeaderView; its texts are set
		// only here and are not refreshed later.
		View view = LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);
		tvName = (TextView) view.findViewById(R.id.tvNavHeaderMainName);
		tvWalletBalance = (TextView) view.findViewById(R.id.tvNavHeaderMainBalance);
		tvMobileNumber = (TextView) view.findViewById(R.id.tvNavHeaderMainMobileNumber);
		tvMobileNumber.setText(PreferencesUtils.getStringPreference(getApplicationContext(), Constants.PROPERTY_USERNAME, ""));
		tvName.setText(AppController.getInstance().USER_NAME);
		// The balance is shown as the rs string, a space, then AppController's WALLET_BALANCE.
		tvWalletBalance.setText(getResources().getString(R.string.rs) + " " + AppController.getInstance().WALLET_BALANCE);
		navigationView.addHeaderView(view);
	}

	/*
	 * Bind widget object with events
	 */
	private void bindWidgetEventHandler() {
		// The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
		// match the drawer's current open or closed state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		navigationView.setNavigationItemSelectedListener(this);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			}
		});
		// Tapping the toolbar balance opens the wallet history screen.
		tvMainBalance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceFragment(new WalletHistory(), null, false, false, Constants.TITLE_WALLET_HISTORY);

			}
		});
	}

	/*
	 * Initialize UI elements
	 */
	private void setWidgetReferences() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		tvMainTitle = (TextView) findViewById(R.id.tvMainTitle);
		tvMainBalance = (TextView) findViewById(R.id.tvMainBalance);
		// The balance is read once from AppController when the views are bound.
		tvMainBalance.setText(getResources().getString(R.string.rs) + " " + AppController.getInstance().WALLET_BALANCE);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		// Checking the item highlights the selected screen in the drawer.
		item.setChecked(true);
		if (id == R.id.nav_home) {
			interstitial.loadAd(adRequest);
			replaceFragment(new MainScreen(), null, false, false, Constants.TITLE_HOME);

		} else if (id == R.id.nav_profile) {
			interstitial.loadAd(adRequest);
			replaceFragment(new Profile(), null, false, false, Constants.TITLE_PROFILE);

		} else if (id == R.id.nav_recharge) {
			// Marks that a recharge flow was opened, which makes the next ad close send the
			// limit-update call.
			isRecharge=true;
			interstitial.loadAd(adRequest);
			replaceFragment(new Recharge(), null, false, false, Constants.TITLE_RECHARGE);

		} else if (id == R.id.nav_my_recharge) {
			interstitial.loadAd(adRequest);
			replaceFragment(new RechargeHistory(), null, false, false, Constants.TITLE_RECHARGE_HISTORY);

		} else if (id == R.id.nav_team) {
			interstitial.loadAd(adRequest);
			replaceFragment(new MyTeam(), null, false, false, Constants.TITLE_MY_TEAM);

		} else if (id == R.id.nav_prediction) {
			interstitial.loadAd(adRequest);
			replaceFragment(new PredictionList(), null, false, false, Constants.TITLE_PREDICTION);

		} else if (id == R.id.nav_share) {
			interstitial.loadAd(adRequest);
			replaceFragment(new ReferAndEarn(), null, false, false, Constants.TITLE_REFER_AND_EARN);

		} else if (id == R.id.nav_help) {
			interstitial.loadAd(adRequest);
			replaceFragment(new HowToEarn(), null, false, false, Constants.TITLE_HOW_TO_EARN);

		} else if (id == R.id.nav_rate_us) {
			rateApplication();

		} else if (id == R.id.nav_logout) {
			// Asks for confirmation; the dialog reports through handler with code 100, which
			// finishes the activity.
			Utils.showAlertWithHandler(this, "Exit", "Yes", "No", "Are you sure you want to Exit?", true, handler, 100);
		}
		// Returning true keeps the item shown as selected; ids not listed above only close the
		// drawer.
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	/**
	 * Common Method to replace Fragment
	 */
	public void replaceFragment(Fragment myFragment, Bundle data, boolean isHaveOptionMenu, boolean isBack, String title) {
		Log.e("TAg", "THIUS" + title);
		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		// The toolbar title is set directly, not taken from the fragment.
		tvMainTitle.setText(title);
		// isBack picks one of two animation pairs; every caller in this class passes false.
		if (isBack) {
			transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
		} else {
			transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
		}
		if (data != null) {
			myFragment.setArguments(data);
		}
		myFragment.setHasOptionsMenu(isHaveOptionMenu);
		transaction.replace(R.id.container, myFragment);
		// Each replacement is pushed with no name, so each back pop undoes exactly one screen
		// change.
		transaction.addToBackStack(null);
		transaction.commit();
		// Closing the drawer here covers callers such as the balance click that do not close it
		// themselves.
		if (drawer.isDrawerOpen(Gravity.LEFT))
			drawer.closeDrawer(Gravity.LEFT);
	}

	/* (non-Javadoc)
		 * @see android.app.Activity#onPause()
		 */
	@Override
	protected void onPause() {
		// Unregistering here pairs with the registration in onResume, so acknowledgements are
		// received only while the activity is in the foreground.
		unregisterReceiver(onAcknowledgementReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Utils.LOGE("Tag", "registerMain");

		// register for filter item
		registerReceiver(onAcknowledgementReceiver, new IntentFilter("acknowledgement"));
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 * Override onBackPressed event
	 */
	@Override
	public void onBackPressed() {
		// An open drawer takes the back press; otherwise the press goes out as an "OnBackPressed"
		// broadcast, and the reply is handled in onAcknowledgementReceiver.
		if (drawer != null) {
			if (drawer.isDrawerOpen(Gravity.LEFT))
				drawer.closeDrawer(Gravity.LEFT);
			else
				sendBroadcast(new Intent("OnBackPressed"));

		} else {
			sendBroadcast(new Intent("OnBackPressed"));
		}
	}

	private void rateApplication() {
		try {
			// The market URI opens a store app; if no activity handles it,
			// ActivityNotFoundException falls back to the web store page for the same package
			// name.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
		}
	}
}
