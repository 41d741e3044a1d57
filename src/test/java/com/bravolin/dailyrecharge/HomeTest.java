package com.bravolin.dailyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bravolin.dailyrecharge.Fragment.HowToEarn;
import com.bravolin.dailyrecharge.Fragment.MainScreen;
import com.bravolin.dailyrecharge.Fragment.MyTeam;
import com.bravolin.dailyrecharge.Fragment.PredictionList;
import com.bravolin.dailyrecharge.Fragment.Profile;
import com.bravolin.dailyrecharge.Fragment.Recharge;
import com.bravolin.dailyrecharge.Fragment.RechargeHistory;
import com.bravolin.dailyrecharge.Fragment.ReferAndEarn;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTestBase {

    /**
     * Returns the snackbar text that a banner click produces. The old snackbar's text is blanked
     * first, because a snackbar left over from an earlier click would end the wait at once and
     * return the previous message; the wait then ends on the first non-empty text.
     */
    private static String clickBanner(MainActivity main, int bannerId) throws Exception {
        TextView shown = main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        if (shown != null)
            shown.setText(null);
        click(main.findViewById(bannerId));
        waitFor(() -> snackbar(main) != null && !snackbar(main).isEmpty());
        return snackbar(main);
    }

    /**
     * The fragment now in the container, which the drawer and the back button swap.
     */
    private static Fragment shownScreen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void homeShowsNewsAndNoteAndABannerClickCreditsTheWallet() throws Exception {
        MainActivity main = logIn(verifiedUser("Kiran", "pw", ""), "pw");
        assertEquals(AppController.NEWS, ((TextView) main.findViewById(R.id.tvContentMainNews)).getText().toString());
        assertEquals(AppController.NOTE, ((TextView) main.findViewById(R.id.tvAdditionalClick)).getText().toString());
        // Keeps the two equalities above from passing on empty strings.
        assertFalse(AppController.NOTE.isEmpty());

        // After one credit, both balance views and AppController.WALLET_BALANCE read 1.00.
        assertEquals(main.getString(R.string.msg_wallet_credit), clickBanner(main, R.id.adViewSecond));
        assertEquals("1.00", main.tvMainBalance.getText().toString());
        assertEquals("1.00", main.tvWalletBalance.getText().toString());
        assertEquals("1.00", AppController.WALLET_BALANCE);

        CountDownLatch slowServer = holdServer(); // home is left before the credit's reply comes
        click(main.findViewById(R.id.adView));
        pickFromDrawer(main, R.id.nav_my_recharge);
        slowServer.countDown();
        waitForServer();
        // The credit's reply is handled only after the switch, and the screen the user picked must
        // still be the one showing.
        assertTrue(shownScreen(main) instanceof RechargeHistory);
    }

    @Test
    public void pastTheDailyLimitNoCreditUntilOpeningRechargeRaisesIt() throws Exception {
        MainActivity main = logIn(verifiedUser("Kiran", "pw", ""), "pw");
        // Five clicks each credit 1.00. The sixth click is on a different banner and is still
        // refused, leaving 5.00, so the five credits count against one shared limit.
        for (int i = 1; i <= 5; i++)
            assertEquals(main.getString(R.string.msg_wallet_credit), clickBanner(main, R.id.adView));
        assertEquals(main.getString(R.string.msg_daily_click), clickBanner(main, R.id.adViewThird));
        assertEquals("5.00", main.tvMainBalance.getText().toString());

        openFromDrawer(main, R.id.nav_recharge); // its interstitial closes: the limit is raised by one
        main.onBackPressed();
        idle();
        assertTrue(shownScreen(main) instanceof MainScreen);
        // One more click is now credited, taking 5.00 to 6.00, and the next is refused again, so
        // the limit was raised by exactly one.
        assertEquals(main.getString(R.string.msg_wallet_credit), clickBanner(main, R.id.adView));
        assertEquals("6.00", main.tvMainBalance.getText().toString());
        assertEquals(main.getString(R.string.msg_daily_click), clickBanner(main, R.id.adView));
    }

    @Test
    public void drawerItemsOpenTheirScreensWithTheirTitlesAndBackReturnsHome() throws Exception {
        MainActivity main = logIn(verifiedUser("Kiran", "pw", ""), "pw");
        // Each menu id is paired with the fragment class it must show; home comes last so the loop
        // ends on the home screen.
        Object[][] items = {{R.id.nav_profile, Profile.class}, {R.id.nav_recharge, Recharge.class},
                {R.id.nav_my_recharge, RechargeHistory.class}, {R.id.nav_team, MyTeam.class},
                {R.id.nav_prediction, PredictionList.class}, {R.id.nav_share, ReferAndEarn.class},
                {R.id.nav_help, HowToEarn.class}, {R.id.nav_home, MainScreen.class}};
        NavigationView drawer = main.findViewById(R.id.nav_view);
        for (Object[] item : items) {
            openFromDrawer(main, (Integer) item[0]);
            assertEquals(item[1], shownScreen(main).getClass());
            assertEquals(drawer.getMenu().findItem((Integer) item[0]).getTitle(), main.tvMainTitle.getText().toString());
            // Back on home asks whether to exit, as the next test shows, so the home entry is not
            // followed by back.
            if (item[1] == MainScreen.class)
                continue;
            main.onBackPressed();
            // Waits out any server call that returning home starts before the title is read.
            waitForServer();
            assertTrue(shownScreen(main) instanceof MainScreen);
            assertEquals(Constants.TITLE_HOME, main.tvMainTitle.getText().toString());
        }
    }

    @Test
    public void backOnHomeAndLogoutAskBeforeClosing() throws Exception {
        MainActivity main = logIn(verifiedUser("Kiran", "pw", ""), "pw");
        main.onBackPressed();
        Dialog exit = waitForDialog(main);
        assertEquals("Are you sure you want to Exit?", dialogMessage(exit));
        click(exit.findViewById(R.id.btnAlertDialogOk));
        assertTrue(main.isFinishing());

        // The first activity is finishing, so the logout half logs in again with a new user.
        main = logIn(verifiedUser("Kiran", "pw", ""), "pw");
        openFromDrawer(main, R.id.nav_logout);
        Dialog logout = waitForDialog(main);
        // Declining only closes the dialog; the activity keeps running, and only OK ends it.
        click(logout.findViewById(R.id.btnDecline));
        assertFalse(logout.isShowing());
        assertFalse(main.isFinishing());
        openFromDrawer(main, R.id.nav_logout);
        click(waitForDialog(main).findViewById(R.id.btnAlertDialogOk));
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateUsOpensTheStoreOrElseTheWebPage() throws Exception {
        MainActivity main = logIn(verifiedUser("Kiran", "pw", ""), "pw");
        openFromDrawer(main, R.id.nav_rate_us);
        // By Robolectric's default, a started intent is recorded even when no activity matches it,
        // so the first attempt, the market link, is what gets started.
        assertEquals(Uri.parse("market://details?id=com.bravolin.dailyrecharge"), shadowOf(main).getNextStartedActivity().getData());

        // From here a start that no activity can handle throws, as on a device without the store
        // app. A made-up browser is registered for http views, so only the web page can open and
        // the app falls back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        openFromDrawer(main, R.id.nav_rate_us);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.bravolin.dailyrecharge"),
                shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void balanceTapListsEachCreditAndDebit() throws Exception {
        String number = verifiedUser("Kiran", "pw", "");
        // Seeds the history on the server: a credit of 50, then a recharge of 20 for another
        // number, paid from this user's wallet.
        call(Constants.FUN, Constants.WALLET_CREDIT_FUNCTION, Constants.MobileNo, number, Constants.Amount, "50");
        call(Constants.FUN, Constants.RECHARGE_REQUEST_FUNCTION, Constants.MobileNo, "9000000001", Constants.Operator,
                "Airtel", Constants.Amount, "20", Constants.Type, "Prepaid", Constants.RequestAppMobileNo, number);
        MainActivity main = logIn(number, "pw");
        click(main.tvMainBalance);
        waitForServer();
        assertEquals(Constants.TITLE_WALLET_HISTORY, main.tvMainTitle.getText().toString());
        java.util.List<String> rows = rows(main);
        // Each row joins its text columns; the later debit is listed before the credit, and only
        // the start of each row is compared.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Amount Debited  20.00|20"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Amount Credited  50.00|20"));
    }

    @Test
    public void howToEarnShowsTheHelpFromLogIn() throws Exception {
        MainActivity main = logIn(verifiedUser("Kiran", "pw", ""), "pw");
        openFromDrawer(main, R.id.nav_help);
        // Keeps the equality below from passing on two empty strings.
        assertFalse(AppController.HELP.isEmpty());
        assertEquals(AppController.HELP, ((TextView) main.findViewById(R.id.tvHowToEarn)).getText().toString());
    }
}
