/*
 * Collects the strings that the app and the server share: endpoint URLs built on one base address,
 * the function names each request sends under the FUN key, request and reply field keys, reply
 * values, screen titles and one preference key. Screens put a FUN pair and the request-key pairs
 * into a form, post it to the matching URL, and read the reply by the reply keys. Keys are
 * case-sensitive and several differ only in case, so each must match the server's spelling
 * exactly.
 */
package com.bravolin.dailyrecharge;

/**
 * <h1>Constants</h1>
 * Server functions and URLs, the JSON and form keys (each holds its own name), and screen titles.
 */
public class Constants
{
    // The one server address; the system property dailyrecharge.server points it elsewhere.
    public static final String SERVER_URL = System.getProperty("dailyrecharge.server", "http://127.0.0.1:8080/");

    /**
     * Each URL is plain concatenation onto SERVER_URL, so the base must end in a slash: a base
     * ending in api without one would turn login into apilogin. All URLs are fixed when the class
     * first loads, so the system property must be set before any code touches Constants.
     */
    public static final String LOGIN_URL = SERVER_URL + "login";
    public static final String REGISTER_URL = SERVER_URL + "register";
    public static final String VERIFY_OTP_URL = SERVER_URL + "verify_otp";
    public static final String RESEND_OTP_URL = SERVER_URL + "resend_otp";
    public static final String PROFILE_URL = SERVER_URL + "profile";
    public static final String EDIT_PROFILE_URL = SERVER_URL + "edit_profile";
    public static final String CHANGE_PASSWORD_URL = SERVER_URL + "change_password";
    public static final String CLICK_ADD_URL = SERVER_URL + "click_add";
    public static final String LIMIT_UPDATE_URL = SERVER_URL + "update_limit";
    public static final String WALLET_CREDIT_URL = SERVER_URL + "wallet_credit";
    public static final String WALLET_DETAILS_URL = SERVER_URL + "wallet_details";
    public static final String WALLET_HISTORY_URL = SERVER_URL + "wallet_history";
    public static final String OPERATOR_DETAILS_URL = SERVER_URL + "operator_details";
    public static final String RECHARGE_REQUEST_URL = SERVER_URL + "recharge_request";
    public static final String RECHARGE_HISTORY_URL = SERVER_URL + "recharge_history";
    public static final String MY_TEAM_URL = SERVER_URL + "my_team";
    public static final String PREDICTOR_LIST_URL = SERVER_URL + "predictor_list";
    public static final String PREDICT_REQUEST_URL = SERVER_URL + "predict_request";

    // Function names, sent as the FUN pair
    public static final String LOGIN_FUNCTION = "Login";
    /**
     * Like the name above it, each function name is sent as the FUN value together with the URL of
     * the same purpose, as Login pairs LOGIN_URL with LOGIN_FUNCTION.
     */
    public static final String REGISTER_FUNCTION = "Register";
    public static final String VERIFY_OTP_FUNCTION = "VerifyOTP";
    public static final String RESEND_OTP_FUNCTION = "ResendOTP";
    public static final String PROFILE_FUNCTION = "Profile";
    public static final String EDIT_PROFILE_FUNCTION = "EditProfile";
    public static final String CHANGE_PASSWORD_FUNCTION = "ChangePassword";
    public static final String CLICK_ADD_FUNCTION = "ClickAdd";
    /**
     * UPDATE_LIMIT_FUNCTION belongs with LIMIT_UPDATE_URL, whose words run in the other order, and
     * PREDICTOR_DETAILS_FUNCTION belongs with PREDICTOR_LIST_URL.
     */
    public static final String UPDATE_LIMIT_FUNCTION = "UpdateLimit";
    public static final String WALLET_CREDIT_FUNCTION = "WalletCredit";
    public static final String WALLET_DETAILS_FUNCTION = "WalletDetails";
    public static final String WALLET_HISTORY_FUNCTION = "WalletHistory";
    public static final String OPERATOR_DETAILS_FUNCTION = "OperatorDetails";
    public static final String RECHARGE_REQUEST_FUNCTION = "RechargeRequest";
    public static final String RECHARGE_HISTORY_FUNCTION = "RechargeHistory";
    public static final String MY_TEAM_FUNCTION = "MyTeam";
    public static final String PREDICTOR_DETAILS_FUNCTION = "PredictorDetails";
    public static final String PREDICT_REQUEST_FUNCTION = "PredictRequest";

