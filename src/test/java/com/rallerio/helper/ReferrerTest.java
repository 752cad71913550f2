/*
 * Exercises Referrer under Robolectric by imitating the Play Store's install referrer service.
 * setUp registers the store package and a bindable service, then hands out a binder that answers
 * with whatever the referrer field holds at that moment. Each test sets that field through
 * install(). install() broadcasts the install intent to this app, drains the main looper and
 * parses GetJson's saved UTM values. Host.unity() collects the messages the receiver sent to
 * Unity, so the tests check both the reported raw string and the stored fields.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

import unitytest.Host;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
    private Application app;
    /**
     * Read by the fake service each time it answers, so it must be set before the broadcast that
     * starts the lookup.
     */
    private String referrer;

    /** Plays the Play Store: its Install Referrer service answers with the referrer field. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        // Installs the store package, then declares its service with the bind action filter, so an
        // intent for that action resolves to the component whose binder is set below.
        packages.installPackage(store);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Any bind to this component gets this binder; the override ignores the request bundle and
        // always answers with the current referrer under install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        });
    }

    private JSONObject install(String installReferrer) throws Exception {
        referrer = installReferrer;
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        // Idling runs the queued receiver and any work it posted to the main thread, so the saved
        // values are in place before GetJson reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(Referrer.GetJson(app));
    }

    @Test
    public void installBroadcastSendsAndSavesTheReferrer() throws Exception {
        // Worked example: the whole string is percent-encoded once, and the campaign is encoded
        // twice. The first decode turns %3D into = and %26 into &, and %2520 into %20; the second
        // decode turns %20 into a space, giving spring sale. utm_term is absent and reads back
        // empty.
        String raw = "utm_source%3Dads%26utm_medium%3Dcpc%26utm_campaign%3Dspring%2520sale";
        JSONObject utm = install(raw);
        assertTrue(Host.unity().contains("Referrer.OnReceive: " + raw));
        assertEquals("ads", utm.getString("utm_source"));
        assertEquals("cpc", utm.getString("utm_medium"));
        assertEquals("spring sale", utm.getString("utm_campaign"));
        assertEquals("", utm.getString("utm_term"));
    }

    @Test
    public void parsingDecodesTwiceAndDropsWhatItCannotRead() throws Exception {
        // Per field: a%253Db decodes twice to a=b; utm_medium without = expects AndroidApp; x=y
        // has a second = and gives empty; %25zz decodes once to %zz, which cannot be decoded
        // again, so utm_content is empty; utm_campaign, after the bad escape, is expected empty
        // too.
        JSONObject utm = install("utm_source=a%253Db&utm_medium&utm_term=x=y&utm_content=%25zz&utm_campaign=late");
        assertEquals("a=b", utm.getString("utm_source"));
        assertEquals("AndroidApp", utm.getString("utm_medium"));
        assertEquals("", utm.getString("utm_term"));
        assertEquals("", utm.getString("utm_content"));
        assertEquals("", utm.getString("utm_campaign"));
        // An intent with any other action must add no message, so the count stays at the single
        // one from the install above.
        new Referrer().onReceive(app, new Intent("com.example.OTHER"));
        assertEquals(1, Host.unity().size());
        // A trailing % is an incomplete escape: the raw string is still reported to Unity, but the
        // saved values stay those of the earlier install, so utm_source still reads a=b.
        JSONObject afterBadEscape = install("utm_source=new&utm_campaign=50%");
        assertTrue(Host.unity().contains("Referrer.OnReceive: utm_source=new&utm_campaign=50%"));
        assertEquals("a=b", afterBadEscape.getString("utm_source"));
    }

    @Test
    public void savedValuesReadBackAsJsonAndClear() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("utm_source", "mail");
        // The JSON read back holds exactly five keys, so this extra gclid entry is not among them.
        params.put("gclid", "dropped");
        Referrer.SaveData(app, params);
        JSONObject utm = new JSONObject(Referrer.GetJson(app));
        assertEquals("mail", utm.getString("utm_source"));
        assertEquals(5, utm.length());
        // After clearing, every field reads back as an empty string, not as a missing key.
        Referrer.ClearData(app);
        assertEquals("", new JSONObject(Referrer.GetJson(app)).getString("utm_source"));
    }
}
