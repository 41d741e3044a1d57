/*
 * Tests registration, OTP verification and resending, OTP reading from SMS, and login, using
 * Robolectric activities together with helpers from AppTestBase. signUp and verifyScreen build the
 * screens as a user would reach them; verifyScreen first stores the number under the key Login
 * uses. receiveSms assembles a GSM SMS-DELIVER PDU and broadcasts it, so the screen's receiver has
 * to parse a real message.
 */
package com.bravolin.dailyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bravolin.dailyrecharge.Utils.PreferencesUtils;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppTestBase {

    /**
     * Fills all four fields and presses submit without waiting, so callers choose between reading
     * an immediate local refusal and waiting for the server.
     */
    private static SignUp signUp(String name, String number, String password, String referralCode) {
        SignUp activity = Robolectric.buildActivity(SignUp.class).setup().get();
        type(activity, R.id.etSignUpName, name);
        type(activity, R.id.etSignUpMobileNumber, number);
        type(activity, R.id.etSignUpPassword, password);
        type(activity, R.id.etSignUpReferralCode, referralCode);
        click(activity.findViewById(R.id.btnSignUpSubmit));
        return activity;
    }

    private static VerifyOTP verifyScreen(String number) {
        // Stored before the activity is built, under the same key Login saves the number to.
        PreferencesUtils.saveStringPreference(RuntimeEnvironment.getApplication(), Constants.PROPERTY_USERNAME, number);
        return Robolectric.buildActivity(VerifyOTP.class).setup().get();
    }

    private static void enterOtp(VerifyOTP activity, String otp) {
        type(activity, R.id.etForgotPasswordMobileNumber, otp);
        click(activity.findViewById(R.id.btnForgotPasswordSubmit));
    }

    @Test
    public void registerSendsTheOtpAndOpensVerifyOtp() throws Exception {
        String number = newNumber();
        final SignUp activity = signUp("Asha", number, "secret", "");
        // A successful registration shows as the activity finishing after it has started
        // VerifyOTP, with a four-digit OTP issued for the number.
        waitFor(() -> activity.isFinishing());
        assertEquals(VerifyOTP.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, lastOtp(number).length());
    }

    @Test
    public void registerRefusals() throws Exception {
        String number = newNumber();
        SignUp activity = signUp("", number, "secret", "");
        assertEquals(activity.getString(R.string.err_name_empty), snackbar(activity));
        activity = signUp("Asha", "12345", "secret", "");
        assertEquals(activity.getString(R.string.error_mobile_number), snackbar(activity));
        // The two local refusals must not reach the server, so no OTP exists for the number.
        assertNull(lastOtp(number));

        activity = signUp("Asha", number, "secret", "NOSUCHCODE");
        assertEquals("Invalid referral code", waitForSnackbar(activity));
        String verified = verifiedUser("Ravi", "pw", "");
        // A number that is already verified is refused by the server, and the screen stays open.
        activity = signUp("Asha", verified, "secret", "");
        assertEquals("Mobile number already registered", waitForSnackbar(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void verifyOtpVerifiesAndOkReturnsToLogin() throws Exception {
        String number = newNumber();
        signUp("Asha", number, "secret", "");
        waitFor(() -> lastOtp(number) != null);
        final VerifyOTP activity = verifyScreen(number);
        // Picks an OTP that is certain to be wrong: 0000, unless the real one is 0000, in which
        // case 1111.
        enterOtp(activity, "0000".equals(lastOtp(number)) ? "1111" : "0000");
        assertEquals("Invalid OTP", waitForSnackbar(activity));

        enterOtp(activity, lastOtp(number));
        Dialog dialog = waitForDialog(activity);
        assertEquals(activity.getString(R.string.msg_verify_otp), dialogMessage(dialog));
        click(dialog.findViewById(R.id.btnAlertDialogOk));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resendOtpSendsANewOtpThatVerifies() throws Exception {
        String number = newNumber();
        signUp("Asha", number, "secret", "");
        waitFor(() -> lastOtp(number) != null);
        // Counts the log entries before the resend, so the check below can see that at least one
        // new entry was added.
        int sent = serverLog().size();
        final VerifyOTP activity = verifyScreen(number);
        click(activity.findViewById(R.id.tvForgotPasswordResendOTP));
        assertEquals(activity.getString(R.string.msg_otp_password), waitForSnackbar(activity));
        assertTrue(serverLog().size() > sent);

        enterOtp(activity, lastOtp(number));
        waitForDialog(activity);
        assertTrue(call(Constants.FUN, Constants.LOGIN_FUNCTION, Constants.MobileNo, number, Constants.Password, "secret")
                .contains(Constants.Success));
    }

    @Test
    public void otpFromSmsFillsTheFieldOnlyFromTheAppSenderAndStopsWithTheScreen() throws Exception {
        ActivityController<VerifyOTP> screen = Robolectric.buildActivity(VerifyOTP.class).setup();
        VerifyOTP activity = screen.get();
        TextView otp = activity.findViewById(R.id.etForgotPasswordMobileNumber);
        // A message from another sender must leave the field empty even though its body holds a
        // code.
        receiveSms("VMADVERT", "Your code is 9999");
        assertEquals("", otp.getText().toString());
        receiveSms("VM-DAILYR", "Your Daily Recharge OTP is 4821");
        assertEquals("4821", otp.getText().toString());
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("4821")));

        screen.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")));
    }

    @Test
    public void loginOpensHomeWithTheUsersDetails() throws Exception {
        String number = verifiedUser("Meena", "pw1", "");
        MainActivity main = logIn(number, "pw1");
        // Home shows the name, the number and a zero balance with two decimal places after the rs
        // string.
        assertEquals("Meena", main.tvName.getText().toString());
        assertEquals(number, main.tvMobileNumber.getText().toString());
        assertEquals(main.getString(R.string.rs) + " 0.00", main.tvWalletBalance.getText().toString());
        String news = ((TextView) main.findViewById(R.id.tvContentMainNews)).getText().toString();
        assertFalse(news.isEmpty());
        // News must be non-empty and equal to AppController.NEWS, which shows it came from the
        // login reply rather than from a layout default.
        assertEquals(AppController.NEWS, news);
    }

    @Test
    public void loginRefusals() throws Exception {
        String number = verifiedUser("Meena", "pw1", "");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etLoginMobileNumber, "98765");
        click(login.findViewById(R.id.btnLoginSubmit));
        assertEquals(login.getString(R.string.error_mobile_number), snackbar(login));

        type(login, R.id.etLoginMobileNumber, number);
        type(login, R.id.etLoginPassword, "wrong");
        click(login.findViewById(R.id.btnLoginSubmit));
        assertEquals("Invalid mobile number or password", waitForSnackbar(login));

        String unverified = newNumber();
        // Registers directly with the server and never verifies, which gives an account that
        // exists but is unverified.
        call(Constants.FUN, Constants.REGISTER_FUNCTION, Constants.FirstName, "Anil", Constants.MobileNo, unverified,
                Constants.Password, "pw", Constants.DeviceId, "test");
        login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etLoginMobileNumber, unverified);
        type(login, R.id.etLoginPassword, "pw");
        click(login.findViewById(R.id.btnLoginSubmit));
        assertEquals("Mobile number not verified", waitForSnackbar(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpLinkOpensRegister() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login.findViewById(R.id.tvLoginSignUp));
        assertEquals(SignUp.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Delivers an SMS as the system does: a GSM SMS-DELIVER PDU from an alphanumeric sender. */
    private static void receiveSms(String sender, String body) {
        // The fields follow the order the SMS-DELIVER format fixes, so the receiver's parser finds
        // each one at its offset. The message carries no user data header.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        byte[] address = pack7bit(sender);
        // The length counts 4-bit semi-octets of the packed sender: a 9-character sender takes 63
        // bits, and (63 + 3) / 4 gives 16, matching the 8 bytes pack7bit produces.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit default alphabet
        pdu.write(new byte[] {0x62, 0x21, 0x11, 0x21, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        // With the 7-bit alphabet, the user-data length counts characters, not bytes: a
        // 30-character body writes 30 here but packs into 27 bytes.
        pdu.write(body.length());
        byte[] text = pack7bit(body);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    private static byte[] pack7bit(String text) {
        // Allocates 7n/8 bytes, rounded up: 9 characters take 63 bits, and (63 + 7) / 8 gives 8.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int septet = text.charAt(i) & 0x7F;
            // Places the septet at bit offset bit % 8 within byte bit / 8. For example, H followed
            // by i gives byte 0 = 0xC8 and byte 1 = 0x34.
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // At offsets 0 and 1 all seven bits fit in one byte. From offset 2 upward, the top
            // bits spill into the next byte, shifted down by 8 minus the offset.
            if (bit % 8 > 1)
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
        }
        return packed;
    }
}