    // Request keys
    public static final String FUN = "FUN";
    /**
     * Request keys are the form field names. MobileNo here is a different key from the reply keys
     * Mobileno and mobileno below.
     */
    public static final String FirstName = "FirstName";
    public static final String MobileNo = "MobileNo";
    public static final String Password = "Password";
    /**
     * ReferalCode is spelled this way on the wire. It is also the key ReferAndEarn reads from the
     * profile reply, so changing the value breaks both uses.
     */
    public static final String ReferalCode = "ReferalCode";
    public static final String DeviceId = "DeviceId";
    public static final String OTP = "OTP";
    public static final String OldPassword = "OldPassword";
    public static final String NewPassword = "NewPassword";
    public static final String Amount = "Amount";
    public static final String Operator = "Operator";
    public static final String Type = "Type";
    public static final String RequestAppMobileNo = "RequestAppMobileNo";
    public static final String PredictorId = "PredictorId";
    public static final String Team = "Team";
    public static final String Score = "Score";

    // Reply keys
    public static final String Status = "Status";
    /**
     * Login compares Status with Success ignoring case. When Status is anything else, Login shows
     * the server's Error text in a snackbar.
     */
    public static final String Error = "Error";
    public static final String Balance = "Balance";
    public static final String Name = "Name";
    public static final String Mobileno = "Mobileno";
    public static final String News = "News";
    public static final String Note = "Note";
    public static final String Help = "Help";
    public static final String Rules = "Rules";
    public static final String OperatorName = "OperatorName";
    /**
     * firstname and mobileno are the fields TeamListAdapter reads from each team entry. They
     * differ from FirstName and Mobileno only in case, and the two pairs are not interchangeable.
     */
    public static final String firstname = "firstname";
    public static final String mobileno = "mobileno";
    public static final String request_id = "request_id";
    public static final String mobile_no = "mobile_no";
    public static final String operator_name = "operator_name";
    public static final String amount = "amount";
    public static final String type = "type";
    public static final String request_date = "request_date";
    public static final String status = "status";
    public static final String remarks = "remarks";
    public static final String user_id = "user_id";
    public static final String transaction_date = "transaction_date";
    public static final String wallet_id = "wallet_id";
    public static final String predictor_id = "predictor_id";
    public static final String team1 = "team1";
    public static final String team2 = "team2";
    public static final String isopen = "isopen";
    public static final String team1score = "team1score";
    public static final String team2score = "team2score";

    // Reply values
    public static final String Success = "Success";
    public static final String Limit_Finish = "Limit_Finish";

    // Screen titles
    public static final String TITLE_LOGIN = "Login";
    /**
     * Titles appear in the action bar and are also handed to CommonAsyncTask with each call.
     * TITLE_REFER_AND_EARN also heads the share chooser.
     */
    public static final String TITLE_REGISTER = "Register";
    public static final String TITLE_VERIFY_OTP = "Verify OTP";
    public static final String TITLE_REQUEST_OTP = "Request OTP";
    public static final String TITLE_HOME = "Home";
    public static final String TITLE_PROFILE = "Profile";
    public static final String TITLE_RECHARGE = "Recharge";
    public static final String TITLE_RECHARGE_HISTORY = "My recharges";
    public static final String TITLE_MY_TEAM = "My team";
    public static final String TITLE_PREDICTION = "Prediction";
    public static final String TITLE_REFER_AND_EARN = "Refer and earn";
    public static final String TITLE_HOW_TO_EARN = "How to earn";
    public static final String TITLE_WALLET_HISTORY = "Wallet history";

    /**
     * Preference key under which Login saves the logged-in mobile number. ReferAndEarn reads it
     * back to request the profile and sends an empty string when none is saved.
     */
    public static final String PROPERTY_USERNAME = "username";
    public static final String PROGRESS_MESSAGE = "Please wait...";
}
