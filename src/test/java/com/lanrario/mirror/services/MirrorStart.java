/*
 * Runs the app's start path as a demo that prints what it sees and checks nothing. The main
 * activity is built and given its permission result, and the service it asks for is created from
 * that very intent. The demo prints both NSD registrations, moves the host clock on four seconds,
 * then prints the main screen's fields and the registrations again.
 */
package com.lanrario.mirror.services;

import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdManager.RegistrationListener;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lanrario.mirror.Host;
import com.lanrario.mirror.R;
import com.lanrario.mirror.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would on a device, with Robolectric as the host, and prints what
 * the main screen shows and what the service advertises. Run: mvn -q test -Dtest=MirrorStart
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorStart {
    private static void advertised(AirplayerService service) {
        ShadowNsdManager nsd = shadowOf(Host.app().getSystemService(NsdManager.class));
        // Goes through the two listeners in a fixed order, airplay then raop, and prints
        // "(withdrawn)" for one with no registration.
        for (RegistrationListener listener : new RegistrationListener[]{service.mAirplayListener, service.mAirtunesListener}) {
            NsdServiceInfo info = nsd.getRegisteredServiceInfo(listener);
            System.out.println(info == null ? "  (withdrawn)"
                    : "  " + info.getServiceType() + " \"" + info.getServiceName() + "\" port " + info.getPort());
        }
    }

    private static void screen(MainActivity activity, String label, int id) {
        System.out.println("  " + label + ": " + ((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void start() {
        Host.loadDefaults();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.grantPermissions();
        // The permissions are granted in the host first, then the result is delivered by hand with
        // request code 100 and all three entries granted (0); the started-service intent read next
        // comes from this call.
        activity.onRequestPermissionsResult(100, Host.PERMISSIONS, new int[]{0, 0, 0});
        Intent started = shadowOf(Host.app()).getNextStartedService();
        // The service is built from the intent the activity sent, as Android would start it.
        AirplayerService service = Host.createService(AirplayerService.class, started);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Advertised over NSD:");
        advertised(service);

        Host.pass(4000);
        System.out.println("Main screen after 4 s:");
        screen(activity, "version", R.id.version);
        screen(activity, "device", R.id.dev_name);
        screen(activity, "network", R.id.network_ssid);
        screen(activity, "verify", R.id.verify_status);
        System.out.println("Advertised over NSD after the licence check:");
        advertised(service);
    }
}
