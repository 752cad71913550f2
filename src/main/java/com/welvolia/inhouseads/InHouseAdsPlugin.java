/*
 * Runs a cross-promotion ad flow for a Unity app on Android through one lazily created singleton.
 * Initialization loads a JSON config and may check the device's country against a geo lookup. It
 * then rolls whether this user gets house ads, applies a time cap, drops promoted apps that are
 * already installed, and picks an item and a weighted variant. The variant's video, image and icon
 * are preloaded either as remote links or as files cached under the app's files directory. A show
 * request and finished loading meet in ProcessShowInHouseAds, whichever comes last, and the ad is
 * launched as InHouseAdsActivity with a semicolon-joined parameter string. Network work runs in
 * AsyncTasks whose results come back through callbacks looked up by a numeric id, and
 * SharedPreferences keep the rotation index, roll result, cap timestamp and cached video URL
 * across sessions.
 */
package com.welvolia.inhouseads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class InHouseAdsPlugin {
    /**
     * Both endpoints can be replaced through JVM system properties; the second argument is used
     * only when the property is unset.
     */
    public static final String SERVER_LINK = System.getProperty("inhouseads.serverLink", "https://crosspromo-backend.example/");
    public static final String CHECK_IP_LINK = System.getProperty("inhouseads.checkIpLink", "http://203.0.113.10:8081/geoip?pass=GEOIP_PASSWORD");
    public static final String PREF_AMA_PREFNAME = "AmaCP_Pref";
    /**
     * Prefix only; the config's index_update is appended, so each new config index gets its own
     * stored roll.
     */
    public static final String PREF_AMA_ADSTYPE = "AmaCP_AdsType_";
    /**
     * Holds the epoch second of the last shown ad as text, read back for time capping.
     */
    public static final String PREF_AMA_CAPS_CACHE = "AmaCP_Cap_Cache";
    /**
     * Stores the remote URL whose bytes are in the single video cache file, so a changed link
     * forces a fresh download.
     */
    public static final String PREF_AMA_VIDEO_CACHE = "AmaCP_Video";
    public static final String PREF_AMA_IMPRESS_TIME_ = "AmaCP_Impress_Time_";
    /**
     * Rotation position into the filtered cross_items list, advanced after each show.
     */
    public static final String PREF_AMA_INDEX = "AmaCP_Index";
    public static final String PREF_AMA_INITIAL = "AmaCP_Initialed";
    public static final String TAG = "AmaCP";
    /**
     * Digit characters in order, so the index of a match is the digit's value; GetNumber relies on
     * this.
     */
    char listNumberStr[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Must be set before any preference, file, package or startActivity call, as all of them go
     * through it; ActiveUnity sets it from the current Unity activity.
     */
    public static Context mContext = null;
    static InHouseAdsPlugin s_instance = null;
    //current value initial
    private static String advertisingId = "";
    private static String currentBundleId = "com.example.test";
    private static String currentAppName = "test";
    private static String currentVersion = "1.0";
    /**
     * Name of the Unity GameObject that receives every LogEvent message.
     */
    private String unityProxyObjectName = "InHouseCrossPromotion";
    private boolean useUnity = true;
    private boolean isShowLog = true;
    /**
     * Reported by OnActiveAds. It moves to NotLoadingFinish when loading starts and to InHouse or
     * NotUse after the roll, and Reset leaves it unchanged.
     */
    private CRAds crAds = CRAds.NotInitial;
    /**
     * Show state machine: None becomes AdsCallShow on a show request and AdsInShow when the
     * activity launches. It goes back to None on Reset or when ProcessShowInHouseAds times out.
     */
    private AdsStatus adsStatus = AdsStatus.None;
    /**
     * Epoch seconds of the last show request; the time-out check and the impression, click and
     * close timing events subtract it.
     */
    private long timeBeginCallShowAd = 0;
    public enum CRAds {
        InHouse,
        NotUse,
        NotLoadingFinish,
        NotInitial,
    }
    public enum AdsStatus {
        None,
        AdsCallShow,
        AdsInShow,
        AdsFinish,
    }
    /**
     * True only once config, country, roll, cap and filtering have all passed;
     * ProcessShowInHouseAds refuses to show while it is false.
     */
    private boolean isInitial = false;
    //data from server
    private InHouseCrossData inHouseAdsData;
    private String urlConfig = "";
    private CrossElement currentAdsItem;
    private CrossElementVariant currentAdsItemVar;
    /**
     * Remote URLs in streaming mode and absolute local file paths in cached mode; passed to the
     * activity by GetParametersInfo.
     */
    private String finalVideoLink = "";
    private String finalImageLink = "";
    private String finalIconLink = "";
    /**
     * Set by the OnCompleteLoad handlers and cleared only by Reset; the video flag also makes
     * ReportAction label the ad as video.
     */
    private boolean isLoadImageCrossSuccess = false;
    private boolean isLoadVideoCrossSuccess = false;
    private boolean isLoadIconCrossSuccess = false;
    /**
     * Set once loading has been started and cleared by Reset, so the next show request reloads the
     * config.
     */
    private boolean isCalledLoadingConfig = false;
    private boolean isCallShowAds = false;
    private int MINIMUM_API_SUPPORT = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    /**
     * Id source for mapCallback. The id is read right after the increment in the same call, so
     * each task gets the id of its own callback.
     */
    private int countCallback = 0;
    /**
     * Callbacks stay here until Reset clears the map. After that, results of tasks still in flight
     * find no callback and are dropped.
     */
    private HashMap<String, AmaActionCallback> mapCallback =
        new HashMap<String, AmaActionCallback>();

    /**
     * Not synchronized; the first caller creates the instance that all static entry points then
     * share.
     */
    public static InHouseAdsPlugin getInstance() {
        if (s_instance == null) {
            s_instance = new InHouseAdsPlugin();
        }
        return s_instance;
    }

    /**
     * Fetches a URL with a plain GET and hands the parsed JSON object, or null, to the callback
     * registered under the given id.
     */
    public class RequestInfoJson extends AsyncTask<String, Integer, JSONObject> {
        private String id = "";

        /**
         * A non-200 status leaves the body empty and so returns null, as do an empty body and any
         * I/O or parse exception. Lines are joined without their line breaks, which JSON parsing
         * does not need.
         */
        private JSONObject RequestDataInfo(String url, String callbackID) {
            id = callbackID;
            JSONObject jsonObject = null;
            String jsonStr = "";
            try {
                URL realUrl = new URL(url);
                //open the connection
                HttpURLConnection urlConnection = (HttpURLConnection) realUrl.openConnection();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream inp = new BufferedInputStream(urlConnection.getInputStream())) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inp));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            jsonStr += line;
                        }
                    }
                }
                if (jsonStr.length() < 1) {
                    return null;
                }
                jsonObject = new JSONObject(jsonStr);
            } catch (Exception e) {
                Log.e(TAG, "AmaCP " + e.toString());
                return null;
            }
            return jsonObject;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return RequestDataInfo(params[0], params[1]);
        }

        /**
         * Runs on the UI thread. The callback is called even with a null result, so every callback
         * must handle null.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            if (mapCallback.containsKey(id)) {
                AmaActionCallback cb = mapCallback.get(id);
                if (cb != null) {
                    cb.onSuccess(result);
                }
            }
        }
    }

    /**
     * Sends a form-encoded POST and returns the raw response text to the callback under the given
     * id.
     */
    public class RequestInfo extends AsyncTask<String, Integer, String> {
        private String id = "";
        private String jsonData = "";

        /**
         * The body is data=<URL-encoded JSON> only when the payload is longer than one character;
         * otherwise the form is empty. Both timeouts are 15 seconds. A non-200 reply yields an
         * empty string and an exception yields null.
         */
        private String RequestDataInfo(String url, String callbackID, String data) {
            jsonData = data;
            id = callbackID;
            String jsonStr = "";
            try {
                URL realUrl = new URL(url);
                HashMap<String, String> params = new HashMap<String, String>();
                if (jsonData.length() > 1) {
                    params.put("data", jsonData);
                }
                HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body is written and closed first; reading the response code afterwards is
                // what completes the exchange.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                String query = getPostDataString(params);
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream inp = new BufferedInputStream(conn.getInputStream())) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inp));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            jsonStr += line;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "AmaCP RequestDataInfo exception " + url + "," + e.toString());
                return null;
            }
            return jsonStr;
        }

        /**
         * Joins entries as key=value pairs separated by &, each part URL-encoded as UTF-8. For
         * example, data mapped to {"a":1} gives data=%7B%22a%22%3A1%7D.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }

        @Override
        protected String doInBackground(String... params) {
            return RequestDataInfo(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (mapCallback.containsKey(id)) {
                AmaActionCallback cb = mapCallback.get(id);
                if (cb != null) {
                    cb.onSuccess(result);
                }
            }
        }
    }

    /**
     * Streams a URL into a file under files/AmaCP. Reports true when bytes were written, false for
     * an empty body and null on any exception.
     */
    public class DownloadAndCacheData extends AsyncTask<String, Integer, Boolean> {
        private String id = "";

        private Boolean DownloadAndCacheData(String urlDownload, String fileNameLocal, String callbackID) {
            id = callbackID;
            try {
                URL url = new URL(urlDownload);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                FileUtilities.MakeSureDirectoryExists(mContext);
                String fileLocalPath = mContext.getFilesDir().getPath() + "/AmaCP/";
                Log.d(TAG, "DownloadAndCacheData->FilePath:" + fileLocalPath);
                File localFile = new File(fileLocalPath, fileNameLocal);
                // The canonical-path check rejects names such as ../x that would resolve outside
                // the cache directory.
                String basePath = new File(fileLocalPath).getCanonicalPath() + File.separator;
                if (!localFile.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("File name outside cache directory: " + fileNameLocal);
                }
                // A download that fails or brings nothing leaves no file, so a partial one is never
                // shown or taken as the cache later.
                long total = 0;
                boolean complete = false;
                try (InputStream is = urlConnection.getInputStream(); FileOutputStream fos = new FileOutputStream(localFile)) {
                    byte[] buf = new byte[1024];
                    int sz = 0;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((sz = is.read(buf)) > 0) {
                        fos.write(buf, 0, sz);
                        total += sz;
                    }
                    complete = true;
                } finally {
                    if (!complete || total == 0)
                        localFile.delete();
                }
                return total > 0;
            } catch (Exception ex) {
                ShowLog("AmaCP Error:" + ex.getMessage());
                // Returns null rather than false, so callbacks that unbox the result must allow
                // for it; the PreloadData callbacks check for the file instead.
                return null;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return DownloadAndCacheData(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Boolean message) {
            if (mapCallback.containsKey(id)) {
                AmaActionCallback cb = mapCallback.get(id);
                if (cb != null) {
                    cb.onSuccess(message);
                }
            }
        }
    }

    /**
     * Entry point for Unity: applies the semicolon-separated init string to the static state and
     * starts loading. It returns 1 even when fewer than six fields arrive, in which case nothing
     * is initialized; only an exception returns 0.
     */
    public static int ActiveUnity(String data)
    {
        Log.e(TAG, "UNITY ActiveUnity: ");
        try {
            setContext(UnityPlayer.currentActivity);

            //Show Log
            InHouseAdsPlugin.getInstance().ShowLog("Active In Java:" + data);
            String[] dataArr = data.split(";");
            // Format: advertisingId;bundleId;version;appName;configLink;showLog
            if (dataArr != null && dataArr.length > 5) {
                InHouseAdsPlugin.getInstance().useUnity = true;
                // Assigned directly, so unlike SetAdsId no install report is sent here.
                advertisingId = dataArr[0];
                currentBundleId = dataArr[1];
                currentVersion = dataArr[2];
                currentAppName = dataArr[3];
                String url = dataArr[4];
                // Any value containing true in any case, such as True, turns logging on.
                if (dataArr[5].toLowerCase().contains("true")) {
                    SetLog(true);
                } else {
                    SetLog(false);
                }
                InitialAds(url);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "ActiveUnity failed: " + e);
            return 0;
        }
        return 1;
    }

    /**
     * A non-empty id also posts the install report right away. That report reads currentBundleId
     * at that moment, so set the bundle id first.
     */
    public static void SetAdsId(String id) {
        advertisingId = id;
        if (!advertisingId.isEmpty())
            InHouseAdsPlugin.getInstance().ReportInitialize();
        InHouseAdsPlugin.getInstance().ShowLog("AdvertiseId:" + advertisingId);
    }

    public static void SetCurrentBundleId(String id) {
        currentBundleId = id;
    }

    public static void SetCurrentVersion(String id) {
        currentVersion = id;
    }

    public static void SetCurrentAppName(String id) {
        currentAppName = id;
    }

    public static void InitialAds(String configUrl) {
        //Initialize inhouse with url parameter
        InHouseAdsPlugin.getInstance().InitialAdsInternal(configUrl);
    }


    public static void SetLog(boolean enable) {
        getInstance().isShowLog = enable;
    }

    public static void ShowAds() {
        InHouseAdsPlugin.getInstance().CallShowAdsFromApp();
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static boolean hasBundleID(String packageName) {
        // A null name returns false before any package lookup.
        if (packageName == null)
            return false;
        return appInstalledOrNot(packageName);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an activity. On
     * failure two Unity events are sent; the second carries the exception message, cut to its
     * first 99 characters when it is longer than 100.
     */
    public static boolean openUrl(String url) {
        if (url == null)
            return false;
        try {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(webIntent);
        } catch (Exception e) {
            getInstance().LogUnityEvent("CROpenURLFailInfo;url@" + url);
            String minimize = e.getMessage().length() > 100 ? e.getMessage().substring(0, 99) : e.getMessage();
            getInstance().LogUnityEvent("CRoOpenUrlError;message@" + minimize);
            return false;
        }
        return true;
    }

    /**
     * Any package that PackageManager returns info for counts as installed; only
     * NameNotFoundException means it is absent.
     */
    private static boolean appInstalledOrNot(String uri) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Ids are the counter as text; for example, the third registration is stored under 3.
     */
    public void AddCallbackToCollection(AmaActionCallback cb) {
        countCallback++;
        mapCallback.put("" + countCallback, cb);
    }

    /**
     * The callback is registered before execute, so the task's id already points to it when the
     * result arrives.
     */
    public void RequestBackendInfo(String urlPhp, String jsonData, AmaActionCallback cb) {

        AddCallbackToCollection(cb);
        new RequestInfo().execute(urlPhp, "" + countCallback, jsonData);

    }

    public void RequestDataInfo(String url, AmaActionCallback cb) {
        AddCallbackToCollection(cb);
        new RequestInfoJson().execute(url, "" + countCallback);
    }

    public void DownloadDataAndCache(String url, String fileNameLocal, AmaActionCallback cb) {
        AddCallbackToCollection(cb);
        new DownloadAndCacheData().execute(url, fileNameLocal, "" + countCallback);
    }

    /**
     * Posts adsID, bundleID and OS as JSON to the fixed SERVER_LINK, unlike ReportAction, which
     * uses server_link from the loaded config.
     */
    private void ReportInitialize() {

        DataInstalled objData = new DataInstalled();
        objData.adsID = advertisingId;
        objData.bundleID = currentBundleId;
        objData.OS = "android";
        String dataJson = new Gson().toJson(objData);
        String urlFunction = SERVER_LINK + "addInstalled";
        ShowLog("ReportInitialize: " + urlFunction);
        RequestBackendInfo(urlFunction, dataJson, new AmaActionCallback() {
            public void onSuccess(Object obj) {
                if (obj == null)
                    return;
                try {
                    String jsUrl = (String) obj;
                    ShowLog("RequestBackendInfo addInstalled: " + jsUrl);
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * actionType is 0 for an impression and 1 for a click as called here. Nothing is sent until an
     * item and a variant have been chosen.
     */
    private void ReportAction(int actionType) {
        if (currentAdsItem == null || currentAdsItemVar == null)
            return;
        String adsElementInfo = isLoadVideoCrossSuccess ? "video" : "image";
        DataInterract objData = new DataInterract();
        objData.adsID = advertisingId;
        objData.interact = new CBInteract(actionType, new CBInteractDetail(adsElementInfo));
        objData.from = new DataInterractElement(currentBundleId, new DataInterractElementInfo("android", currentVersion, currentAppName, currentAdsItemVar.app_link));
        objData.to = new DataInterractElement(currentAdsItem.bundle_id, new DataInterractElementInfo("android", "", currentAdsItem.app_name, ""));
        String data = new Gson().toJson(objData);
        // Needs inHouseAdsData. The checks above pass only after a config has loaded, and Reset
        // clears all three together.
        String urlInterract = inHouseAdsData.server_link + "addInteraction";
        ShowLog("ReportAction: " + urlInterract + "," + data);

        RequestBackendInfo(urlInterract, data, new AmaActionCallback() {
            public void onSuccess(Object obj) {
                if (obj == null)
                    return;
                try {
                    String jsUrl = (String) obj;
                    ShowLog("RequestBackendInfo->ReportAction: " + jsUrl);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * A market_link longer than one character wins: it is opened, and app_link gets an empty POST
     * as a click ping; otherwise app_link itself is opened. Either way the click is reported to
     * the backend and logged with the seconds since the show request.
     */
    public void OnClickedAds() {
        if (currentAdsItemVar == null) return;
        String linkOpen = currentAdsItemVar.app_link;
        if (currentAdsItemVar.market_link.length() > 1) {
            linkOpen = currentAdsItemVar.market_link;
            ShowLog("Manual Clicks: " + currentAdsItemVar.app_link);
            RequestBackendInfo(currentAdsItemVar.app_link, "", new AmaActionCallback() {
                public void onSuccess(Object obj) {
                    if (obj == null)
                        return;
                    try {
                        String jsUrl = (String) obj;
                        ShowLog("RequestBackendInfo OnClickedAds: " + jsUrl);
                    } catch (Exception e) {

                    }
                }
            });
            LogUnityEvent("CRInhouseMarketLink");
        } else {
            LogUnityEvent("CRInhouseAppLink");
        }

        try {
            openUrl(linkOpen);
            ReportAction(1);
            String log = "CRInhouse_Click;link@" + currentAdsItemVar.app_link + ",index_update@" + inHouseAdsData.index_update;
            if (useUnity)
                UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", log);

            //Log data on click
            log = "CRInHouseClickTime;Time@" + (System.currentTimeMillis() / 1000 - timeBeginCallShowAd);
            if (useUnity)
                UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", log);
        } catch (Exception e) {
        }
    }

    /**
     * Closing logs the close and the elapsed time, then calls Reset, which also makes the next
     * show request reload the config.
     */
    public void OnCloseAds() {
        try {
            if (currentAdsItemVar != null) {
                String log = "CRInhouse_Closed;link@" + currentAdsItemVar.app_link + ",index_update@" + inHouseAdsData.index_update;
                if (useUnity)
                    UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", log);
                //Log data on close
                log = "CRInHouseCloseTime;Time@" + (System.currentTimeMillis() / 1000 - timeBeginCallShowAd);
                if (useUnity)
                    UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", log);
                Reset();
            }
        } catch (Exception e) {
            String minimize = e.getMessage().length() > 100 ? e.getMessage().substring(0, 99) : e.getMessage();
            LogUnityEvent("CROnCloseAdsError;message@" + minimize);
        }
    }

    /**
     * The success argument is not read; the flag is set whenever this runs. Icon loading alone
     * never triggers a show.
     */
    public void OnCompleteLoadIcon(boolean success) {

        isLoadIconCrossSuccess = true;
        LogUnityEvent("CRInhouse_Step8_LoadedIcon");

    }

    /**
     * Image and video completion each try to show, so whichever arrives while a request is pending
     * can launch the ad.
     */
    public void OnCompleteLoadImage(boolean success) {

        isLoadImageCrossSuccess = true;
        LogUnityEvent("CRInhouse_Step8_LoadedImage");

        ProcessShowInHouseAds();
    }

    public void OnCompleteLoadVideo(boolean success) {

        isLoadVideoCrossSuccess = true;
        LogUnityEvent("CRInhouse_Step8_LoadedVideo");
        ProcessShowInHouseAds();
    }

    private void LogUnityEvent(String log) {
        if (useUnity) {
            UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", log);
        }
    }

    /**
     * Only a non-null JSON object whose parsed config reports isInitial goes on to the country
     * check. Otherwise the flow stops and crAds stays NotLoadingFinish.
     */
    private void LoadConfig(String configUrl) {
        LogUnityEvent("CRInhouse_Step1_LoadingConfigStart");
        RequestDataInfo(configUrl, new AmaActionCallback() {
            public void onSuccess(Object obj) {
                if (obj == null)
                    return;
                try {
                    JSONObject jsonObject = (JSONObject) obj;
                    if (jsonObject == null)
                        return;
                    LogUnityEvent("CRInhouse_Step2_LoadingConfigSuccess");
                    inHouseAdsData = new InHouseCrossData(jsonObject);
                    if (inHouseAdsData.isInitial) {
                        LogUnityEvent("CRInhouse_Step2_1_CheckCountryAllowShowAds");
                        CheckCountryAllowShowAds();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "AmaCP exception: " + e.toString());
                }
            }
        });
    }

    /**
     * Stops below the minimum API level or without an advertising id. In both cases urlConfig
     * stays unset, so a later show request cannot start loading either.
     */
    private void InitialAdsInternal(String configUrl) {
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        if (currentAPIVersion < MINIMUM_API_SUPPORT) {
            ShowLog("Inhouse Ads Initial failed Not support API <" + MINIMUM_API_SUPPORT);
            LogUnityEvent("CRInhouse_NotSupportAPIBelow16");
            return;
        } else {
            ShowLog("Current API version:" + currentAPIVersion);
        }
        if (advertisingId.isEmpty()) {
            ShowLog("advertisingId is null:" + advertisingId);
            return;
        }
        ShowLog("InitialAdsInternal:" + configUrl);
        urlConfig = configUrl;
        crAds = CRAds.NotLoadingFinish;
        LoadConfig(urlConfig);
        // Marked after the request is queued, so ShowAdsInternal does not start a second load
        // while this one is in flight.
        isCalledLoadingConfig = true;
    }

    /**
     * Streaming variants use the remote links as they are and mark all three assets ready at once.
     * Otherwise each link longer than five characters is served from cache when its file exists,
     * or downloaded first. Shorter links count as absent and never complete.
     */
    private void PreloadData() {
        if (currentAdsItemVar == null)
            return;
        String imageUpdateUrl = currentAdsItemVar.image_link;
        //Prefer streaming loading type
        if (currentAdsItemVar.loading_type.toLowerCase().contains("streaming")) {
            finalImageLink = currentAdsItemVar.image_link;
            finalVideoLink = currentAdsItemVar.video_link;
            finalIconLink = currentAdsItemVar.icon_link;
            OnCompleteLoadVideo(true);
            OnCompleteLoadImage(true);
            OnCompleteLoadIcon(true);
        } else //Cache need to down load
        {
            //Preload image
            String fileNameLocal = FileUtilities.GetFileNameFromURL(currentAdsItemVar.image_link);
            if (currentAdsItemVar.image_link.length() > 5) {
                if (FileUtilities.CheckFileExist(mContext, fileNameLocal)) {
                    ShowLog("Use Cache Image CR");
                    finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, fileNameLocal);
                    OnCompleteLoadImage(true);

                } else {
                    ShowLog("Download new Image CR:" + currentAdsItemVar.image_link);
                    DownloadDataAndCache(currentAdsItemVar.image_link, fileNameLocal, new AmaActionCallback() {
                        public void onSuccess(Object obj) {
                            // The file's presence, not the returned Boolean, decides success,
                            // since a failed or empty download leaves no file behind.
                            Boolean success = (Boolean) obj;
                            ShowLog("DownloadDataAndCache success:" + success);
                            String localImageFileName = FileUtilities.GetFileNameFromURL(currentAdsItemVar.image_link);
                            if (FileUtilities.CheckFileExist(mContext, localImageFileName)) {
                                ShowLog("Download and Cache success image:" + currentAdsItemVar.icon_link);
                                finalImageLink = FileUtilities.GetFullLocalPathLink(mContext, localImageFileName);
                                OnCompleteLoadImage(true);
                            }
                        }
                    });
                }
            }
            //Preload Icon
            if (currentAdsItemVar.icon_link.length() > 5) {
                String iconCacheLink = FileUtilities.GetFileNameFromURL(currentAdsItemVar.icon_link);
                boolean isLoadIcon = false;
                if (FileUtilities.CheckFileExist(mContext, iconCacheLink)) {
                    ShowLog("Use Cache Icon CR");
                    finalIconLink = FileUtilities.GetFullLocalPathLink(mContext, iconCacheLink);
                    OnCompleteLoadIcon(true);
                    isLoadIcon = true;
                }
                if (isLoadIcon == false) {
                    ShowLog("Download new Icon CR" + currentAdsItemVar.icon_link);
                    DownloadDataAndCache(currentAdsItemVar.icon_link, iconCacheLink, new AmaActionCallback() {
                        public void onSuccess(Object obj) {
                            String localImageFileName = FileUtilities.GetFileNameFromURL(currentAdsItemVar.icon_link);
                            if (FileUtilities.CheckFileExist(mContext, localImageFileName)) {
                                ShowLog("Download and Cache success icon:" + currentAdsItemVar.icon_link);
                                finalIconLink = FileUtilities.GetFullLocalPathLink(mContext, localImageFileName);
                                OnCompleteLoadIcon(true);
                            }
                        }
                    });
                }
            }
            //Preload Video
            if (currentAdsItemVar.video_link.length() > 5) {
                //Need to cache new video
                String videoLocalName = FileUtilities.GetVideoCacheFile();
                boolean isLoadVideo = false;
                if (FileUtilities.CheckFileExist(mContext, videoLocalName)) {
                    if (currentAdsItemVar.video_link.equals(GetCacheString(PREF_AMA_VIDEO_CACHE, ""))) {
                        ShowLog("Use Cache Video CR");
                        finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, videoLocalName);
                        OnCompleteLoadVideo(true);
                        isLoadVideo = true;
                    }
                }
                if (!isLoadVideo) {
                    ShowLog("Download new Video CR:" + currentAdsItemVar.video_link);
                    DownloadDataAndCache(currentAdsItemVar.video_link, videoLocalName, new AmaActionCallback() {
                        public void onSuccess(Object obj) {
                            String localVideoFileName = FileUtilities.GetVideoCacheFile();
                            if (FileUtilities.CheckFileExist(mContext, localVideoFileName)) {
                                ShowLog("Download and Cache success video:" + currentAdsItemVar.video_link);
                                finalVideoLink = FileUtilities.GetFullLocalPathLink(mContext, localVideoFileName);
                                OnCompleteLoadVideo(true);
                                // Recorded only after the file is confirmed, so a later run reuses
                                // the file only when the URL matches.
                                SetCacheString(PREF_AMA_VIDEO_CACHE, currentAdsItemVar.video_link);
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Drops items whose bundle is installed or is this app, clamps the rotation index and picks a
     * variant by weight. If nothing survives the filter, no item is chosen and no ad can show.
     */
    private void ProcessingFilterCrossAds() {
        try {
            ArrayList<CrossElement> newFilterList = new ArrayList<CrossElement>();
            LogUnityEvent("CRInhouse_Step6_FillterAds");
            for (int i = 0; i < inHouseAdsData.cross_items.size(); i++) {
                String bundleid = inHouseAdsData.cross_items.get(i).bundle_id;
                if (hasBundleID(bundleid) || bundleid.equals(currentBundleId)) {
                    continue;
                }
                newFilterList.add(inHouseAdsData.cross_items.get(i));
            }
            if (newFilterList.size() < 1) {
                ShowLog("There are no in house cross ads allow");
                return;
            }
            inHouseAdsData.cross_items = newFilterList;
            isInitial = true;
            //get current index
            int ads_idx_saved = GetCacheInt(PREF_AMA_INDEX, 0);
            //Show log index
            ShowLog("current Ads Index:" + ads_idx_saved);
            // A negative stored index counts as 0.
            ads_idx_saved = ads_idx_saved < 0 ? 0 : ads_idx_saved;
            // loopN cycles over at most the first N items, loop cycles over all of them, and any
            // other type always shows the first. For example, loop3 with five items and a stored
            // index of 3 restarts at 0, while loop with five items keeps 3.
            if (inHouseAdsData.type.toLowerCase().equals("loop10")) {
                if (ads_idx_saved >= 10 || ads_idx_saved >= inHouseAdsData.cross_items.size()) {
                    ads_idx_saved = 0;
                }
            } else if (inHouseAdsData.type.toLowerCase().equals("loop5")) {
                if (ads_idx_saved >= 5 || ads_idx_saved >= inHouseAdsData.cross_items.size()) {
                    ads_idx_saved = 0;
                }
            } else if (inHouseAdsData.type.toLowerCase().equals("loop3")) {
                if (ads_idx_saved >= 3 || ads_idx_saved >= inHouseAdsData.cross_items.size()) {
                    ads_idx_saved = 0;
                }
            } else if (inHouseAdsData.type.toLowerCase().equals("loop")) {
                if (ads_idx_saved >= inHouseAdsData.cross_items.size()) {
                    ads_idx_saved = 0;
                }
            } else {
                ads_idx_saved = 0;
            }
            SetCacheInt(PREF_AMA_INDEX, ads_idx_saved);
            // The index is written back before use so the clamped value persists; OnShowInHouseAds
            // advances it after each show.
            currentAdsItem = inHouseAdsData.cross_items.get(ads_idx_saved);
            if (currentAdsItem == null || currentAdsItem.variants == null || currentAdsItem.variants.size() < 1)
                return;
            //Random variants
            int total = 0;
            for (int i = 0; i < currentAdsItem.variants.size(); i++) {
                total += currentAdsItem.variants.get(i).roll_out;
            }
            Random rd = new Random();
            int result = rd.nextInt(total);
            int sum = 0;
            int selectedIdx = 0;
            for (int i = 0; i < currentAdsItem.variants.size(); i++) {
                sum += currentAdsItem.variants.get(i).roll_out;
                if (sum > result) {
                    selectedIdx = i;
                    break;
                }
            }
            currentAdsItemVar = currentAdsItem.variants.get(selectedIdx);
            ShowLog("Show In House Ads Variants:" + selectedIdx + "," + ads_idx_saved);
            if (currentAdsItemVar != null) {
                LogUnityEvent("CRInhouse_Step7_PreloadData");
                PreloadData();
            }
        } catch (Exception e) {
            String minimize = e.getMessage().length() > 100 ? e.getMessage().substring(0, 99) : e.getMessage();
            LogUnityEvent("CRProcessingFilterCrossAds;message@" + minimize);
        }
    }

    /**
     * Runs after the country check. It decides once per config index whether this user gets house
     * ads, then applies the time cap; only when both pass is isInitial set and filtering started.
     */
    private void ProcessInHouseConfig() {
        ShowLog("ProcessInHouseConfig");
        if (inHouseAdsData != null && inHouseAdsData.isInitial) {
            LogUnityEvent("CRInhouse_Step4_ProcessInHouseConfig");
            int ads_type_roll_saved = GetCacheInt(PREF_AMA_ADSTYPE + inHouseAdsData.index_update, 0);
            // Only 1 (house ads) and 2 (no ads) are kept; anything else means no roll has been
            // stored yet.
            if (ads_type_roll_saved <= 0 || ads_type_roll_saved > 2)
                ads_type_roll_saved = 0;
            if (ads_type_roll_saved == 0)//1: in house// 2:not use ads
            {
                //Percent derived from the advertising id
                int percent = GetNumber();
                ShowLog("GetRandByAdsId:" + percent);
                if (percent < 0)
                    return;

                // A percent of 73 against a roll_out of 50 gives type 2, while 42 gives type 1;
                // equal values count as inside the roll-out.
                if (percent > inHouseAdsData.roll_out) {
                    ads_type_roll_saved = 2;
                } else {
                    ads_type_roll_saved = 1;
                }
                //save type
                SetCacheInt(PREF_AMA_ADSTYPE + inHouseAdsData.index_update, ads_type_roll_saved);
            }

            //show current roll type of this user
            ShowLog("CR Type:" + ads_type_roll_saved);

            if (ads_type_roll_saved == 2) {
                crAds = CRAds.NotUse;
                isInitial = false;
                return;
            } else if (ads_type_roll_saved == 1)//use house ads
                crAds = CRAds.InHouse;

            if (inHouseAdsData.cross_items == null || inHouseAdsData.cross_items.size() < 1) {
                isInitial = false;
                return;
            }
            //Capping implement
            if (inHouseAdsData.caps_type.toLowerCase().equals("hours") || inHouseAdsData.caps_type.toLowerCase().equals("seconds")) {
                // Kept as text: a float holds today's time in seconds only to the nearest 128.
                long cacheTimeStamp = Long.parseLong(GetCacheString(PREF_AMA_CAPS_CACHE, "0"));
                long timeStamp = System.currentTimeMillis() / 1000;
                // The difference in seconds is compared with caps. Last shown at 5000, now 5030
                // and caps 60 gives 30 < 60, so nothing loads this time.
                if (timeStamp - cacheTimeStamp < inHouseAdsData.caps) {
                    ShowLog("In Time Caps:" + (timeStamp - cacheTimeStamp));
                    isInitial = false;
                    return;
                }
            }
            ShowLog("ProcessInHouseConfig isInitial");
            isInitial = true;
            LogUnityEvent("CRInhouse_Step5_ProcessInHouseConfigFinish");
            ProcessingFilterCrossAds();
        } else {
            isInitial = false;
        }

    }

    //Builds a number from the first two digits found in the advertising id
    private int GetNumber() {
        // Digits are collected left to right, at most two, so an id starting a7b3 yields 73. With
        // a single digit d the result is 10d - 1. An id of five characters or fewer, or one with
        // no digit, returns -1, which ProcessInHouseConfig treats as no roll.
        int[] digits = {0, -1};
        if (advertisingId != null && advertisingId.length() > 5) {
            int found = 0;
            for (int i = 0; i < advertisingId.length(); i++) {
                for (int j = 0; j < listNumberStr.length; j++) {
                    if (listNumberStr[j] == advertisingId.charAt(i)) {
                        digits[found] = j;
                        found++;
                        break;
                    }
                }
                if (found >= 2) {
                    break;
                }
            }
        }
        return digits[0] * 10 + digits[1];
    }

    /**
     * Logs the current state first and rejects old API levels. It then shows at once, or after
     * time_delay_show seconds when that is at least 0.1; for example, 1.5 posts the show 1500 ms
     * later. The Handler binds to the calling thread's Looper.
     */
    public void CallShowAdsFromApp() {
        OnActiveAds();
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        if (currentAPIVersion < MINIMUM_API_SUPPORT) {
            ShowLog("Inhouse Ads Show failed: Not support API <" + MINIMUM_API_SUPPORT);
            LogUnityEvent("CRInhouse_NotSupportAPIBelow16");
            return;
        }

        boolean isNotUseDelay = true;
        float delaySecond = 0;
        if (inHouseAdsData != null && inHouseAdsData.time_delay_show >= 0.1) {
            isNotUseDelay = false;
            delaySecond = inHouseAdsData.time_delay_show;
        }
        if (isNotUseDelay) {
            ShowAdsInternal();
        } else {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            ShowAdsInternal();
                        }
                    },
                    (int) (delaySecond * 1000));

        }
    }

    /**
     * Records the request time, moves None to AdsCallShow and tries to show at once; a repeated
     * request while one is pending or showing changes no state. If the config was reset or never
     * loaded but a URL is known, loading restarts, and the ad shows when its assets finish if
     * still within time_wait_ads.
     */
    private void ShowAdsInternal() {
        timeBeginCallShowAd = System.currentTimeMillis() / 1000;
        LogUnityEvent("CRInHouse_ShowAdsInternal");
        isCallShowAds = true;
        if (adsStatus == AdsStatus.None) {
            adsStatus = AdsStatus.AdsCallShow;
            if (!advertisingId.isEmpty()) {
                ProcessShowInHouseAds();
            }
        }

        if (!advertisingId.isEmpty() && urlConfig.length() > 1 && !isCalledLoadingConfig) {
            InitialAds(urlConfig);
        }

        if (inHouseAdsData == null || currentAdsItem == null || currentAdsItemVar == null || !isInitial) {
            return;
        }
    }

    /**
     * Meeting point of a pending show request and finished loading. Time-out example: requested at
     * 1000, assets ready at 1007 and time_wait_ads 5 gives 7 > 5, so the request is dropped and
     * status returns to None.
     */
    private void ProcessShowInHouseAds() {
        ShowLog("ProcessShowInHouseAds:" + isLoadImageCrossSuccess + "," + isLoadVideoCrossSuccess);
        if (!isInitial) {
            ShowLog(" ProcessShowInHouseAds Not Initialize");
            return;
        }
        if (inHouseAdsData == null) {
            ShowLog(" ProcessShowInHouseAds inHouseAdsData null");
            return;
        }

        if (adsStatus != AdsStatus.AdsCallShow) {
            ShowLog(" ProcessShowInHouseAds Not In process Show:" + adsStatus);
            return;
        }
        long timeStamp = System.currentTimeMillis() / 1000;
        if (timeStamp - timeBeginCallShowAd > inHouseAdsData.time_wait_ads) {
            adsStatus = AdsStatus.None;
            ShowLog(" ProcessShowInHouseAds TimeOut:" + timeStamp + "," + timeBeginCallShowAd + "," + inHouseAdsData.time_wait_ads);
            return;
        }
        if (currentAdsItemVar == null)
            return;

        // For cached variants, a loaded video shows at once. With only the image ready, the show
        // waits time_wait_video seconds for the video; if the video arrives meanwhile it shows
        // first, and the delayed run then finds AdsInShow and does nothing. Streaming and other
        // types show immediately.
        if ("cached".equals(currentAdsItemVar.loading_type)) {
            if (isLoadVideoCrossSuccess) {
                OnShowInHouseAds();
            } else if (isLoadImageCrossSuccess)
            {
                if (isLoadVideoCrossSuccess)
                {
                    OnShowInHouseAds();
                } else {
                    //Wait for the video before showing
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    OnShowInHouseAds();
                                }
                            },
                            (int) (inHouseAdsData.time_wait_video * 1000));
                }
            }
        } else {
            OnShowInHouseAds();
        }
    }

    /**
     * The AdsCallShow guard makes this run once per request, even when image, video and the
     * delayed runnable all call it.
     */
    private void OnShowInHouseAds() {
        if (adsStatus == AdsStatus.AdsCallShow) {
            OnActiveAds();
            if (isLoadVideoCrossSuccess)
                LogUnityEvent("CRInHouse_ShowAdsTypeVideo");
            else
                LogUnityEvent("CRInHouse_ShowAdsTypeImage");
            // Advances the rotation and stamps the cap time before launching, so the next load
            // picks the next item and respects the cap.
            int ads_idx_saved = GetCacheInt(PREF_AMA_INDEX, 0);
            ads_idx_saved++;
            SetCacheInt(PREF_AMA_INDEX, ads_idx_saved);
            SetCacheString(PREF_AMA_CAPS_CACHE, "" + System.currentTimeMillis() / 1000);
            adsStatus = AdsStatus.AdsInShow;
            String param = GetParametersInfo();
            Intent intent = new Intent(mContext, InHouseAdsActivity.class);
            intent.putExtra("data", param);
            mContext.startActivity(intent);
            OnImpressionAds();
        }
    }

    /**
     * Maps crAds to a Unity event name, and InHouse keeps CRInhouseActive. Unlike the other
     * senders, it ignores useUnity.
     */
    public void OnActiveAds() {
        String log = "CRInhouse" + "Active";
        if (crAds == CRAds.NotInitial)
            log = "CRInHouseNotInitial";
        if (crAds == CRAds.NotLoadingFinish)
            log = "CRInHouseNotLoadingFinish";
        else if (crAds == CRAds.NotUse)
            log = "CRInHouseNotUse";
        UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", log);
    }


    public void OnImpressionAds() {
        if (currentAdsItemVar == null)
            return;
        ReportAction(0);
        String log = "CRInhouse" + "_Impression;link@" + currentAdsItemVar.app_link + ",index_update@" + inHouseAdsData.index_update;
        if (useUnity) {
            UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", log);
        }
        //Log data on show
        log = "CRInHouseImpressionTime;Time@" + (System.currentTimeMillis() / 1000 - timeBeginCallShowAd);
        if (useUnity)
            UnityPlayer.UnitySendMessage(unityProxyObjectName, "LogEvent", log);
    }

    /**
     * Clears per-ad state and pending callbacks but keeps urlConfig, isInitial and crAds, so a
     * later show request can reload from the same URL.
     */
    public void Reset() {
        mapCallback.clear();
        isLoadImageCrossSuccess = false;
        isLoadVideoCrossSuccess = false;
        isLoadIconCrossSuccess = false;
        finalImageLink = "";
        finalVideoLink = "";
        finalIconLink = "";
        isCallShowAds = false;
        inHouseAdsData = null;
        currentAdsItem = null;
        currentAdsItemVar = null;
        isCalledLoadingConfig = false;
        adsStatus = AdsStatus.None;
        ShowLog("Reset");
    }

    /**
     * All cache values live in one private preferences file; the setters use apply, so writes are
     * saved asynchronously.
     */
    private int GetCacheInt(String key, int defaultValue) {
        return mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    private String GetCacheString(String key, String defaultValue) {
        return mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    private void SetCacheInt(String key, int value) {
        mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    private void SetCacheString(String key, String value) {
        mContext.getSharedPreferences(PREF_AMA_PREFNAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * An empty region allows every country. Otherwise the geo lookup's countryCode must appear in
     * region, case-insensitively and as a substring; for example, region us,gb accepts US. A
     * failed lookup or a missing countryCode stops the flow.
     */
    private void CheckCountryAllowShowAds() {
        if (inHouseAdsData != null && inHouseAdsData.isInitial) {
            if (inHouseAdsData.region == null || inHouseAdsData.region.length() < 1) {
                ShowLog("All Country");
                LogUnityEvent("CR_InHouse_AllCountry");
                LogUnityEvent("CRInhouse_Step3_ParseConfigSuccess");
                ProcessInHouseConfig();
            } else {
                RequestDataInfo(CHECK_IP_LINK, new AmaActionCallback() {
                    public void onSuccess(Object obj) {
                        if (obj == null)
                            return;
                        try {
                            JSONObject jsonObject = (JSONObject) obj;
                            if (jsonObject == null)
                                return;
                            String countryCode = jsonObject.getString("countryCode");
                            ShowLog("Country: " + countryCode);
                            if (inHouseAdsData.region.toLowerCase().contains(countryCode.toLowerCase())) {
                                ShowLog("In the Country Can Show Ads: " + countryCode);
                                ProcessInHouseConfig();
                                LogUnityEvent("CR_InHouse_CountryCanShow;country@" + countryCode);
                            } else {
                                ShowLog("Not In the Country Can Show Ads: " + countryCode);
                                LogUnityEvent("CR_InHouse_CountryNotShow;country@" + countryCode);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "AmaCP exception:" + e.toString());
                        }
                    }
                });
            }
        } else {
            isInitial = false;
        }
    }

    /**
     * Builds eight fields, each followed by a semicolon. They are the click link (market_link when
     * non-empty, else app_link), the video, image and icon locations, close_location, and the
     * margins as vleft,vtop,vright,vbottom. The last two are loading_type and either loop or none.
     */
    private String GetParametersInfo() {
        String click_link = currentAdsItemVar.app_link;
        click_link = (currentAdsItemVar.market_link.isEmpty() ? click_link : currentAdsItemVar.market_link) + ";";
        click_link += finalVideoLink + ";";
        click_link += finalImageLink + ";";
        click_link += finalIconLink + ";";
        click_link += currentAdsItemVar.close_location + ";";
        click_link += currentAdsItemVar.vleft + "," + currentAdsItemVar.vtop + "," + currentAdsItemVar.vright + "," + currentAdsItemVar.vbottom + ";";
        click_link += currentAdsItemVar.loading_type + ";";
        click_link += (currentAdsItemVar.loop_video ? "loop" : "none") + ";";
        return click_link;
    }

    /**
     * Writes to logcat at debug level only while isShowLog is on.
     */
    private void ShowLog(String msg) {
        if (isShowLog) {
            Log.d(TAG, "Native ShowLog: " + msg);
        }
    }
}
