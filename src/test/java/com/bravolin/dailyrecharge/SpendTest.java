/*
 * Runs each test from a new user whose wallet is first credited through a direct server call, then
 * works the screens as the user would. The recharge and predict helpers fill the form, click, and
 * return the snackbar left once the reply is handled. matchRow lays out the prediction list so
 * that its rows exist as views. Refusals given on the phone show only a snackbar, and the tests
 * confirm this by finding no dialog recorded.
 */
package com.bravolin.dailyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ListView;

import com.bravolin.dailyrecharge.Utils.PreferencesUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Recharge, my recharges and predictions: the wallet's spending. */
public class SpendTest extends AppTestBase {

    private static MainActivity userWith(String amount) throws Exception {
        String number = verifiedUser("Devi", "pw", "");
        call(Constants.FUN, Constants.WALLET_CREDIT_FUNCTION, Constants.MobileNo, number, Constants.Amount, amount);
        return logIn(number, "pw");
    }

    /**
     * Leaves the operator spinner as it is, so an operator must already be chosen; amountPosition
     * indexes the amount spinner's list.
     */
    private static String recharge(MainActivity main, String number, int amountPosition) throws Exception {
        type(main, R.id.etRechargeMobileNumber, number);
        ((AppCompatSpinner) main.findViewById(R.id.spRechargeSelectAmount)).setSelection(amountPosition);
        click(main.findViewById(R.id.btnRechargeNow));
        return waitForSnackbar(main);
    }

    @Test
    public void rechargeRequestDebitsTheWalletAndShowsInMyRecharges() throws Exception {
        MainActivity main = userWith("30");
        CountDownLatch slowServer = holdServer(); // recharge is tapped before the operator list comes
        pickFromDrawer(main, R.id.nav_recharge);
        type(main, R.id.etRechargeMobileNumber, "9000000001");
        click(main.findViewById(R.id.btnRechargeNow));
        // With no operator list loaded yet, the tap is answered at once with the operator error.
        assertEquals(main.getString(R.string.error_operator), snackbar(main));
        slowServer.countDown();
        waitForServer();
        // Forgets the dialogs shown so far, so the null check below sees only dialogs opened by
        // the two refused requests.
        ShadowDialog.reset();
        AppCompatSpinner operators = main.findViewById(R.id.spRechargeSelectOperator);
        assertEquals(5, operators.getAdapter().getCount());
        operators.setSelection(1);
        AppCompatSpinner amounts = main.findViewById(R.id.spRechargeSelectAmount);
        assertEquals("100", amounts.getAdapter().getItem(amounts.getAdapter().getCount() - 1));

        // The nine-digit number gets the number error, and amount position 2 gets the amount
        // error.
        assertEquals(main.getString(R.string.error_mobile_number), recharge(main, "900000001", 0));
        assertEquals(main.getString(R.string.error_Invalid_amount), recharge(main, "9000000001", 2));
        assertNull(ShadowDialog.getLatestDialog());

        // Postpaid is set before the valid request. Amount position 1 is 20: 30.00 less 20.00
        // leaves the 10.00 checked below, and the history row shows 20.00.
        click(main.findViewById(R.id.rbRechargePostPaid));
        recharge(main, "9000000001", 1);
        Dialog done = waitForDialog(main);
        assertEquals(main.getString(R.string.msg_recharge_request), dialogMessage(done));
        assertEquals("10.00", main.tvMainBalance.getText().toString());
        assertEquals("10.00", main.tvWalletBalance.getText().toString());
        click(done.findViewById(R.id.btnAlertDialogOk));

        openFromDrawer(main, R.id.nav_recharge);
        String user = PreferencesUtils.getStringPreference(main, Constants.PROPERTY_USERNAME, "");
        call(Constants.FUN, Constants.RECHARGE_REQUEST_FUNCTION, Constants.RequestAppMobileNo, user, Constants.MobileNo,
                "9000000003", Constants.Operator, "Jio", Constants.Amount, "10", Constants.Type, "Prepaid"); // from another phone
        type(main, R.id.etRechargeMobileNumber, "9000000002");
        slowServer = holdServer(); // my recharges is opened before the recharge's refusal comes
        // The other phone's recharge has taken the remaining 10.00, so this request is refused,
        // and its reply is handled only after My recharges has opened.
        click(main.findViewById(R.id.btnRechargeNow));
        pickFromDrawer(main, R.id.nav_my_recharge);
        slowServer.countDown();
        waitForServer();
        List<String> rows = rows(main);
        // The two rows are the first recharge and the one from the other phone; the refused
        // request is absent. Row 1 is the first recharge: number, operator-Postpaid, amount, a
        // field matching 20dd-, then Pending.
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).matches("9000000001\\|" + operators.getAdapter().getItem(1)
                + "-Postpaid\\|20.00\\|20\\d\\d-.*\\|Pending"));
    }

    @Test
    public void myRechargesWithNoneSaysSo() throws Exception {
        MainActivity main = userWith("5");
        openFromDrawer(main, R.id.nav_my_recharge);
        // With no recharges the list stays empty and a snackbar says so.
        assertEquals("No History Available", snackbar(main));
    }

    /**
     * A ListView creates its row views only during layout, so the list is measured and laid out at
     * a fixed 1080 by 4000 pixels. With the first row at the top, child index then equals adapter
     * position for every row that fits.
     */
    private static View matchRow(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    private static String predict(MainActivity main, int position, String score) throws Exception {
        View row = matchRow(main, position);
        ((android.widget.EditText) row.findViewById(R.id.etPredictDatasetTeamOneScore)).setText(score);
        click(row.findViewById(R.id.btnPredictDatasetTeamOnePredict));
        // An empty score is refused without a confirmation dialog, so the snackbar is read at
        // once.
        if (score.isEmpty())
            return snackbar(main);
        click(waitForDialog(main).findViewById(R.id.btnAlertDialogOk));
        return waitForSnackbar(main);
    }

    @Test
    public void predictionsListMatchesAndRecordAPredictionForTheFee() throws Exception {
        MainActivity main = userWith("15");
        openFromDrawer(main, R.id.nav_prediction);
        List<String> rows = rows(main);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches(".+ vs .+\\|Win Rs\\. \\d+\\.\\d\\d\\|Predict\\|Predict"));

        shadowOf(main).clickMenuItem(R.id.action_rules);
        assertEquals(AppController.RULES, dialogMessage(waitForDialog(main)));
        ShadowDialog.reset();

        assertTrue(predict(main, 0, "").startsWith("Enter Team "));
        assertNull(ShadowDialog.getLatestDialog());
        // The prediction costs 10.00: the wallet drops from 15.00 to 5.00.
        assertEquals(main.getString(R.string.msg_predict), predict(main, 0, "180"));
        assertEquals("5.00", main.tvMainBalance.getText().toString());
        assertEquals("5.00", main.tvWalletBalance.getText().toString());
        // The other two matches are refused with messages of their own, and neither refusal closes
        // the screen.
        assertEquals("Insufficient balance", predict(main, 1, "150"));
        assertEquals("Prediction closed for this match", predict(main, 2, "150"));
        assertFalse(main.isFinishing());
    }
}
