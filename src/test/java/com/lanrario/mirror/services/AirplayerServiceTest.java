/*
 * Tests how AirplayerService advertises itself over network service discovery and how it
 * withdraws. Creating the service registers _airplay._tcp under the complete device name and
 * _raop._tcp under the stored MAC, an "@" and that name, both on port 5000. After 3500 ms on the
 * host clock the main screen shows the version and the MAC, both registrations are gone and the
 * service has stopped itself. The other tests cover a failed registration and the stop-mirror
 * broadcast.
 */
package com.lanrario.mirror.services;

import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lanrario.mirror.Host;
import com.lanrario.mirror.R;
import com.lanrario.mirror.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirplayerServiceTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void advertisesTheDeviceThenWithdrawsAndStopsWhenTheLicenceIsRefused() {
        Host.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AirplayerService service = Host.createService();
        ShadowNsdManager nsd = shadowOf(Host.app().getSystemService(NsdManager.class));

        NsdServiceInfo airplay = nsd.getRegisteredServiceInfo(service.mAirplayListener);
        NsdServiceInfo raop = nsd.getRegisteredServiceInfo(service.mAirtunesListener);
        // The MAC is read straight from the default shared preferences file, where it is kept
        // under the key "mac".
        String mac = Host.app().getSharedPreferences(Host.app().getPackageName() + "_preferences", 0).getString("mac", null);
        assertEquals(Host.completeName(), airplay.getServiceName());
        assertEquals("_airplay._tcp", airplay.getServiceType());
        assertEquals(mac + "@" + Host.completeName(), raop.getServiceName());
        assertEquals("_raop._tcp", raop.getServiceType());
        assertEquals(5000, raop.getPort());
        assertEquals(5000, airplay.getPort());

        // Clears earlier start records so the final check shows that destroying the service starts
        // nothing again.
        shadowOf(Host.app()).clearStartedServices();
        Host.pass(3500);

        assertEquals("v3.0.0.8_NG", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals(mac, ((TextView) activity.findViewById(R.id.verify_status)).getText().toString());
        assertNull(nsd.getRegisteredServiceInfo(service.mAirplayListener));
        assertNull(nsd.getRegisteredServiceInfo(service.mAirtunesListener));
        assertEquals(AirplayerService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        // After the destroy the looper runs for two seconds, and no new start request may appear
        // in that time.
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void anAdvertisementThatFailedIsLeftAndTheOtherWithdrawn() {
        AirplayerService service = Host.createService();
        NsdManager nsd = Host.app().getSystemService(NsdManager.class);
        // The system drops the listener of a registration that failed, then reports the failure.
        NsdServiceInfo raop = shadowOf(nsd).getRegisteredServiceInfo(service.mAirtunesListener);
        nsd.unregisterService(service.mAirtunesListener);
        service.mAirtunesListener.onRegistrationFailed(raop, NsdManager.FAILURE_INTERNAL_ERROR);

        // onDestroy must still withdraw the airplay registration, even though the raop one is
        // already gone.
        service.onDestroy();
        assertNull(shadowOf(nsd).getRegisteredServiceInfo(service.mAirplayListener));
    }

    @Test
    public void stopMirrorCommandStopsTheService() {
        Host.createService();

        // The stop command is a broadcast that the service listens for, and idling the looper
        // delivers it.
        Host.app().sendBroadcast(new Intent(AirplayerService.CMD_NATIVE_SET_AIRPLAY_STOP_MIRROR));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AirplayerService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
    }
}
