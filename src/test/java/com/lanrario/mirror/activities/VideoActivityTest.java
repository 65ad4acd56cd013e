/*
 * Checks how VideoActivity follows what AirplayerService reports through its native callbacks.
 * Mirroring shows a SurfaceView, pushed photos show decoded JPEGs in an ImageView, and stop calls
 * finish the screen. Each test first creates the service, then makes a native callback and opens
 * whatever activity the service asked for through Host.open. Host.open also delivers a later
 * request to the screen that is already open, and the controller field carries that screen from
 * one call to the next within a test.
 */
package com.lanrario.mirror.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.lanrario.mirror.Host;
import com.lanrario.mirror.R;
import com.lanrario.mirror.application.Settings;
import com.lanrario.mirror.services.AirplayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public final Host host = new Host();

    private AirplayerService service;
    private ActivityController<VideoActivity> controller;

    /** The host opens the screen that the service asked for, or hands it the new request. */
    private VideoActivity opened() {
        // Passing the previous controller lets the host hand a repeated request to the open
        // activity instead of building a second one.
        controller = Host.open(VideoActivity.class, controller);
        return controller.get();
    }

    @Test
    public void mirrorHandsItsSurfaceToTheRendererAndFollowsTheScreenSize() {
        Settings settings = new Settings(Host.app());
        // Rotation and the soft decoder are stored before the defaults load, so the service starts
        // with them.
        settings.set_airplay_mirror_rotation("90");
        settings.set_airplay_softdecoder_enable("1");
        Host.loadDefaults();
        service = Host.createService();

        assertEquals(1, service.native_playMirror(true));
        SurfaceView view = opened().findViewById(R.id.surface_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Robolectric gives no real surface, so every callback the activity registered is driven
        // by hand through one create and destroy cycle.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceDestroyed(holder);
        }

        // The update is posted to the main thread and runs when the looper idles. After that the
        // view must be turned by the stored 90 degrees and keep the 1280:720 ratio, about 1.78,
        // within 0.01.
        service.native_mirror_screenUpdate(1280, 720);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90f, view.getRotation(), 0);
        assertEquals(1280f / 720f, (float) view.getLayoutParams().width / view.getLayoutParams().height, 0.01f);
    }

    @Test
    public void mirrorStopClosesTheScreenUnlessMirroringComesBack() {
        service = Host.createService();
        service.native_playMirror(true);
        VideoActivity activity = opened();

        // A stop followed by a quick restart hands the new request to the same activity, which
        // must still be open after Host.pass(2000); a stop with no restart closes it after the
        // same wait.
        service.native_mirror_stop();
        service.native_playMirror(true);
        opened();
        Host.pass(2000);
        assertFalse(activity.isFinishing());

        service.native_mirror_stop();
        Host.pass(2000);
        assertTrue(activity.isFinishing());
    }

    /**
     * Encodes a blank RGB image of the given size as JPEG bytes with the JDK's ImageIO, giving the
     * service real data to decode.
     */
    private static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static Bitmap shown(VideoActivity activity) {
        ImageView image = activity.findViewById(R.id.image_view);
        assertEquals(View.VISIBLE, image.getVisibility());
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void photosShowOneAfterAnotherUntilStopped() throws IOException {
        service = Host.createService();
        byte[] first = jpeg(40, 30);
        service.native_receiveJpeg(first, first.length);
        VideoActivity activity = opened();
        assertEquals(40, shown(activity).getWidth());

        byte[] second = jpeg(64, 48);
        // The second photo replaces the first in the same activity; its 64 x 48 size tells the two
        // apart.
        service.native_receiveJpeg(second, second.length);
        opened();
        assertEquals(64, shown(activity).getWidth());
        assertEquals(48, shown(activity).getHeight());

        // The stop is posted to the main thread, and idling the looper lets it finish the
        // activity.
        service.native_stopJpeg();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
