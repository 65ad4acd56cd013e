/*
 * Drives the settings flow from start to finish under Robolectric. The main screen's button opens
 * SettingActivity, every control is changed, and the test then checks the stored Settings, the
 * visible labels and the next AirplayerService for the new values. EngineService overrides two
 * native setters so the test can see the flags the service passes on, while the real code still
 * runs. The single test depends on its order: values are written while the activity is open, the
 * back key stops the running service, and only then is a new service created to read the saved
 * values.
 */
package com.lanrario.mirror.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrario.mirror.Host;
import com.lanrario.mirror.R;
import com.lanrario.mirror.application.Settings;
import com.lanrario.mirror.services.AirplayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final Host host = new Host();

    /** Records what the service hands to the engine. */
    public static class EngineService extends AirplayerService {
        /**
         * Both fields stay -1 until the service calls the setter, so an assertion of 1 proves the
         * call happened with that value.
         */
        int resolution = -1;
        int mirrorOnly = -1;

        @Override
        public int _set_airplay_res(int flag) {
            resolution = flag;
            return super._set_airplay_res(flag);
        }

        @Override
        public int _set_airplay_mirror_only(int flag) {
            mirrorOnly = flag;
            return super._set_airplay_mirror_only(flag);
        }
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button that shows a choice dialog and picks the item at that index; getLatestDialog
     * returns the most recent dialog, so the click must show its dialog before this line runs.
     */
    private static void choose(SettingActivity activity, int button, int item) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    @Test
    public void settingsAreEditedStoredAndTakenByTheNextService() {
        // The property is set before the main screen is built, so the button the test clicks is
        // expected to be visible.
        ShadowSystemProperties.override("sys.airplay.mirror.setting", "true");
        Host.grantPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View button = main.get().findViewById(R.id.button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The main activity is paused and stopped, not destroyed, so it can be restarted later and
        // must then show the new name.
        main.pause().stop();
        // The settings screen is built from the intent that the button click started, as Android
        // would deliver it.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup().get();

        // These are the values the screen shows before any edit.
        assertEquals("MirrorBox", text(activity, R.id.editview_dev_name));
        assertFalse(((Switch) activity.findViewById(R.id.switch_codec)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switch_airplay_auto_start)).isChecked());
        assertEquals("1920 X 1080", text(activity, R.id.text_airplay_screen_resolution));

        ((EditText) activity.findViewById(R.id.editview_dev_name)).setText("Den");
        // Each switch is clicked once, which flips its stored flag: codec goes to "1", mirror-only
        // to "1" and auto-start from "1" to "0", as asserted below.
        activity.findViewById(R.id.switch_codec).performClick();
        activity.findViewById(R.id.switch_mirror_only).performClick();
        activity.findViewById(R.id.switch_airplay_auto_start).performClick();
        // Item indices map to stored values: rotation item 1 stores "90", resolution item 1 stores
        // "1" and shows "1280 X 960", and player item 2 stores "2" and shows "android player".
        choose(activity, R.id.button_airplay_mirror_rotation, 1);
        choose(activity, R.id.button_airplay_screen_resolution, 1);
        choose(activity, R.id.button_airplay_default_video_player, 2);

        // A fresh Settings over the same context reads what the activity stored, which shows the
        // edits were saved and not just held by the screen.
        Settings settings = new Settings(Host.app());
        assertEquals("Den", settings.get_airplay_device_name());
        assertEquals("1", settings.get_airplay_softdecoder_enable());
        assertEquals("1", settings.get_airplay_mirror_only());
        assertEquals("0", settings.get_airplay_boot_auto_start_enable());
        assertEquals("90", settings.get_airplay_mirror_rotation());
        assertEquals("90", text(activity, R.id.text_airplay_mirror_rotation));
        assertEquals("1", settings.get_airplay_screen_resolution());
        assertEquals("1280 X 960", text(activity, R.id.text_airplay_screen_resolution));
        assertEquals("2", settings.get_airplay_default_video_player());
        assertEquals("android player", text(activity, R.id.text_airplay_default_video_player));

        // Discards the oldest stopped-service record, so the assertion after the back key reads
        // the stop that the key causes.
        shadowOf(Host.app()).getNextStoppedService();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(AirplayerService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        // The main screen resumes and the looper runs for one second, so any update it posts can
        // replace the default name with "Den".
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Host.completeName().replace("MirrorBox", "Den"),
                ((TextView) main.get().findViewById(R.id.dev_name)).getText().toString());

        // Stored values take priority over the loaded defaults, so the new service hands
        // resolution 1 and mirror-only 1 to the engine.
        Host.loadDefaults();
        EngineService service = Host.createService(EngineService.class, new Intent(Host.app(), EngineService.class));
        assertEquals(1, service.resolution);
        assertEquals(1, service.mirrorOnly);
        assertEquals(Settings.PV_PLAYER__AndroidMediaPlayer, settings.getPlayer());
        // A 1280 x 720 update makes the service broadcast the screen geometry; the last
        // broadcast's bundle carries the stored 90 degree rotation as angle.
        service.native_mirror_screenUpdate(1280, 720);
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        Bundle screen = sent.get(sent.size() - 1).getBundleExtra(AirplayerService.PARAM);
        assertEquals(90, screen.getInt("angle"));
    }
}
