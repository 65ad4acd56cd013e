/*
 * Plays a URL pushed to the receiver in a full-screen ijkplayer view and lets broadcast commands
 * control it. An intent whose "option" extra is the play-URL action starts playback, either at
 * creation or through onNewIntent. While the activity is started, a receiver maps pause, resume,
 * seek and stop broadcasts onto the video view, and a stop arms a delayed finish that later URL
 * commands can cancel. Two timers post message codes to a UI-thread Handler, which update a
 * buffering overlay and a download-speed label. The bound service gets this activity as its
 * callback for duration, position and playing-state queries.
 */
package com.lanrario.mirror.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lanrario.mirror.R;
import com.lanrario.mirror.application.AbstractTimer;
import com.lanrario.mirror.application.CheckDelayTimer;
import com.lanrario.mirror.application.SingleSecondTimer;
import com.lanrario.mirror.services.AirplayerService;
import com.lanrario.mirror.widget.media.IjkVideoView;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKVideoActivity extends Activity implements View.OnClickListener,AirplayerService.player_callback{
    /**
     * Message codes posted by the two timers in initData and dispatched in mHandler; the delay
     * check uses 5 and the speed refresh uses 4, so the two values must stay distinct.
     */
    private static  final int CHECK_DELAY = 5;
    private static  final int REFRESH_SPEED = 4;
    private Handler mHandler;
    private String mVideoPath;
    private SurfaceHolder holder = null;
    private final String TAG = IJKVideoActivity.class.getSimpleName();
    private AbstractTimer mNetWorkTimer;

    private Context mContext;
    private UIManager mUIManager;
    private CheckDelayTimer mCheckDelayTimer;
    private TableLayout mHudView;
    private IjkVideoView mIJKVideoView;

    /** 当前网速**/
    private static long m_lSysNetworkSpeedLastTs;
    /**
     * These samples are static, so every instance shares them. Each call to
     * getSysNetworkDownloadSpeed measures from the previous call's timestamp and byte count,
     * whichever instance made that call.
     */
    private static long m_lSysNetworkLastBytes;
    private static float m_fSysNetworkLastSpeed;

    /**
     * Stays null until onServiceConnected delivers the binder, which happens some time after
     * bindService in onCreate.
     */
    AirplayerService.AirplayerBinder airplayServiceBinder;




    /**
     * These strings serve as the broadcast actions registered in onStart. The play-URL value is
     * also compared against an intent's "option" extra in handleIntent.
     */
    public static final String NATIVE_CMD_PLAY_MIRROR = "action_play_mir";
    public static final String NATIVE_CMD_STOP_PLAYBACK = "action_stop_playback";
    public static final String NATIVE_CMD_PLAY_URL = "action_play_url";
    public static final String NATIVE_CMD_PLAY_JPEG = "action_play_jpeg";
    public static final String NATIVE_CMD_PAUSE = "action_pause";
    public static final String NATIVE_CMD_RESUME = "action_resume";
    public static final String NATIVE_CMD_STOP = "action_stop";
    public static final String NATIVE_CMD_JPEG_STOP = "action_jpeg_stop";
    public static final String NATIVE_CMD_SET_VOL = "action_set_vol";
    public static final String NATIVE_CMD_GET_DURATION = "action_get_duration";
    public static final String NATIVE_CMD_IS_PLAYING = "action_is_playing";
    public static final String NATIVE_CMD_MUTE = "action_mute";
    public static final String NATIVE_CMD_AUDIO_START = "action_audio_start";
    public static final String NATIVE_CMD_AUDIO_COVER = "action_audio_cover";
    public static final String NATIVE_CMD_SEEKTO = "action_seekto";
    public static final String NATIVE_CMD_IJK_VIDEO_ACTIVITY_STOP = "action_ijk_video_activity_stop";
    public static final String NATIVE_CMD_IJK_VIDEO_ACTIVITY_URL = "action_ijk_video_activity_url";


    /**
     * The receiver is registered only between onStart and onStop, so commands broadcast while the
     * activity is stopped are not handled. Actions whose branch has an empty body, such as mute,
     * set-volume and audio-cover, are received and do nothing.
     */
    BroadcastReceiver AirplayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NATIVE_CMD_STOP_PLAYBACK.equals(intent.getAction())||NATIVE_CMD_AUDIO_COVER.equals(intent.getAction())) {

            } else if (NATIVE_CMD_PAUSE.equals(intent.getAction())) {
                mIJKVideoView.pause();
            } else if (NATIVE_CMD_MUTE.equals(intent.getAction())) {

            } else if (NATIVE_CMD_RESUME.equals(intent.getAction())) {
                mIJKVideoView.start();
            } else if (NATIVE_CMD_SEEKTO.equals(intent.getAction())) {
                // A missing extra yields the default -1, and any negative value is dropped.
                // Otherwise the cast truncates, so 12345.9 seeks to 12345.
                double position = intent.getDoubleExtra("param", -1);
                if (position < 0) {
                    return;
                } else {
                    mIJKVideoView.seekTo((int)position);
                }
            } else if (NATIVE_CMD_SET_VOL.equals(intent.getAction())) {

            } else if (NATIVE_CMD_STOP.equals(intent.getAction())) {
                mIJKVideoView.stopPlayback();

                // After a stop, the activity finishes 3000 ms later unless a new URL or an
                // IJK_VIDEO_ACTIVITY_URL command cancels the timer first. A later stop replaces
                // the earlier timer. The task runs on the timer's own thread, not the UI thread.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run<-->finish====>");

                        finish();
                        mTimerStart = false;
                    }
                };
                mTimer.schedule(task, 3000);
                mTimerStart = true;
            }  else if (NATIVE_CMD_JPEG_STOP.equals(intent.getAction())) {

            } else if(NATIVE_CMD_IJK_VIDEO_ACTIVITY_STOP.equals(intent.getAction())){
                // Acts only when a post-stop finish is pending: the timer is cancelled and the
                // activity finishes at once instead of waiting out the 3000 ms.
                if (mTimerStart) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    finish();
                    mTimerStart = false;
                }
            } else if(NATIVE_CMD_IJK_VIDEO_ACTIVITY_URL.equals(intent.getAction())) {
                // Cancels a pending post-stop finish so the activity stays open; when no timer is
                // pending, nothing happens.
                if (mTimerStart) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimerStart = false;
                }

            }
        }
    };

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches this activity from the binder received in the last connection.
            airplayServiceBinder.setCallbackListener(null);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the bound service to return an AirplayerBinder. Registering this
            // activity as the player_callback exposes getDuration, getPosition and isPlaying,
            // which read from the video view.
            airplayServiceBinder = (AirplayerService.AirplayerBinder) service;
            airplayServiceBinder.setCallbackListener(IJKVideoActivity.this);
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.ijkvideo_player_layout);

        // The native libraries are loaded here, before initVideoView creates the player and before
        // any native method declared at the end of the class can be called.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("ijksdl");
        System.loadLibrary("ijkplayer");

        System.loadLibrary("airplay");

        mContext = this;
        // handleIntent uses both the video view and mUIManager, so it must run after initVideoView
        // and setupView.
        initVideoView();
        setupView();

        // initData starts timers whose messages read mUIManager and the video view, so it must
        // follow both setup calls.
        initData();
        handleIntent(getIntent());

        // The binder arrives asynchronously; airplayServiceBinder stays null until
        // onServiceConnected runs.
        bindService(new Intent(this,AirplayerService.class),conn,Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets a running instance accept a new play-URL intent, which replaces the current
        // playback.
        Log.d(TAG, "onNewIntent");
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    private void initVideoView() {
        initIJKPlayer();
    }
    public void setupView() {

        mUIManager = new UIManager();
    }

    /**
     * Only the play-URL option is acted on. A null intent, a missing option or any other option
     * leaves the screen unchanged.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getStringExtra("option");
        if (action == null)
            return;
        if (action.equals(NATIVE_CMD_PLAY_URL)) {
            // These steps run before the path is read, so even an intent without a "param" extra
            // shows the prepare overlay and sends "action_mir_stop".
            mUIManager.showPrepareLoadView(true);
            sendBroadcast(new Intent("action_mir_stop"));
            mVideoPath = intent.getStringExtra("param");
            if (mVideoPath == null)return;
            // A new URL cancels any finish scheduled by an earlier stop command, so the activity
            // is not closed under the new video.
            if (mTimerStart) {
                Log.d(TAG, "cancel timer");
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimerStart = false;
            }
            // The old stream is stopped before the listeners are replaced and the new path is
            // opened; both listeners are set again for every URL.
            mIJKVideoView.stopPlayback();
            mIJKVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
            mIJKVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // This Handler is tied to the thread that delivers onPrepared. The overlay
                    // stays up for 500 ms after preparation before it is hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mUIManager.showPrepareLoadView(false);
                        }
                    },500);
                }
            });
            mIJKVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Reaching the end of the media closes the activity directly, with no 3000 ms
                    // delay.
                    mUIManager.showPrepareLoadView(true);
                    Log.d(TAG, "onCompletion====>");
                    finish();
                }
            });
            mIJKVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
            mIJKVideoView.setVideoPath(mVideoPath);
            mIJKVideoView.start();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDeviceNameUpdate(String deviceName){

    }
    @Override
    public  void onSSIDUpdate(String deviceID) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // GET_DURATION and IS_PLAYING are registered here but have no branch in AirplayReceiver,
        // so they reach onReceive and match nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NATIVE_CMD_AUDIO_COVER);
        intentFilter.addAction(NATIVE_CMD_STOP_PLAYBACK);
        intentFilter.addAction(NATIVE_CMD_GET_DURATION);
        intentFilter.addAction(NATIVE_CMD_MUTE);
        intentFilter.addAction(NATIVE_CMD_PAUSE);
        intentFilter.addAction(NATIVE_CMD_SEEKTO);
        intentFilter.addAction(NATIVE_CMD_SET_VOL);
        intentFilter.addAction(NATIVE_CMD_IS_PLAYING);
        intentFilter.addAction(NATIVE_CMD_RESUME);
        intentFilter.addAction(NATIVE_CMD_STOP);
        intentFilter.addAction(NATIVE_CMD_JPEG_STOP);
        intentFilter.addAction(NATIVE_CMD_IJK_VIDEO_ACTIVITY_STOP);
        intentFilter.addAction(NATIVE_CMD_IJK_VIDEO_ACTIVITY_URL);

        // Paired with unregisterReceiver in onStop, so each start registers the receiver once and
        // each stop removes it.
        registerReceiver(AirplayReceiver,intentFilter);
        Log.d(TAG, "onStart");
    }

    public void initIJKPlayer() {
        mHudView = findViewById(R.id.hud_view);
        mIJKVideoView = findViewById(R.id.ijk_video_view);
        mIJKVideoView.setHudView(mHudView);
        // The texture-view renderer is set here at startup and again for each URL in handleIntent.
        mIJKVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        // Returning false reports the error to the video view as not handled.
        mIJKVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    public void deInitIJKPlayer() {
        // Tears down in this order: renderer, playback, player, then native profiling. It is
        // called from onDestroy.
        mIJKVideoView.setRender(0);
        mIJKVideoView.stopPlayback();
        mIJKVideoView.release(true);
        IjkMediaPlayer.native_profileEnd();
    }


    /**
     * These three methods return values from the video view for the player_callback interface.
     * checkDelay also uses getPosition and truncates the result to int.
     */
    @Override
    public double getDuration() {
        return mIJKVideoView.getDuration();
    }

    @Override
    public double getPosition() {
        return mIJKVideoView.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mIJKVideoView.isPlaying();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop====>");
        unregisterReceiver(AirplayReceiver);
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy====>");
        super.onDestroy();
        deInitIJKPlayer();
        // Stopping both timers ends the CHECK_DELAY and REFRESH_SPEED messages after destruction,
        // and a pending finish is cancelled with its timer thread.
        mCheckDelayTimer.stopTimer();
        mNetWorkTimer.stopTimer();
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimerStart = false;
        // Pairs with the bindService call in onCreate.
        unbindService(conn);
    }

    /**
     * Holds overlay views that are looked up once from the content view, so it must be constructed
     * after setContentView. The activity toggles their visibility from handleIntent and from the
     * timer messages.
     */
    class UIManager {
        public ImageButton mBtnPause;
        public ImageButton mBtnPlay;
        public View mControlView ;
        public View mUpToolView ;
        public View mDownToolView ;
        public View mPrepareView;
        public View mLoadView;
        public TextView mTVTitle;
        public TextView mTVPrepareSpeed;
        public TextView mTVLoadSpeed;
        public TextView mTVCurTime;
        public TextView mTVTotalTime;
        public SeekBar mSeekBar;
        private SurfaceView mSurfaceView;
        private boolean isSeekbarTouch = false;
        private TranslateAnimation mHideDownTransformation;
        private TranslateAnimation mHideUpTransformation;
        private AlphaAnimation mAlphaHideTransformation;
        private SurfaceHolder holder = null;

        public UIManager() {
            initView();
        }
        public void initView( ){
            mPrepareView = findViewById(R.id.prepare_panel);
            mTVPrepareSpeed = findViewById(R.id.tv_prepare_speed);
            mLoadView = findViewById(R.id.loading_panel);
            mTVLoadSpeed = findViewById(R.id.tv_speed);
            mControlView = findViewById(R.id.control_panel);
            mUpToolView = findViewById(R.id.up_toolview);
            mDownToolView = findViewById(R.id.down_toolview);
            mTVTitle = findViewById(R.id.tv_title);

            mSeekBar = findViewById(R.id.playback_seeker);
            mTVCurTime = findViewById(R.id.tv_curTime);
            mTVTotalTime = findViewById(R.id.tv_totalTime);

            // Each hide animation lasts 1000 ms: the bottom bar slides 200 px down, the top bar
            // slides 124 px up, and the loading panel fades from opaque to transparent.
            mHideDownTransformation = new TranslateAnimation(0,0,0,200);
            mHideDownTransformation.setDuration(1000);

            mAlphaHideTransformation = new AlphaAnimation(1, 0);
            mAlphaHideTransformation.setDuration(1000);
            mHideUpTransformation = new TranslateAnimation(0,0,0,-124);
            mHideUpTransformation.setDuration(1000);
        }

        public void showPrepareLoadView(boolean isShow) {
            if (isShow) {
                mPrepareView.setVisibility(View.VISIBLE);
            } else {
                mPrepareView.setVisibility(View.GONE);
            }
        }
        public void showControlView(boolean isShow) {
            if (isShow){
                mUpToolView.setVisibility(View.VISIBLE);
                mDownToolView.setVisibility(View.VISIBLE);
                mPrepareView.setVisibility(View.GONE);
            } else {
                // isShown also requires every ancestor to be visible, so the hide animations start
                // only when the bottom bar is actually on screen. Both bars are set GONE right
                // after the animations start.
                if (mDownToolView.isShown()) {
                    mDownToolView.startAnimation(mHideDownTransformation);
                    mUpToolView.startAnimation(mHideUpTransformation);
                    mUpToolView.setVisibility(View.GONE);
                    mDownToolView.setVisibility(View.GONE);
                }
            }
        }

        public void showControlView() {
            mUpToolView.setVisibility(View.VISIBLE);
            mDownToolView.setVisibility(View.VISIBLE);
        }

        public void setTotalTime(int totalSeconds){

        }

        public void setcurTime(int currentSeconds) {

        }

        public void showLoadView(boolean isShow) {
            if (isShow) {
                mLoadView.setVisibility(View.VISIBLE);
            } else {
                // Same pattern as the tool bars: the fade starts and the panel is set GONE only if
                // it is currently on screen.
                if (mLoadView.isShown()) {
                    mLoadView.startAnimation(mAlphaHideTransformation);
                    mLoadView.setVisibility(View.GONE);
                }
            }
        }
        public void showPlay(boolean isPlaying) {
            if (isPlaying) {
                mBtnPlay.setVisibility(View.VISIBLE);
                mBtnPause.setVisibility(View.INVISIBLE);
            } else {
                mBtnPlay.setVisibility(View.INVISIBLE);
                mBtnPause.setVisibility(View.VISIBLE);
            }
        }

        public void setSeekbarProgress(int progress){
            // Playback progress is not applied while isSeekbarTouch is true.
            if (!isSeekbarTouch) {
                mSeekBar.setProgress(progress);
            }
        }

        public void setSeekbarSecondProgress(int progress){
            mSeekBar.setSecondaryProgress(progress);

        }

        public void setSeekbarMax(int max) {
            mSeekBar.setMax(max);
        }

        public void setSpeed(float speed) {
            // The integer cast drops the fraction, so a speed of 512.8 shows as "512KB/" followed
            // by the localized seconds string. The same text goes on both the prepare and the
            // loading panels.
            String speedStr = ((int) speed) +"KB/"+ getResources().getString(R.string.second);
            mTVPrepareSpeed.setText(speedStr);
            mTVLoadSpeed.setText(speedStr);
        }

        public void setSeekbarListener(SeekBar.OnSeekBarChangeListener listener) {
            mSeekBar.setOnSeekBarChangeListener(listener);

        }
        public boolean isControlViewShow() {
            return mDownToolView.getVisibility() == View.VISIBLE;
        }

        public boolean isLoadViewShow() {
            // True when either the loading panel or the prepare panel is visible; refreshSpeed
            // samples traffic only in that case.
            return mLoadView.getVisibility() == View.VISIBLE || mPrepareView.getVisibility() == View.VISIBLE;
        }


        public void showPlayErrorTip() {

        }

        public void unInit() {

        }


    }
    /**
     * Static and shared with the TimerTask thread. It is true from the moment a post-stop finish
     * is scheduled until that finish runs or is cancelled.
     */
    public static boolean mTimerStart;
    Timer mTimer;
    public void initData() {

        // Created on the thread running onCreate, so timer messages are handled on the UI thread,
        // where the views can be touched.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case CHECK_DELAY:
                        checkDelay();
                        break;
                    case REFRESH_SPEED:
                        refreshSpeed();
                        break;
                }
            }
        };
        // Each timer gets the handler and its own message code before startTimer is called; both
        // timers are stopped in onDestroy.
        mNetWorkTimer = new SingleSecondTimer(this);
        mNetWorkTimer.setHandler(mHandler,REFRESH_SPEED);

        mCheckDelayTimer = new CheckDelayTimer(this);
        mCheckDelayTimer.setHandler(mHandler,CHECK_DELAY);

        mNetWorkTimer.startTimer();
        mCheckDelayTimer.startTimer();
    }

    public void refreshSpeed() {
        // Speed is sampled only while a panel is visible, so the first sample after the panels
        // reappear averages over the whole hidden period.
        if (mUIManager.isLoadViewShow()) {
            float speed = getSysNetworkDownloadSpeed();
            mUIManager.setSpeed(speed);
        }
    }

    public void checkDelay() {

        // The position is truncated to int and compared against the value saved on the previous
        // tick. setPos then stores it, so the next check sees this tick's value.
        int pos = (int)getPosition();

        if (mCheckDelayTimer.isDelay(pos)) {
            mUIManager.showLoadView(true);
        } else {
            mUIManager.showLoadView(false);
        }
        mCheckDelayTimer.setPos(pos);
    }

    public static float getSysNetworkDownloadSpeed() {
        // Speed is bytes received per millisecond since the last call, which equals kilobytes
        // (1000 bytes) per second: 512000 bytes over 1000 ms gives 512.0. On the first call the
        // last timestamp is 0, so the total received count is averaged over the whole epoch time
        // and the result is near zero. If no time has passed since the last call, the previous
        // speed is returned unchanged.
        long currentTs = System.currentTimeMillis();
        long currentBytes = TrafficStats.getTotalRxBytes();
        long ts = currentTs - m_lSysNetworkSpeedLastTs;
        long recvBytes = currentBytes - m_lSysNetworkLastBytes;
        if (ts > 0) {
            m_fSysNetworkLastSpeed = (recvBytes * 1.0F / ts);
        }
        m_lSysNetworkSpeedLastTs = currentTs;
        m_lSysNetworkLastBytes = currentBytes;
        return m_fSysNetworkLastSpeed;
    }

    /**
     * These native entry points resolve against the libraries loaded in onCreate; nothing in this
     * class calls them.
     */
    public native int _setup(Surface mSurface,String devName, int VideoWidth, int VideoHeight);

    public native void _soft_decoder_init();

    public native int _set_videoview_status(int status);

    public native void _drop_client();

    public native void _release();

    public native boolean _mkfifo(String DEV);
}
