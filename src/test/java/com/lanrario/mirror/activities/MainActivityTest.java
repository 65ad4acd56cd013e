/*
 * Robolectric tests of MainActivity, the start screen, with an Ethernet network reported as
 * connected. When every permission is granted, the screen shows the version, device name and
 * network and starts AirplayerService; any denial starts nothing. The OEM layout files have their
 * paths swapped in by reflection before the permission request is answered. The frame animation
 * runs on real time only while the screen is resumed.
 */
package com.lanrario.mirror.activities;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.lanrario.mirror.Host;
import com.lanrario.mirror.R;
import com.lanrario.mirror.services.AirplayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Host host = new Host();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
        // The network label comes from this active Ethernet connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void grantedPermissionsShowTheDeviceAndStartTheService() {
        // Granted before setup, so no permission answer is needed for the service to start.
        Host.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("v3.0.0.8", text(activity, R.id.version));
        assertEquals("Device: " + Host.completeName(), text(activity, R.id.dev_name));
        assertEquals("Network: Ethernet", text(activity, R.id.network_ssid));
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(AirplayerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void oneDeniedPermissionStartsNothing() {
        // Without grants the screen asks for them, location first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Host.PERMISSIONS[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 100 with results granted, denied, granted (0 is PERMISSION_GRANTED, -1
        // PERMISSION_DENIED); one denial is enough to start nothing and leave the version blank.
        activity.onRequestPermissionsResult(100, Host.PERMISSIONS, new int[]{0, -1, 0});

        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertEquals("", text(activity, R.id.version));
    }

    private static int frame(MainActivity activity, int id) {
        // Identifies the shown frame by the resource id its drawable came from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Points the OEM layout files at ui and cw_ui, then answers the permission request. */
    private MainActivity withLayoutFiles(String ui, String cwUi) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] fields = {"UI_CONFIG_PATH_ONE", "UI_CONFIG_PATH_TWO", "CW_UI_CONFIG_PATH_ONE", "CW_UI_CONFIG_PATH_TWO"};
        // Only the ONE paths get contents; the TWO paths point at files that are never written.
        String[] contents = {ui, null, cwUi, null};
        for (int i = 0; i < fields.length; i++) {
            File file = new File(folder.getRoot(), fields[i]);
            if (contents[i] != null) {
                Files.write(file.toPath(), contents[i].getBytes("UTF-8"));
            }
            Field field = MainActivity.class.getDeclaredField(fields[i]);
            field.setAccessible(true);
            // The paths are set after setup but before the permission answer, so the files read on
            // that answer are these.
            field.set(activity, file.getPath());
        }
        activity.onRequestPermissionsResult(100, Host.PERMISSIONS, new int[]{0, 0, 0});
        return activity;
    }

    @Test
    public void oemLayoutFilesChangeTheScreenAndMissingKeysKeepTheLayout() throws Exception {
        // Lines take the form key = [value]. Both files set air_ver_size; the checks expect 40
        // from the ui file, not 10 from the cw_ui file, while the device position and ssid colour
        // come from cw_ui.
        MainActivity activity = withLayoutFiles("airplay_anim_bg = [/oem/bg.png]\nair_ver_size = [40]\n"
                        + "air_ver_color = [#FF0000]\nair_ver_w = [300]\nair_ver_h = [60]\n",
                "air_ver_size = [10]\nair_dev_x = [15]\nair_dev_y = [25]\nair_ssid_color = [#00FF00]\n");
        TextView version = activity.findViewById(R.id.version);
        TextView device = activity.findViewById(R.id.dev_name);
        assertEquals(40f, version.getTextSize(), 0);
        assertEquals(Color.RED, version.getCurrentTextColor());
        assertEquals(300, version.getMaxWidth());
        assertEquals(60, version.getMaxHeight());
        FrameLayout.LayoutParams position = (FrameLayout.LayoutParams) device.getLayoutParams();
        assertEquals(15, position.leftMargin);
        assertEquals(25, position.topMargin);
        // Neither file sets a device colour, so it stays white.
        assertEquals(Color.WHITE, device.getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.network_ssid)).getCurrentTextColor());
        // airplay_anim_bg picks the ios_a frame; with only airplay_bg, below, the frame is ios.
        assertEquals(R.drawable.ios_a, frame(activity, R.id.info_img_oem));
        assertTrue(device.getText().toString().startsWith("Device: "));

        activity = withLayoutFiles("airplay_bg = [/oem/bg.png]\n", "");
        assertEquals(R.drawable.ios, frame(activity, R.id.info_img_oem));
        // In this layout the network label shows the bare name, without the "Network: " prefix.
        assertEquals("Ethernet", ((TextView) activity.findViewById(R.id.network_ssid)).getText().toString());
    }

    @Test
    public void framesChangeEveryTwoSecondsWhileResumedAndBackCloses() {
        Host.grantPermissions();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(R.drawable.ios_1, frame(activity, R.id.info_img));
        // 2500 ms lands past the first two-second change; the next 2000 ms brings the following
        // frame.
        Host.pass(2500);
        assertEquals(R.drawable.ios_2, frame(activity, R.id.info_img));
        Host.pass(2000);
        assertEquals(R.drawable.ios_3, frame(activity, R.id.info_img));

        controller.pause();
        // Paused for longer than one period, the frame does not change.
        Host.pass(2200);
        assertEquals(R.drawable.ios_3, frame(activity, R.id.info_img));

        // Back is consumed and closes the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
