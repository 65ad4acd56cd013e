/*
 * Shows either a phone's mirrored screen, drawn by the native library on a SurfaceView, or a still
 * JPEG in an ImageView, picked by the "option" extra of each launching or new intent. The
 * SurfaceHolder callbacks drive the native side: surfaceCreated sets it up on the surface and
 * surfaceDestroyed releases it. Between onStart and onStop a broadcast receiver resizes and
 * rotates the surface when the mirrored frame's size or angle changes. It closes the screen when
 * mirroring stops, and closes it on a photo stop only while a photo is shown.
 */
package com.lanrario.mirror.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrario.mirror.R;
import com.lanrario.mirror.application.Settings;

/**
 * Shows a phone's mirrored screen on a SurfaceView that the native renderer draws on, or a photo
 * that the phone sent.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback {
    private final String TAG = VideoActivity.class.getSimpleName();

    /**
     * Broadcast actions the receiver handles; action_mir_screen carries a "param" bundle with int
     * width, height and angle.
     */
    public static final String NATIVE_CMD_MIR_SCREEN = "action_mir_screen";
    public static final String NATIVE_CMD_MIR_STOP = "action_mir_stop";

    private SurfaceView mSurfaceView;
    private ImageView mImageView;
    private Settings mSettings;
    /**
     * True while a photo is shown, so action_jpeg_stop closes only a photo.
     */
    private boolean mShowJpeg = false;

    /**
     * Registered without a handler, so it runs on the main thread and can touch the views
     * directly.
     */
    BroadcastReceiver MirrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NATIVE_CMD_MIR_SCREEN.equals(intent.getAction())) {
                Bundle bundle = intent.getBundleExtra("param");
                updateScreen(bundle.getInt("width"), bundle.getInt("height"), bundle.getInt("angle"));
            } else if (NATIVE_CMD_MIR_STOP.equals(intent.getAction())) {
                finish();
            } else if (IJKVideoActivity.NATIVE_CMD_JPEG_STOP.equals(intent.getAction())) {
                // A photo stop that arrives while mirroring is ignored, because mShowJpeg is false
                // then.
                if (mShowJpeg) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The library must be loaded before any native method runs; surfaceCreated, the first
        // caller, only comes after onCreate.
        System.loadLibrary("airplay");
        mSettings = new Settings(this);
        mSurfaceView = findViewById(R.id.surface_view);
        mImageView = findViewById(R.id.image_view);
        // Added before the surface exists, so surfaceCreated and surfaceDestroyed reach the native
        // code.
        mSurfaceView.getHolder().addCallback(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // A reused instance switches between mirror and photo in place; an option matching neither
        // leaves both views as they are.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getStringExtra("option");
        if (IJKVideoActivity.NATIVE_CMD_PLAY_MIRROR.equals(action)) {
            mShowJpeg = false;
            mImageView.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.VISIBLE);
        } else if (IJKVideoActivity.NATIVE_CMD_PLAY_JPEG.equals(action)) {
            byte[] data = intent.getByteArrayExtra("data");
            // Only the first "size" bytes of data are decoded; when that extra is missing the
            // length is 0.
            mImageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, intent.getIntExtra("size", 0)));
            mShowJpeg = true;
            mSurfaceView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the view to width by height scaled to fit the screen, the sides swapped for a quarter
     * turn, and rotates it by angle.
     */
    private void updateScreen(int width, int height, int angle) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 90 and 270 count as quarter turns, 0 and 180 do not.
        boolean quarterTurn = angle % 180 != 0;
        int screenWidth = quarterTurn ? dm.heightPixels : dm.widthPixels;
        int screenHeight = quarterTurn ? dm.widthPixels : dm.heightPixels;
        // Example: a 1920x1080 frame at angle 90 on a 1920x1080 screen is fitted to 1080x1920. So
        // scale = min(1080/1920, 1920/1080) = 0.5625 and the view becomes 1080x607, which after
        // the 90 degree turn stands 607 wide and 1080 tall.
        float scale = Math.min((float) screenWidth / width, (float) screenHeight / height);
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = (int) (width * scale);
        params.height = (int) (height * scale);
        mSurfaceView.setLayoutParams(params);
        // Rotation turns about the view's center and leaves the layout size set above.
        mSurfaceView.setRotation(angle);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The soft decoder is set up only when the MediaCodec setting is off, and always before
        // _setup.
        if (!mSettings.getUsingMediaCodec()) {
            _soft_decoder_init();
        }
        // The view's pixel size at creation goes to the native side; surfaceChanged is empty, so
        // this is the only size it gets from here.
        _setup(holder.getSurface(), mSettings.getCompleteDeviceName(), mSurfaceView.getWidth(), mSurfaceView.getHeight());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Lets the native renderer drop the surface while it is being destroyed.
        _release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NATIVE_CMD_MIR_SCREEN);
        intentFilter.addAction(NATIVE_CMD_MIR_STOP);
        intentFilter.addAction(IJKVideoActivity.NATIVE_CMD_JPEG_STOP);
        // Paired with onStop, so commands sent while the screen is stopped are not received.
        registerReceiver(MirrorReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(MirrorReceiver);
        super.onStop();
    }

    public native int _setup(Surface mSurface, String devName, int VideoWidth, int VideoHeight);

    public native void _soft_decoder_init();

    public native void _release();
}
