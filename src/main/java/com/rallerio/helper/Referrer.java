/*
 * Captures install attribution from the Play install referrer and keeps its campaign parameters.
 * On the install-referrer broadcast, onReceive opens an install-referrer client connection. The
 * listener, called back asynchronously, reads the referrer string, forwards it unchanged to the
 * Unity callback, parses it into key-value pairs and stores the five utm_ keys in a private
 * preferences file. GetUtmSourceInfo and GetJson read those stored values back later, and
 * ClearData wipes them.
 */
package com.rallerio.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Referrer extends BroadcastReceiver {
    private static final String TAG = "Referrer";
    /**
     * The keys kept by SaveData, in the index order that GetUtmSourceInfo relies on: 0 source, 1
     * medium, 2 term, 3 content and 4 campaign. Reordering this array changes which setter gets
     * which value.
     */
    public static final String[] EXPECTED_PARAMETERS = {
            "utm_source",
            "utm_medium",
            "utm_term",
            "utm_content",
            "utm_campaign"
    };
    private static final String PREFS_FILE_NAME = "ReferralParamsFile";
    private static String CALLBACK_OBJECT = "Referrer";
    private static String CALLBACK_METHOD_SUCCESS = "OnReceive";
    /**
     * An instance field, so the listener can reach the client it was created with; each broadcast
     * builds a fresh client.
     */
    private InstallReferrerClient mReferrerClient;

    public static String Validate() {
        return "Hi! I'm Referrer!";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            Log.e(TAG,"onReceive: intent NULL");
            return;
        }

        String action = intent.getAction();
        // Any other broadcast delivered to this receiver is ignored after a log line.
        if (!action.equals("com.android.vending.INSTALL_REFERRER")) {
            Log.e(TAG,"onReceive: NOT equals INSTALL_REFERRER");
            return;
        }

        try {
           mReferrerClient = InstallReferrerClient.newBuilder(context).build();
            if(mReferrerClient != null){
                // startConnection returns at once. The listener runs later, after onReceive has
                // returned, so nothing after this call sees the referrer.
                mReferrerClient.startConnection(new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            switch (responseCode) {
                                case InstallReferrerClient.InstallReferrerResponse.OK:
                                    // Connection established
                                    // Retrieve details
                                    try {
                                        ReferrerDetails response = mReferrerClient.getInstallReferrer();
                                        String referrerUrl = response.getInstallReferrer();
                                        if (referrerUrl != null) {
                                            // Unity receives the raw referrer string before
                                            // parsing, so it gets it even when Parse later returns
                                            // null.
                                            OnReceiveSendMessage(referrerUrl);
                                            Map<String, String> referralParams = Parse(referrerUrl);
                                            if(referralParams != null){
                                                SaveData(context, referralParams);
                                            }else{
                                                Log.e(TAG, "onReceive: referralParams NULL");
                                            }
                                        } else {
                                            Log.e(TAG, "onReceive: referrerData NULL");
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                    // API not available on the current Play Store app
                                    Log.e(TAG, "onReceive: API not available on the current Play Store app");
                                    break;
                                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                    // Connection couldn't be established
                                    Log.e(TAG, "onReceive: Connection couldn't be established");
                                    break;
                            }
                            // Reached after each handled case, after a caught RemoteException and
                            // after any response code not listed, so the connection closes once
                            // the single read is done.
                            mReferrerClient.endConnection();
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                        }
                    });
                }else{
                    Log.e(TAG, "onReceive: mReferrerClient NULL");
                }
        } catch (Exception e) {
            Log.e(TAG, "onReceive: " + e.getMessage());
        }
    }

    /**
     * Decodes the whole string once, splits it on "&" and "=", then decodes each value again. For
     * example, "utm_source%3Dads%26utm_medium%3Dcpc" gives {utm_source=ads, utm_medium=cpc}. A
     * bare key, or "key=" with an empty value, maps to "AndroidApp", and a pair containing two "="
     * is dropped. Null or empty input, or input with a malformed escape such as a trailing "%",
     * returns null.
     */
    private static Map<String, String> Parse(String inputString) {
        if (inputString == null || inputString.length() == 0) {
            Log.e(TAG, "NULL or EMPTY");
            return null;
        }
        try {
            inputString = URLDecoder.decode(inputString, "UTF-8");
        } catch(UnsupportedEncodingException | IllegalArgumentException e){
            Log.e(TAG, "Cannot decode: " + e);
            return null;
        }
        Map<String, String> referralParams = new HashMap<String, String>();
        try {
            String[] rawParams = inputString.split("&");
            for (String p : rawParams) {
                String[] vals = p.split("=");
                if (vals.length == 1)
                    referralParams.put(vals[0], "AndroidApp");
                else if (vals.length == 2)
                    referralParams.put(vals[0], Decoder(vals[1]));
            }
        }catch (Exception ex){
            // A value whose escape turns bad only after the first decode makes Decoder throw here.
            // For example, "a=1&b=100%25&c=2" decodes to "a=1&b=100%&c=2"; then "100%" throws, and
            // the map keeps a=1 and loses b and c.
            Log.e(TAG, ex.getMessage());
        }
        return referralParams;
    }

    /**
     * Decodes one URL-encoded value, turning "+" into a space and %XX escapes into UTF-8
     * characters, so "spring%20sale" gives "spring sale". A malformed escape throws
     * IllegalArgumentException, which this method does not catch.
     */
    public static String Decoder(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Decoder", "Unsupported Encoding Exception: " + encoded);
            return encoded;
        }
    }

    /**
     * Writes only those of the five expected keys that are present. Other parsed keys are dropped,
     * and an expected key missing from this referrer keeps whatever value was stored before.
     * commit writes synchronously.
     */
    public static void SaveData(Context context, Map<String, String> referralParams) {
        if (referralParams != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                for (String param : EXPECTED_PARAMETERS) {
                    String paramValue = referralParams.get(param);
                    System.out.println("value:::::::::;"+paramValue);
                    if (paramValue != null) {
                        editor.putString(param, paramValue);
                    }
                }
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A key that was never stored reads as an empty string, so a fresh install yields an object
     * with five empty fields rather than null; null comes only from an exception.
     */
    public static UtmSourceInfo GetUtmSourceInfo(Context context) {
        try {
            UtmSourceInfo utmSourceInfo = new UtmSourceInfo();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
            utmSourceInfo.setUtmSource(prefs.getString(EXPECTED_PARAMETERS[0], ""));
            utmSourceInfo.setUtmMedium(prefs.getString(EXPECTED_PARAMETERS[1], ""));
            utmSourceInfo.setUtmTerm(prefs.getString(EXPECTED_PARAMETERS[2], ""));
            utmSourceInfo.setUtmContent(prefs.getString(EXPECTED_PARAMETERS[3], ""));
            utmSourceInfo.setUtmCampaign(prefs.getString(EXPECTED_PARAMETERS[4], ""));
            return utmSourceInfo;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return null;
        }
    }

    /**
     * Null only when GetUtmSourceInfo failed; the JSON layout is whatever UtmSourceInfo.toJson
     * produces.
     */
    public static String GetJson(Context context) {
        UtmSourceInfo utmSourceInfo = GetUtmSourceInfo(context);
        if (utmSourceInfo != null) {
            return utmSourceInfo.toJson();
        }
        return null;
    }

    /**
     * Removes every key in the preferences file, so GetUtmSourceInfo returns empty strings until
     * the next referrer is saved.
     */
    public static void ClearData(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public and called from the listener with the raw referrer; it uses the current static
     * callback names.
     */
    public static void OnReceiveSendMessage(String data) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_SUCCESS, data);
    }

    public static void SetCallbackObject(String objectName) {
        CALLBACK_OBJECT = objectName;
    }

    public static void SetCallbackMethodSuccess(String methodName) {
        CALLBACK_METHOD_SUCCESS = methodName;
    }
}
