/*
 * Verifies the headers and JSON body that the SDK sends for banner, interstitial and native ad
 * requests. Each test points the SDK at a MockWebServer through the santa.ad.url system property
 * and calls loadAd. It then takes the recorded request, checks that its path is /adserver/adv2 and
 * parses the body with Gson. setUp clears ClientMetadata's cached instance and queues one 204
 * answer, so one request per test needs no more setup; a test that loads twice queues a second
 * answer itself.
 */
package kr.evmeza.santa.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import kr.evmeza.santa.ads.view.NativeAd;
import kr.evmeza.santa.ads.view.NativeAsset;
import kr.evmeza.santa.ads.view.NativeViewBinder;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import kr.evmeza.santa.common.ClientMetadata;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the SDK keeps the first application it sees; each test has a new one
        ReflectionHelpers.setStaticField(ClientMetadata.class, "instance", null);
        // The 204 is queued before start so the first request receives it; these tests only
        // inspect what was sent, not how the reply is handled.
        server.enqueue(new MockResponse().setResponseCode(204));
        server.start();
        // The base URL ends in "/" and take() expects the path /adserver/adv2, so the SDK adds
        // that path to this base.
        System.setProperty("santa.ad.url", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private JsonObject body(RecordedRequest request) {
        // Reads the whole body as UTF-8; a body that is not a JSON object makes Gson throw and the
        // test fail.
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private RecordedRequest take() throws InterruptedException {
        // Blocks up to 10 s; if nothing arrives, takeRequest returns null and the path check on
        // the next line throws.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/adserver/adv2", request.getPath());
        return request;
    }

    @Test
    public void bannerRequestCarriesDeviceAppLocationKeywordsAndFlags() throws Exception {
        // The operator code 45005 is expected back split in two: its first three digits as mcc
        // "450" and the rest as mnc "05".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
        Location location = new Location("app");
        location.setLatitude(37.5);
        location.setLongitude(127.25);
        // With accuracy 12.7 the body must carry lla 12, so the fraction is dropped rather than
        // rounded up.
        location.setAccuracy(12.7f);
        location.setTime(System.currentTimeMillis());

        BannerAdView banner = new BannerAdView(app);
        banner.setAdUnitId("unit-1");
        banner.setLocation(location);
        banner.addKeyword("age", "30");
        banner.setTestMode(true);
        banner.setCoppa(true);
        banner.setRewarded(true);
        banner.loadAd();

        RecordedRequest request = take();
        assertFalse(request.getHeader("User-Agent").isEmpty());
        assertEquals("en", request.getHeader("Accept-Language"));
        JsonObject body = body(request);
        assertEquals("unit-1", body.get("id").getAsString());
        assertEquals(app.getPackageName(), body.get("bundle").getAsString());
        assertEquals("2.0.0", body.get("sv").getAsString());
        assertEquals(Build.VERSION.RELEASE, body.get("os").getAsString());
        assertEquals(Build.MANUFACTURER, body.get("make").getAsString());
        assertEquals(Build.MODEL, body.get("model").getAsString());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, body.get("w").getAsInt());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, body.get("h").getAsInt());
        // sc_a is compared with String.valueOf of the density, so its text must match Java's float
        // formatting, e.g. "1.0" rather than "1".
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().density), body.get("sc_a").getAsString());
        assertEquals("p", body.get("o").getAsString());
        // The regex accepts any sign followed by four digits, such as +0900, instead of one fixed
        // value.
        assertTrue(body.get("z").getAsString().matches("[+-]\\d{4}"));
        assertEquals("450", body.get("mcc").getAsString());
        assertEquals("05", body.get("mnc").getAsString());
        // For ct and fos only their presence is checked, not their values.
        assertTrue(body.has("ct"));
        assertTrue(body.has("fos"));
        assertEquals(0, body.get("dnt").getAsInt());
        assertEquals("37.5", body.get("lat").getAsString());
        assertEquals("127.25", body.get("lon").getAsString());
        assertEquals(12, body.get("lla").getAsInt());
        // A location that comes only from setLocation is expected as lltype 3 with no llsdk field.
        assertEquals(3, body.get("lltype").getAsInt());
        assertNull(body.get("llsdk"));
        // Keywords are grouped per key into arrays, so addKeyword("age", "30") becomes keyword.age
        // = ["30"].
        assertEquals("30", body.getAsJsonObject("keyword").getAsJsonArray("age").get(0).getAsString());
        assertEquals(1, body.get("test").getAsInt());
        assertEquals(1, body.get("coppa").getAsInt());
        assertEquals(1, body.get("rewarded").getAsInt());
        // A banner request leaves instl out entirely; the interstitial test below expects instl 1.
        assertNull(body.get("instl"));
    }

    @Test
    public void newerDeviceLocationWinsWhenTheAppHoldsThePermission() throws Exception {
        // The app holds fine location and the shadow LocationManager has a GPS fix taken now,
        // while the location set on the banner is 60 s older.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(1.5);
        gps.setLongitude(2.5);
        gps.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        Location old = new Location("app");
        // The old location never gets coordinates, so lat 1.5 in the body can only come from the
        // GPS fix.
        old.setTime(gps.getTime() - 60000);

        BannerAdView banner = new BannerAdView(app);
        banner.setAdUnitId("unit-1");
        banner.setLocation(old);
        banner.loadAd();

        JsonObject body = body(take());
        assertEquals("1.5", body.get("lat").getAsString());
        // lltype 1 and llsdk 1 mark a fix the SDK read from the device, unlike the lltype 3
        // without llsdk in the test above.
        assertEquals(1, body.get("lltype").getAsInt());
        assertEquals(1, body.get("llsdk").getAsInt());
    }

    @Test
    public void interstitialAndNativeRequestsCarryTheirOwnFields() throws Exception {
        // This test loads twice and setUp queued only one answer, so a second 204 is queued for
        // the native request.
        server.enqueue(new MockResponse().setResponseCode(204));
        InterstitialAd interstitial = new InterstitialAd(app, "unit-2");
        interstitial.setTimer(5);
        // The later call wins and a negative value is sent as 0: setTimer(5) then setTimer(-3)
        // must produce timer 0.
        interstitial.setTimer(-3);
        interstitial.loadAd();
        JsonObject body = body(take());
        assertEquals(1, body.get("instl").getAsInt());
        assertEquals(0, body.get("timer").getAsInt());

        NativeAd nativeAd = new NativeAd(app, "unit-3", null);
        // The ids given to the binder (title, call-to-action button, icon) must come back as
        // base_assets in the order title, ctatext, icon.
        nativeAd.setNativeViewBinder(new NativeViewBinder.Builder(0)
                .titleTextViewId(1).callToActionButtonId(2).iconImageId(3).build());
        nativeAd.setRequiredAsset(new NativeAsset[] {NativeAsset.TITLE, NativeAsset.MAINIMAGE});
        nativeAd.loadAd();
        body = body(take());
        // The JSON text is compared as a whole, so both the names and the order of the array
        // entries matter.
        assertEquals("[\"title\",\"ctatext\",\"icon\"]", body.get("base_assets").toString());
        // TITLE and MAINIMAGE are sent under the names "title" and "main".
        assertEquals("[\"title\",\"main\"]", body.get("required_assets").toString());
    }
}
