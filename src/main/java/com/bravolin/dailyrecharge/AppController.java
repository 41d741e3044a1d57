package com.bravolin.dailyrecharge;

import android.app.Application;

/**
 * <h1>AppController</h1>
 * The application; holds what log-in brings for every screen.
 */
public class AppController extends Application
{
    private static AppController instance;

    public static String USER_NAME, WALLET_BALANCE, NEWS, NOTE, HELP, RULES;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance()
    {
        return instance;
    }
}
