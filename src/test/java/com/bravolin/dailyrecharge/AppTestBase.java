package com.bravolin.dailyrecharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolin.dailyrecharge.UI.TransparentProgressDialog;
import com.bravolin.dailyrecharge.Utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the server stand-in (stubs/server) once per test JVM on a free port, points the app at
 * it, and holds the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final File SERVER_LOG = new File("target/stub-server.log");

    static {
        if (System.getProperty("dailyrecharge.server") == null) {
            try {
                ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                        "stubs/server/StubServer.java", "0").redirectErrorStream(true).redirectOutput(SERVER_LOG);
                final Process server = builder.start();
                Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
                long end = System.currentTimeMillis() + 60000;
                while (serverLog().isEmpty() && System.currentTimeMillis() < end)
                    Thread.sleep(50);
                String first = serverLog().get(0);
                System.setProperty("dailyrecharge.server", first.substring(first.indexOf("http://")));
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
    }

    /** The device's Android id, which a real device always has and Robolectric's leaves unset. */
    @Before
    public void setUpDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e7b3d4c60");
    }

    static List<String> serverLog() throws Exception {
        return Files.readAllLines(SERVER_LOG.toPath());
    }

    /** The OTP of the last SMS that the server sent to number: its message's last four characters. */
    static String lastOtp(String number) throws Exception {
        String otp = null;
        for (String line : serverLog())
            if (line.startsWith("SMS from VM-DAILYR to " + number + ":"))
                otp = line.substring(line.length() - 4);
        return otp;
    }

    static String newNumber() {
        return "9" + String.format("%09d", new Random().nextInt(1000000000));
    }

    /** One call to the server stand-in, for the data that a test starts from. */
    static String call(String... pairs) {
        List<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2)
            list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return Utils.getDataFromWebService(list, Constants.SERVER_URL);
    }

    /** Registers and verifies a user on the server; returns the number. */
    static String verifiedUser(String name, String password, String referralCode) throws Exception {
        String number = newNumber();
        call(Constants.FUN, Constants.REGISTER_FUNCTION, Constants.FirstName, name, Constants.MobileNo, number,
                Constants.Password, password, Constants.ReferalCode, referralCode, Constants.DeviceId, "test");
        call(Constants.FUN, Constants.VERIFY_OTP_FUNCTION, Constants.MobileNo, number, Constants.OTP, lastOtp(number));
        return number;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while a server call runs in the background. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The text of the snackbar showing in the activity, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The snackbar that shows once the server call that a click started has been handled. */
    static String waitForSnackbar(final Activity activity) throws Exception {
        waitForServer();
        return snackbar(activity);
    }

    static Dialog waitForDialog(final Activity activity) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogOk) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvAlertDialogMessage)).getText().toString();
    }

    /** Idles until no progress dialog of a server call shows, and its reply has been handled. */
    static void waitForServer() throws Exception {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof TransparentProgressDialog && dialog.isShowing())
                    return false;
            return true;
        });
    }

    /** Picks a drawer item as the user does, and waits for the screen's server call. */
    static void openFromDrawer(MainActivity main, int itemId) throws Exception {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        waitForServer();
    }

    /** Picks a drawer item, and lets the change of screen run to its end without waiting for the server. */
    static void pickFromDrawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Holds back the server calls that start from now on, a slow network, until the latch counts down (10 s at most). */
    static CountDownLatch holdServer() {
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        return held;
    }

    /** The texts of each row that the list's adapter shows, joined by "|". */
    static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j) instanceof TextView && !(row.getChildAt(j) instanceof EditText))
                    texts.append(j == 0 ? "" : "|").append(((TextView) row.getChildAt(j)).getText());
            rows.add(texts.toString());
        }
        return rows;
    }

    /** Logs in through the Login screen and opens the MainActivity that it starts. */
    static MainActivity logIn(String number, String password) throws Exception {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etLoginMobileNumber, number);
        type(login, R.id.etLoginPassword, password);
        click(login.findViewById(R.id.btnLoginSubmit));
        waitFor(() -> login.isFinishing());
        Intent started = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }
}
