/*
 * Drives the profile, my team and refer and earn screens through MainActivity. Each test creates
 * fresh verified users, logs in, opens a drawer entry, and compares the visible text with replies
 * fetched directly through call.
 */
package com.bravolin.dailyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

/** Profile, my team and refer and earn. */
public class AccountScreensTest extends AppTestBase {

    private static String referralCode(String number) {
        // The pattern must match the whole reply for replaceAll to leave only the group, and .
        // does not cross line breaks, so this relies on a single-line reply. With no ReferalCode
        // key, the reply comes back unchanged.
        return call(Constants.FUN, Constants.PROFILE_FUNCTION, Constants.MobileNo, number)
                .replaceAll(".*\"ReferalCode\":\"([^\"]*)\".*", "$1");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String changePassword(MainActivity main, String oldPassword, String newPassword) throws Exception {
        type(main, R.id.etProfileOldPassword, oldPassword);
        type(main, R.id.etProfileNewPassword, newPassword);
        click(main.findViewById(R.id.btnProfileChangePassword));
        return waitForSnackbar(main);
    }

    @Test
    public void profileShowsTheUserAndUpdatesTheName() throws Exception {
        String number = verifiedUser("Lata", "pw", "");
        MainActivity main = logIn(number, "pw");
        openFromDrawer(main, R.id.nav_profile);
        assertEquals("Lata", text(main, R.id.etProfileUserName));
        assertEquals(number, text(main, R.id.tvProfileMobileNumber));
        assertEquals(referralCode(number), text(main, R.id.tvProfileReferralCode));

        type(main, R.id.etProfileUserName, "");
        click(main.findViewById(R.id.btnProfileUpdate));
        // An empty name is refused without a server reply, so the snackbar is read at once instead
        // of being waited for.
        assertEquals(main.getString(R.string.err_name_empty), snackbar(main));
        type(main, R.id.etProfileUserName, "Lata Rao");
        click(main.findViewById(R.id.btnProfileUpdate));
        assertEquals(main.getString(R.string.msg_profile_update), waitForSnackbar(main));
        // Asks for the profile again, so the test checks the stored name and not only the message.
        assertTrue(call(Constants.FUN, Constants.PROFILE_FUNCTION, Constants.MobileNo, number).contains("\"Lata Rao\""));
    }

    @Test
    public void changePasswordChecksThenChangesAndClearEmpties() throws Exception {
        String number = verifiedUser("Lata", "old1", "");
        MainActivity main = logIn(number, "old1");
        openFromDrawer(main, R.id.nav_profile);
        // The steps cover, in turn, an empty new password, a pair refused with error_password, and
        // the server's text for a wrong old password; only the last call succeeds.
        assertEquals(main.getString(R.string.error_password_empty), changePassword(main, "old1", ""));
        assertEquals(main.getString(R.string.error_password), changePassword(main, "same", "SAME"));
        assertEquals("Old password is incorrect", changePassword(main, "wrong", "new1"));
        assertEquals(main.getString(R.string.msg_password_change), changePassword(main, "old1", "new1"));
        // A login with the new password shows that the change reached the server.
        assertTrue(call(Constants.FUN, Constants.LOGIN_FUNCTION, Constants.MobileNo, number, Constants.Password, "new1")
                .contains(Constants.Success));

        click(main.findViewById(R.id.btnProfileClear));
        assertEquals("", text(main, R.id.etProfileOldPassword));
        assertEquals("", text(main, R.id.etProfileNewPassword));
    }

    @Test
    public void myTeamListsWhoRegisteredWithTheCode() throws Exception {
        String leader = verifiedUser("Gopal", "pw", "");
        String member = verifiedUser("Uma", "pw", referralCode(leader));
        MainActivity main = logIn(leader, "pw");
        openFromDrawer(main, R.id.nav_team);
        // Each row reads as name|number, and the leader's only member is the user who registered
        // with the leader's code.
        assertEquals(java.util.Arrays.asList("Uma|" + member), rows(main));

        main = logIn(member, "pw");
        openFromDrawer(main, R.id.nav_team);
        // A user with no referrals gets this message instead of rows.
        assertEquals("No Team List Available", snackbar(main));
    }

    @Test
    public void referAndEarnShowsTheCodeAndSharesIt() throws Exception {
        String number = verifiedUser("Gopal", "pw", "");
        MainActivity main = logIn(number, "pw");
        openFromDrawer(main, R.id.nav_share);
        assertEquals(referralCode(number), text(main, R.id.tvReferAndEarnCode));
        click(main.findViewById(R.id.btnReferAndEarnShare));
        // The share goes out wrapped in a chooser, so the send intent is taken from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String invitation = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(invitation, invitation.contains(referralCode(number)));
        assertTrue(invitation, invitation.contains("details?id=com.bravolin.dailyrecharge"));
        // Guards against the screen and the server agreeing only because both codes are empty.
        assertFalse(referralCode(number).isEmpty());
    }
}
