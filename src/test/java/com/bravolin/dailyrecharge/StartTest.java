/*
 * Starts the app as the launcher would, through AppStart.launch, and checks that the first screen
 * is Login with its title and login fields.
 */
package com.bravolin.dailyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsTheLoginScreen() throws Exception {
        Activity activity = AppStart.launch();
        assertEquals(Login.class, activity.getClass());
        assertEquals(Constants.TITLE_LOGIN, ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.etLoginMobileNumber));
        assertNotNull(activity.findViewById(R.id.btnLoginSubmit));
    }
}
