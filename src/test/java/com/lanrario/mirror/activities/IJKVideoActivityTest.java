/*
 * Robolectric tests that drive IJKVideoActivity as the playback engine does, through the native_*
 * entry points of an AirplayerService built by Host. They check what the screen and the service
 * report. The Host rule loads the defaults before each test and settles the service after it, and
 * tearDown also ends any open screen. Two clocks are in play: advance moves only the main looper's
 * virtual time, which paces the shadow media player. Host.pass sleeps in real time before idling,
 * for work timed by the wall clock.
 */
package com.lanrario.mirror.activities;

import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanrario.mirror.Host;
import com.lanrario.mirror.R;
import com.lanrario.mirror.application.Settings;
import com.lanrario.mirror.services.AirplayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IJKVideoActivityTest {
    @Rule
    public final Host host = new Host();

    private static final String FIRST = "http://127.0.0.1/first.mp4";
    private static final String SECOND = "http://127.0.0.1/second.mp4";
    private AirplayerService service;
    private ActivityController<IJKVideoActivity> controller;

    @Before
    public void setUp() {
        // Each link plays 60000 or 30000 ms and takes 100 ms to prepare, so advance(100) is enough
        // to reach playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECOND), new ShadowMediaPlayer.MediaInfo(30000, 100));
        service = Host.createService();
    }

    /** Ends the screen as the host would, so its timers and animations stop with the test. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The engine sends a link; the host opens the screen it asks for, or hands it the new one. */
    private IJKVideoActivity playUrl(String url) {
        service.native_playUrl(url);
        // Reusing the controller sends a second link to the open screen through onNewIntent
        // instead of building another.
        controller = Host.open(IJKVideoActivity.class, controller);
        return controller.get();
    }

    @Test
    public void playsALinkThenASecondOneInItsPlace() {
        IJKVideoActivity activity = playUrl(FIRST);
        View prepare = activity.findViewById(R.id.prepare_panel);
        assertEquals(View.VISIBLE, prepare.getVisibility());
        // At 100 ms playback runs while the prepare panel is still shown; by 600 ms the panel is
        // gone.
        advance(100);
        assertTrue(activity.isPlaying());
        assertEquals(View.VISIBLE, prepare.getVisibility());
        advance(500);
        assertEquals(View.GONE, prepare.getVisibility());

        playUrl(SECOND);
        advance(100);
        // The 30000 ms duration shows the same screen now plays SECOND.
        assertEquals(30000, activity.getDuration(), 0);
        assertTrue(activity.isPlaying());
    }

    @Test
    public void engineQueriesAndCommandsReachThePlayer() {
        playUrl(FIRST);
        advance(1100);
        assertEquals(1, service.native_isPlaying());
        assertEquals(60000, service.native_getDuration(), 0);
        // Hiding the loading panel animates, and idling runs its frames, so the clock may be later.
        assertTrue(service.native_getPosition() >= 1000);

        service.native_pause();
        advance(0);
        assertEquals(0, service.native_isPlaying());
        // The fraction is dropped: 12000.7 ms lands at 12000.
        service.native_seekTo(12000.7);
        advance(0);
        assertEquals(12000, service.native_getPosition(), 0);
        service.native_resume();
        advance(0);
        assertEquals(1, service.native_isPlaying());

        service.native_stop();
        advance(0);
        assertEquals(0, service.native_isPlaying());
        // A stop closes the screen within 3500 ms of real time.
        Host.pass(3500);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aNewLinkAfterStopsKeepsTheScreenOpen() {
        playUrl(FIRST);
        advance(100);
        service.native_stop();
        advance(0);
        service.native_stop();
        advance(0);
        playUrl(SECOND);
        // The later link keeps the screen from closing after the two stops.
        Host.pass(3500);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void defaultPlayerSettingChoosesThePlayer() {
        String[][] choices = {{"1", "IjkMediaPlayer"}, {"2", "AndroidMediaPlayer"}, {"3", "IjkExoMediaPlayer"}};
        for (String[] choice : choices) {
            // Values "1" to "3" map to the three players. Each pass reloads the defaults and
            // builds a new service, while later links reach the already open screen, whose HUD row
            // names the player in use.
            new Settings(Host.app()).set_airplay_default_video_player(choice[0]);
            Host.loadDefaults();
            service = Host.createService();
            TableLayout hud = playUrl(FIRST).findViewById(R.id.hud_view);
            TextView name = (TextView) ((TableRow) hud.getChildAt(0)).getChildAt(0);
            assertEquals("player: " + choice[1], name.getText().toString());
        }
    }

    @Test
    public void aStillPositionShowsTheLoadingPanelAndAMovingOneHidesIt() {
        IJKVideoActivity activity = playUrl(FIRST);
        advance(600);
        View loading = activity.findViewById(R.id.loading_panel);
        service.native_pause();
        // While paused the position stays still, so after 3500 ms of real time the loading panel
        // shows along with a speed reading.
        Host.pass(3500);
        assertEquals(View.VISIBLE, loading.getVisibility());
        String speed = ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString();
        assertTrue(speed, speed.matches("\\d+KB/s"));

        service.native_resume();
        // 25 rounds of 100 ms real and 100 ms virtual time give 2.5 s of each, for the position to
        // move and the check to see it.
        for (int i = 0; i < 25; i++) {
            Host.pass(100);
            advance(100);
        }
        assertEquals(View.GONE, loading.getVisibility());
    }
}
