/*
 * Checks the JavaScript bridge given to WebViews against device data faked through Robolectric
 * shadows: telephony operator and country, last known network location, plus values the page sets
 * itself such as geo, COPPA and segments. A second part checks that the fullscreen failure
 * broadcast reaches a receiver registered with LocalBroadcastManager and carries its identifier.
 */
package kr.evmeza.santa.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import ad.fullscreen.FullscreenBroadcaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import kr.evmeza.santa.common.ClientMetadata;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewInterfaceAndBroadcastTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bridgeAnswersFromTheDevice() {
        // Robolectric does not reset static fields of app classes between tests, so this field is
        // cleared before the shadows are set up.
        ReflectionHelpers.setStaticField(ClientMetadata.class, "instance", null);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator "45008" splits into MCC "450", its first three digits, and MNC "08", as the
        // asserts below expect.
        shadowOf(telephony).setNetworkOperator("45008");
        shadowOf(telephony).setNetworkCountryIso("kr");
        // Coarse location permission is what lets the network provider's last known position be
        // read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(37.5);
        network.setLongitude(127.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);

        WebViewInterface bridge = new WebViewInterface(app);
        new WebView(app).addJavascriptInterface(bridge, "santa");

        assertEquals(Build.MODEL, bridge.getDeviceModel());
        assertEquals(Build.BRAND, bridge.getDeviceMake());
        assertEquals(Build.VERSION.RELEASE, bridge.getOsVersion());
        assertTrue(bridge.hasMobileCountryCode());
        assertEquals("450", bridge.getMobileCountryCode());
        assertEquals("08", bridge.getMobileNetworkCode());
        assertEquals("kr", bridge.getCountryIso());
        assertTrue(bridge.hasGeo());
        assertEquals("37.5", bridge.getLat());
        assertEquals("127.0", bridge.getLon());
        // setGeo overrides the device position for later getLat and getLon calls.
        bridge.setGeo(1.0, 2.0);
        assertEquals("1.0", bridge.getLat());
        assertFalse(bridge.isCoppa());
        bridge.setIsCoppa(true);
        assertTrue(bridge.isCoppa());
        // Setting "a" again replaces its value and an empty value leaves "b" out, so one segment
        // remains, written as "a:2," with a comma after each entry.
        bridge.setSegment("a", "1");
        bridge.setSegment("a", "2");
        bridge.setSegment("b", "");
        assertEquals(1, bridge.getSegmentSize());
        assertEquals("a:2,", bridge.getSegment());
        // no advertising id without Play services
        assertEquals(null, bridge.getIfa());
    }

    @Test
    public void setGeoGivesThePositionWithoutDeviceLocation() {
        WebViewInterface bridge = new WebViewInterface(app);
        assertFalse(bridge.hasGeo());
        // With no position at all the latitude is an empty string, not null.
        assertEquals("", bridge.getLat());
        bridge.setGeo(1.0, 2.0);
        assertTrue(bridge.hasGeo());
        assertEquals("1.0", bridge.getLat());
        assertEquals("2.0", bridge.getLon());
    }

    @Test
    public void failureBroadcastReachesLocalReceiver() {
        final List<Long> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a missing extra, so reading 42 shows the identifier was sent.
                received.add(intent.getLongExtra("broadcastIdentifier", -1));
            }
        }, new IntentFilter("kr.evmeza.snata.fullscreen.fail"));

        FullscreenBroadcaster.sendFailure(app, 42L);
        // LocalBroadcastManager delivers through the main looper, so the looper must be idled
        // before checking.
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals(42L, (long) received.get(0));
    }
}
