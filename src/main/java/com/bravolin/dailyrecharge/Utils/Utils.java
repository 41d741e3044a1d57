/*
 * Static helpers the screens share: a form-encoded POST that returns the reply body as a string, a
 * lookup of one key in a JSON reply, snackbar and dialog helpers, a ten-digit number check, the
 * device's Android id, and error logging.
 */
package com.bravolin.dailyrecharge.Utils;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.bravolin.dailyrecharge.Dialog.AlertDialogHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Utils</h1>
 * Server calls, reply reading, messages and input checks shared by the screens.
 */
public class Utils
{
    /**
     * Posts the pairs form-encoded to url; returns the reply body, or "error" when the call fails.
     */
    public static String getDataFromWebService(List<NameValuePair> nameValuePairs, String url)
    {
        try
        {
            // Builds name=value pairs joined by &, with each part URL-encoded. For example,
            // FUN=Login and a FirstName of Ana Rao give FUN=Login&FirstName=Ana+Rao. A null value
            // throws inside encode and so ends in the catch, which returns error.
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : nameValuePairs)
            {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including redirects and server errors, returns error
            // before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "error";
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1, then decodes the whole
            // body as UTF-8 at once. Because decoding happens only at the end, a multi-byte
            // character split across two chunks stays intact.
            for (int read; (read = in.read(buffer)) != -1; )
                body.write(buffer, 0, read);
            in.close();
            return body.toString("UTF-8");
        }
        catch (Exception e)
        {
            LOGE("Utils", "getDataFromWebService " + e);
            return "error";
        }
    }

    /**
     * @return the value of key in the JSON object json, or "" when it has none
     */
    public static String getSelectedJsonString(String json, String key)
    {
        try
        {
            // optString gives an empty string for a missing key and the text form of a non-string
            // value, so a numeric Balance of 5 comes back as 5. Input that is not a JSON object
            // lands in the catch.
            return new JSONObject(json).optString(key);
        }
        catch (JSONException e)
        {
            return "";
        }
    }

    public static void showSnackBar(View view, String message)
    {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, String title, String message)
    {
        showAlertWithHandler(context, title, "OK", "", message, false, new Handler(), -1);
    }

    public static void showAlertWithHandler(Context context, String title, String ok, String cancel, String message,
                                            Boolean isCancelRequired, Handler handler, int responseCode)
    {
        new AlertDialogHandler(context, title, ok, cancel, message, isCancelRequired, handler, responseCode).show();
    }

    /**
     * @return true for a 10-digit mobile number
     */
    public static boolean isValidPhoneNumber(String number)
    {
        // matches requires the whole string to fit the pattern, so exactly ten ASCII digits pass:
        // 9876543210 passes, while +919876543210 and 98765 do not.
        return number.matches("[0-9]{10}");
    }

    /**
     * @return the device's Android id, which any app may read
     */
    public static String getIMEI(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void LOGE(String tag, String message)
    {
        Log.e(tag, message);
    }
}
