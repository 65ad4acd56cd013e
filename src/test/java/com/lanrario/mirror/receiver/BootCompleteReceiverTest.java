/*
 * Tests the receiver that handles boot and network changes by sending real broadcasts to the app
 * and reading which service gets started. Boot starts AirplayerService only when the stored
 * auto-start flag is "1". A connectivity change stores the network name and the MAC in Settings
 * and reaches a running service, whose listener hears the SSID first and then the device name. The
 * network name comes from Wi-Fi, ethernet, no network or the hotspot configuration, depending on
 * the broadcast and on the state the test sets in the shadow managers.
 */
package com.lanrario.mirror.receiver;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lanrario.mirror.Host;
import com.lanrario.mirror.application.Settings;
import com.lanrario.mirror.services.AirplayerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {
    @Rule
    public final Host host = new Host();

    private Settings settings;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        settings = new Settings(Host.app());
        connectivity = Host.app().getSystemService(ConnectivityManager.class);
    }

    /**
     * Sends the intent, idles the main looper so the receiver handles it, then returns the oldest
     * recorded start request, or null if there is none.
     */
    private static Intent broadcast(Intent intent) {
        Host.app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Host.app()).getNextStartedService();
    }

    /**
     * Makes the given network type the active, connected network in the shadow
     * ConnectivityManager.
     */
    private void connect(int type) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenAutoStartIsOn() {
        settings.set_airplay_boot_auto_start_enable("0");
        // With the flag at "0", boot starts nothing, so the queue of started services stays empty
        // and the helper returns null.
        assertNull(broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        settings.set_airplay_boot_auto_start_enable("1");
        assertEquals(AirplayerService.class.getName(),
                broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)).getComponent().getClassName());
    }

    @Test
    public void wifiStoresItsNameAndARunningServiceHearsIt() {
        final List<String> heard = new ArrayList<>();
        AirplayerService service = Host.createService();
        ((AirplayerService.AirplayerBinder) service.onBind(null)).setCallbackListener(new AirplayerService.player_callback() {
            public double getDuration() { return 0; }
            public double getPosition() { return 0; }
            public boolean isPlaying() { return false; }
            public void onDeviceNameUpdate(String name) { heard.add(name); }
            public void onSSIDUpdate(String ssid) { heard.add(ssid); }
        });
        connect(ConnectivityManager.TYPE_WIFI);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is given in quotes, and the stored "Home" shows that the receiver removes them.
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(Host.app().getSystemService(WifiManager.class)).setConnectionInfo(info);

        Intent started = broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(AirplayerService.class.getName(), started.getComponent().getClassName());
        assertEquals("Home", settings.getNetwork());
        // The stored MAC must equal the one Settings reads from the wlan0 interface.
        assertEquals(settings.getMacAddress(Host.app(), "wlan0"), settings.getMac());
        assertEquals("Home", heard.get(0));
        assertEquals(Host.completeName(), heard.get(1));
    }

    @Test
    public void ethernetNoNetworkAndHotspotSetTheName() {
        connect(ConnectivityManager.TYPE_ETHERNET);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Ethernet", settings.getNetwork());

        // With no active network, the stored network name becomes null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(settings.getNetwork());

        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "BoxSpot";
        Host.app().getSystemService(WifiManager.class).setWifiApConfiguration(hotspot);
        // The hotspot state broadcast makes the configured access point's SSID the network name.
        broadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, 13));
        assertEquals("BoxSpot", settings.getNetwork());
    }
}
