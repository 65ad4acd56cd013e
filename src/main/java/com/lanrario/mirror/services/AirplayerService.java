/*
 * Runs a long-lived Android service that advertises this device on the local network under two
 * DNS-SD service types, configures a native receiver library and turns that library's events into
 * activity launches and broadcasts. onCreate reads the MAC through Settings, derives the names,
 * registers both advertisements, pushes static Settings values into native code, then calls native
 * init and verification; a background thread checks the verification result three seconds later.
 * The native_ methods forward playback, mirror and image events as intents, while duration,
 * position and playing state are answered by the player_callback a bound client installs.
 * onDestroy drops the advertisements and receiver and, unless verification failed, starts the
 * service again a second later.
 */
package com.lanrario.mirror.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanrario.mirror.R;
import com.lanrario.mirror.activities.IJKVideoActivity;
import com.lanrario.mirror.activities.VideoActivity;
import com.lanrario.mirror.application.Settings;
import com.lanrario.mirror.application.SystemProperties;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AirplayerService extends Service {

    private final String TAG = "AirplayService";
    private String deviceName;
    private String airtunesName;
    private String mac;
    private String m_deviceId;
    private NsdManager nm;
    private boolean finish = false;
    private boolean first_run = false;
    private boolean verify_ok = false;
    /**
     * Set by the verification thread in onCreate and read by onDestroy's delayed task: true means
     * stop for good instead of restarting.
     */
    private boolean verify_failed = false;
    private boolean prewifi_enabled = false;
    private String ssid;

    public static final String OPTION = "option";
    public static final String PARAM = "param";
    /**
     * Static, so the rotation set by the last onCreate is shared by every instance; only 90, 180
     * or 270 survive, and anything else becomes 0 before it goes into the screen-update bundle.
     */
    private static int mirror_angle = 0;
    /**
     * True once either advertisement has been registered; callers check it before stop_NsdManager
     * and reset it afterwards so unregistration runs once per registration.
     */
    private boolean mRegisterAirplay = false;

    public static final String CMD_NATIVE_SET_AIRPLAY_STOP_MIRROR = "native_cmd_set_airplay_stop_mirror";
    public native int _set_airplay_res(int flag);
    public native void _init(String deviceName, String mac);
    public native void _restart_avahi(String mac, String str);
    public native int _set_airplay_stop_mirror();
    public native boolean _do_native_verify(String name, String id);
    public native int _get_native_verify_status();
    public native void _set_SdCardPath(String name);
    public native void _set_uuid(String name);
    public native void _onServiceDestroyed();
    public native int _set_airplay_mirror_only(int flag);
    static {
        // Loaded when the class initializes, so a missing library makes the service class itself
        // fail to load with UnsatisfiedLinkError rather than failing at the first native call.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("ijksdl");
        System.loadLibrary("ijkplayer");
        System.loadLibrary("airplay");
    }

    Timer mTimer;
    /**
     * True while a delayed mirror stop from native_mirror_stop is pending; play, mirror and
     * screen-update calls check it to cancel that stop.
     */
    public static boolean mTimerStart = false;
    Settings settings;
    /**
     * Null until a bound client calls AirplayerBinder.setCallbackListener; while null the native_
     * getters below return 0.
     */
    player_callback callbackListener = null;
    SharedPreferences.OnSharedPreferenceChangeListener sharedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the "net" key is handled: the name is rebuilt from the stored MAC and the SSID
            // is reported as "unknown" when null, while the name update is sent only when an SSID
            // exists.
            if(key.equals("net"))
            {
                deviceName = generateDeviceName(settings.getMac());
                ssid = settings.getNetwork();
                if (callbackListener != null) {
                    callbackListener.onSSIDUpdate(ssid == null ? "unknown" : ssid);
                    if (ssid != null) {
                        callbackListener.onDeviceNameUpdate(deviceName);
                    }
                }
            }
        }
    };

    /**
     * Joins the two Settings values with a hyphen, so a simple name "X" and suffix "Y" give "X-Y".
     */
    private String generateDeviceName(String macAddress) {
        return (settings.getSimpleDeviceName() + "-" + settings.getMacSuffix(macAddress));
    }

    /**
     * Pads to at least two hex digits: 10 gives "a" then "0a", 255 gives "ff", and -1 gives
     * "ffffffff" untouched.
     */
    private String toHexString(int i) {
        String hexString = Integer.toHexString(i);
        return hexString.length() < 2 ? "0" + hexString : hexString;
    }

    /**
     * True only for the CONNECTED state; CONNECTING, SUSPENDED and the rest all count as
     * unavailable.
     */
    public boolean isWifiAvailable(Context context) {
        NetworkInfo.State state = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        return NetworkInfo.State.CONNECTED == state;
    }

    public void onCreate() {
        super.onCreate();
        // From API 26 the service may be started through startForegroundService (onDestroy does
        // so), which requires startForeground soon after, so the channel and notification are
        // created before anything else.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("1", "123", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(this, "1")
                    .setContentTitle("SampleCastService start")
                    .setContentText("SampleCastExampleCo start")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true);
            Notification notification = builder.build();
            notificationManager.notify(1, notification);
            startForeground(1, notification);

        }
        this.settings = new Settings(this);
        this.settings.registerOnSharedPreferenceChangedListener(this.sharedListener);
        // getUuid reads settings.ethAuth, so Settings must be built first; the value becomes both
        // the stored MAC and the device id put into the advertisements.
        this.mac = getUuid();
        this.settings.setMac(this.mac);
        this.deviceName = generateDeviceName(this.mac);
        this.settings.setDeviceName(this.deviceName);
        initDeviceInfo(this.deviceName, this.mac);
        // A fresh instance always has the flag false, so both advertisements are registered on
        // each create.
        if (!this.mRegisterAirplay) {
            registerAirplayService();
            registerAirtunesService();
        }
        // "1" sends 1 and "2" sends 2, any other non-null value sends 0, and a null setting sends
        // 2.
        if (null != Settings.airplay_screen_resolution) {
            Log.d(TAG, "airplay_screen_resolution != null");
            if (Settings.airplay_screen_resolution.equals("1")) {
                _set_airplay_res(1);
            } else if (Settings.airplay_screen_resolution.equals("2")) {
                _set_airplay_res(2);
            } else {
                _set_airplay_res(0);
            }
        } else {
            _set_airplay_res(2);
        }
        // Only "1" sends 1; null or any other value sends 0.
        if (null != Settings.airplay_mirror_only) {
            Log.d(TAG, "airplay_mirror_only != null");
            if (Settings.airplay_mirror_only.equals("1")) {
                _set_airplay_mirror_only(1);
            } else {
                _set_airplay_mirror_only(0);
            }
        } else {
            _set_airplay_mirror_only(0);
        }
        if (null != Settings.airplay_mirror_rotation) {
            Log.d(TAG, "airplay_mirror_rotation != null");
            if (Settings.airplay_mirror_rotation.equals("90")) {
                mirror_angle = 90;
            } else if (Settings.airplay_mirror_rotation.equals("180")) {
                mirror_angle = 180;
            } else if (Settings.airplay_mirror_rotation.equals("270")) {
                mirror_angle = 270;
            } else {
                mirror_angle = 0;
            }
        } else {
            mirror_angle = 0;
        }
        // "0" to "3" are stored as the player; another non-null value leaves the stored player as
        // it was, while a null setting stores 1.
        if (null != Settings.airplay_default_video_player) {
            Log.d(TAG, "airplay_default_video_player != null");
            if (Settings.airplay_default_video_player.equals("0")) {
                this.settings.setPlayer(0);
            } else if (Settings.airplay_default_video_player.equals("1")) {
                this.settings.setPlayer(1);
            } else if (Settings.airplay_default_video_player.equals("2")) {
                this.settings.setPlayer(2);
            } else if (Settings.airplay_default_video_player.equals("3")) {
                this.settings.setPlayer(3);
            }
        } else {
            this.settings.setPlayer(1);
        }
        Log.d(TAG, "onCreate<-->" + "AirplayService" + "====>" + "device_name:" + this.deviceName + "<===> mac:" + this.mac);
        // Runs after every _set_ configuration call above, and native verification follows it.
        _init(this.deviceName, this.mac);
        do_native_verify();
        this.ssid = this.settings.getNetwork();
        if (callbackListener != null) {
            callbackListener.onDeviceNameUpdate(deviceName);
            callbackListener.onSSIDUpdate(ssid);
        }
        // Waits three seconds, then acts on the status: -1 broadcasts failure, drops the
        // advertisements, marks verify_failed and stops the service so onDestroy does not restart
        // it; 0 only broadcasts the no-register action and the service keeps running; any other
        // value records the service as running.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (get_native_verify_status() == -1) {
                    Log.d(TAG, "Verify_failed========>");
                    dog_verify_fail();
                    if (mRegisterAirplay) {
                        stop_NsdManager();
                        mRegisterAirplay = false;
                    }
                    verify_failed = true;
                    stopService(new Intent(getApplication().getApplicationContext(), AirplayerService.class));
                } else if (get_native_verify_status() == 0) {
                    Log.d(TAG, "Verify_no_register========>");
                    dog_verify_no_register();
                } else {
                    settings.set_airplay_service_running(true);
                    Log.d(TAG, "Verify_success========>");
                }
            }
        }).start();
        // The receiver stops the service; since verify_failed is then false, onDestroy starts it
        // again, so this action amounts to a restart.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CMD_NATIVE_SET_AIRPLAY_STOP_MIRROR);
        registerReceiver(Set_Airplay_Stop_MirrorReceiver, intentFilter);
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy<-->" + "AirplayService" + "====> ");
        // Teardown order: preference listener, advertisements, receiver, native cleanup, then the
        // stop broadcast followed by a 200 ms sleep on the calling thread.
        settings.unregisterOnSharedPreferenceChangedListener(this.sharedListener);
        if (mRegisterAirplay) {
            Log.d(TAG, "onDestroy: stop_NsdManager====>");
            stop_NsdManager();
            mRegisterAirplay = false;
        }
        if (Set_Airplay_Stop_MirrorReceiver != null) {
            unregisterReceiver(Set_Airplay_Stop_MirrorReceiver);
        }
        _onServiceDestroyed();
        try {
            sendBroadcast(new Intent("action_mir_stop"));
            Thread.sleep(200);
        } catch (Exception e) {
        }
        // Restart the service unless verification failed
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a failed verification the flag is reset, and the process is killed only
                // when another package's activity is on top; otherwise the process stays without
                // the service.
                if (!verify_failed) {
                    Log.d(TAG, "onDestroy<-->" + "AirplayService" + "<-->" + "Verify is success====>");
                    // The application context is used because this runs a second after the service
                    // has been destroyed.
                    Intent intent = new Intent(getApplication().getApplicationContext(), AirplayerService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        Log.d(TAG, "onDestroy<-->" + "AirplayService" + "<-->" + "startForegroundService====>");
                        getApplication().getApplicationContext().startForegroundService(intent);
                    } else {
                        Log.d(TAG, "onDestroy<-->" + "AirplayService" + "<-->" + "startService====>");
                        getApplication().getApplicationContext().startService(intent);
                    }
                } else {
                    verify_failed = false;
                    Log.d(TAG, "onDestroy<-->" + "AirplayService" + "<-->" + "Verify is failed====>");
                    if (isApplicationBroughtToBackground(getApplication().getApplicationContext())) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }
        }, 1000L);
        super.onDestroy();
    }

    /**
     * Gives bound clients the live instance, its current device name and the slot for the single
     * player_callback; a second call replaces the first listener and null clears it.
     */
    public class AirplayerBinder extends Binder {
        public AirplayerService getService() {
            return AirplayerService.this;
        }

        public String getDeviceName() {
            return AirplayerService.this.deviceName;
        }

        public void setCallbackListener(player_callback listener) {
            callbackListener = listener;
        }
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * Implemented by the bound client; its getDuration, getPosition and isPlaying answers go back
     * unchanged through the native_ getters, and the two update methods are called from onCreate
     * and the preference listener.
     */
    public interface player_callback {
        double getDuration();

        double getPosition();

        boolean isPlaying();

        void onDeviceNameUpdate(String str);

        void onSSIDUpdate(String str);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets its own binder object, but every one points at this same service
        // instance.
        return new AirplayerBinder();
    }

    /**
     * Every TXT attribute is fixed except deviceid, taken from m_deviceId; NsdManager accepts a
     * listener for one registration at a time, so a second call without unregistering throws
     * IllegalArgumentException.
     */
    @TargetApi(21)
    private void registerAirplayService() {
        Log.d(TAG, "registerAirplayService: devicename=======>" + deviceName);
        this.nm = (NsdManager) getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(this.deviceName);
        serviceInfo.setServiceType("_airplay._tcp");
        // Both advertisements announce port 5000.
        serviceInfo.setPort(5000);
        serviceInfo.setAttribute("model", "AppleTV3,2");
        serviceInfo.setAttribute("features", "0x527FFFF7,0x1E");
        serviceInfo.setAttribute("flags", "0x4");
        serviceInfo.setAttribute("pk", "99FD4299889422515FBD27949E4E1E21B2AF50A454499E3D4BE75A4E0F55FE63");
        serviceInfo.setAttribute("pi", "b08f5a79-db29-4384-b456-a4784d9e6055");
        serviceInfo.setAttribute("deviceid", m_deviceId);
        serviceInfo.setAttribute("srcvers", "220.68");
        serviceInfo.setAttribute("vv", "2");
        this.nm.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, this.mAirplayListener);
        this.mRegisterAirplay = true;
    }

    @TargetApi(21)
    private void registerAirtunesService() {
        Log.d(TAG, "registerAirtunesService: airtunesName=======>" + airtunesName);
        // Reassigns the same system NsdManager that registerAirplayService stored; stop_NsdManager
        // uses it for both unregistrations.
        this.nm = (NsdManager) getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(this.airtunesName);
        serviceInfo.setServiceType("_raop._tcp");
        serviceInfo.setPort(5000);
        serviceInfo.setAttribute("cn", "0,1,3");
        serviceInfo.setAttribute("da", "true");
        serviceInfo.setAttribute("et", "0,3,5");
        serviceInfo.setAttribute("ft", "0x527FFFF7,0x1E");
        serviceInfo.setAttribute("md", "0,1,2");
        serviceInfo.setAttribute("am", "AppleTV3,2");
        serviceInfo.setAttribute("pk", "99FD4299889422515FBD27949E4E1E21B2AF50A454499E3D4BE75A4E0F55FE63");
        serviceInfo.setAttribute("sf", "0x4");
        serviceInfo.setAttribute("tp", "UDP");
        serviceInfo.setAttribute("vn", "65537");
        serviceInfo.setAttribute("vs", "220.68");
        serviceInfo.setAttribute("vv", "2");
        this.nm.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, this.mAirtunesListener);
        this.mRegisterAirplay = true;
    }

    /**
     * The callbacks only log; a failed registration does not clear mRegisterAirplay, so
     * stop_NsdManager still tries to unregister it.
     */
    NsdManager.RegistrationListener mAirplayListener = new NsdManager.RegistrationListener() {
        @Override
        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Log.d(TAG, "NsdManager onRegistrationFailed");
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        }

        @Override
        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            Log.d(TAG, "NsdManager onServiceRegistered");
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        }
    };

    NsdManager.RegistrationListener mAirtunesListener = new NsdManager.RegistrationListener() {
        @Override
        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Log.d(TAG, "NsdManager onRegistrationFailed");
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {

        }

        @Override
        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            Log.d(TAG, "NsdManager onServiceRegistered");
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo serviceInfo) {

        }
    };

    /**
     * With id "I" and name "N" the second advertisement's name becomes "I@N".
     */
    public void initDeviceInfo(String name, String id) {
        this.m_deviceId = id;
        this.deviceName = name;
        // The second advertisement uses "<id>@<name>", so this must run before
        // registerAirtunesService, which reads airtunesName. It must also run before
        // registerAirplayService, which reads m_deviceId.
        this.airtunesName = this.m_deviceId + "@" + this.deviceName;
    }

    /**
     * Each unregistration has its own try, so a failure for one listener does not skip the other;
     * nm is set only by the register methods, which is why callers check mRegisterAirplay first.
     */
    public void stop_NsdManager() {
        Log.d(TAG, "stop_NsdManager====>");
        // NsdManager drops the listener of a failed registration, and unregistering it throws.
        try {
            this.nm.unregisterService(this.mAirtunesListener);
        } catch (IllegalArgumentException e) {
        }
        try {
            this.nm.unregisterService(this.mAirplayListener);
        } catch (IllegalArgumentException e) {
        }
    }

    BroadcastReceiver Set_Airplay_Stop_MirrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CMD_NATIVE_SET_AIRPLAY_STOP_MIRROR.equals(action)) {
                Log.d(TAG, "onReceive ====> _set_airplay_stop_mirror");
                stopService(new Intent(getApplication().getApplicationContext(), AirplayerService.class));

            }
        }
    };

    /**
     * Cancels any pending mirror stop so it cannot close the URL session, tells the running video
     * activity about the new URL, then launches the player; NEW_TASK is needed to start an
     * activity from a service, and CLEAR_TOP finishes activities above an existing player
     * instance.
     */
    public void native_playUrl(String url) {
        if (mTimerStart) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimerStart = false;
        }
        Log.d(TAG, "native_playUrl====>");
        sendBroadcast(new Intent("action_ijk_video_activity_url"));
        Intent intent = new Intent(this, IJKVideoActivity.class);
        intent.putExtra(OPTION, "action_play_url");
        intent.putExtra(PARAM, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * SINGLE_TOP hands the intent to a VideoActivity already on top instead of stacking another.
     * The returned value is the decoder setting minus one, with 0 meaning use the auto decoder:
     * decoder 2 returns 1, and decoder 0 with auto 1 returns 0.
     */
    public int native_playMirror(boolean audio) {
        if (mTimerStart) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimerStart = false;
        }

        Intent intent = new Intent(this, VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(OPTION, "action_play_mir");
        intent.putExtra("audio", audio);
        startActivity(intent);
        int value = settings.getDecoder();
        if (value == 0) {
            value = settings.getAutoDecoder();
        }
        return (value - 1);
    }

    /**
     * Sends the same broadcast as dog_verify_fail but also drops the advertisements; verify_failed
     * is not set, so a later onDestroy still restarts the service.
     */
    public void native_verify_failed() {
        Log.d(TAG, "native_verify_failed: =============>");
        if (mRegisterAirplay) {
            stop_NsdManager();
            mRegisterAirplay = false;
        }
        Intent intent = new Intent("action_dog_verify_fail");
        sendBroadcast(intent);

    }

    public void native_stop() {
        Intent intent = new Intent("action_stop");
        sendBroadcast(intent);
    }

    public void native_pause() {
        Intent intent = new Intent("action_pause");
        sendBroadcast(intent);
    }

    public void native_resume() {
        Intent intent = new Intent("action_resume");
        sendBroadcast(intent);
    }

    public void native_stop_playback() {
        Intent intent = new Intent("action_stop_playback");
        sendBroadcast(intent);
    }

    public void dog_verify_fail() {
        Intent intent = new Intent("action_dog_verify_fail");
        sendBroadcast(intent);
    }

    public void dog_verify_no_register() {
        Intent intent = new Intent("action_dog_verify_no_register");
        sendBroadcast(intent);
    }

    public void native_seekTo(double v) {
        Intent intent = new Intent("action_seekto");
        intent.putExtra(PARAM, v);
        sendBroadcast(intent);
    }

    public double native_getDuration() {
        if (callbackListener != null)
            return callbackListener.getDuration();
        return 0;
    }

    public double native_getPosition() {
        if (callbackListener != null)
            return callbackListener.getPosition();
        return 0;
    }

    /**
     * Converts the listener's boolean to 1 or 0, and returns 0 when no client has bound.
     */
    public int native_isPlaying() {
        if (callbackListener != null) {
            return callbackListener.isPlaying() ? 1 : 0;
        }
        return 0;
    }

    public void native_setMute(int mute) {
        Intent intent = new Intent("action_mute");
        intent.putExtra(PARAM, mute);
        sendBroadcast(intent);
    }

    public void native_setVolume(int vol) {
        Intent intent = new Intent("action_set_vol");
        intent.putExtra(PARAM, vol);
        sendBroadcast(intent);
    }

    /**
     * Cancels a pending mirror stop, tells the URL player to stop, then sends width, height and
     * the rotation from onCreate in one Bundle under PARAM.
     */
    public void native_mirror_screenUpdate(int width, int height) {
        Log.d(TAG, "native_mirror_screenUpdate=====>");
        if (mTimerStart) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimerStart = false;
        }
        sendBroadcast(new Intent("action_ijk_video_activity_stop"));
        Intent intent = new Intent("action_mir_screen");
        Bundle bundle = new Bundle();
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("angle", mirror_angle);
        intent.putExtra(PARAM, bundle);
        sendBroadcast(intent);
    }

    public void native_mirror_stop() {
        Log.d(TAG, "native_mirror_stop ====> one");
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Log.d(TAG, "native_mirror_stop ====> two");
                /* delay to end screen display */
                sendBroadcast(new Intent("action_mir_stop"));
                mTimerStart = false;
            }
        };
        // The stop broadcast goes out 1500 ms later. A play, mirror or screen-update call within
        // that window cancels the timer, so a new session is not closed by the old stop. A later
        // stop replaces the earlier timer.
        mTimer.schedule(task, 1500);
        mTimerStart = true;
    }

    public void native_loadAudioCover() {
        sendBroadcast(new Intent("action_audio_cover"));
    }

    /**
     * The whole array goes into the extras with len as a separate "size" extra; the array is not
     * trimmed to len.
     */
    public void native_receiveJpeg(byte[] data, int len) {
        Intent intent = new Intent(this,VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(OPTION, "action_play_jpeg");
        intent.putExtra("size", len);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    public void native_stopJpeg() {
        sendBroadcast(new Intent("action_jpeg_stop"));
    }

    /**
     * A null MAC fails without calling native code; otherwise the uuid and storage path are handed
     * over first, then the MAC and the model name with spaces replaced, so "Model X 2" becomes
     * "Model_X_2".
     */
    public boolean do_native_verify() {

        if (mac == null) {
            verify_ok = false;
            return false;
        }
        set_uuid();
        set_sdpath();

        String board_name = SystemProperties.get("ro.product.model").replaceAll(" ", "_");

        verify_ok = _do_native_verify(mac, board_name);
        return verify_ok;

    }

    /**
     * onCreate's check treats -1 as failed, 0 as not registered and any other value as success.
     */
    public int get_native_verify_status() {

        return _get_native_verify_status();

    }

    /**
     * In Ethernet mode the Settings Ethernet address goes as-is; otherwise the stored MAC goes
     * lowercased; nothing is sent when the chosen value is null.
     */
    public void set_uuid() {
        if (settings.ethAuth()) {
            if (Settings.getEthAddress() != null) {
                _set_uuid(Settings.getEthAddress());
            }
        } else {
            if (mac != null)
                _set_uuid(mac.toLowerCase());
        }
    }

    /**
     * A non-empty getDoAuth path wins; otherwise the external storage root is used only when
     * mounted; with neither, no path is set. The .AIRPLAY directory is created when missing, and
     * the mkdirs result is not checked.
     */
    public void set_sdpath() {
        File dir;
        if (!"".equals(settings.getDoAuth())) {
            dir = new File(settings.getDoAuth() + "/.AIRPLAY");
            if (!dir.exists() && !dir.isDirectory())
                dir.mkdirs();
            _set_SdCardPath(settings.getDoAuth() + "/.AIRPLAY");
        } else if (getSdCardPath() != null) {
            dir = new File(getSdCardPath() + "/.AIRPLAY");
            if (!dir.exists() && !dir.isDirectory())
                dir.mkdirs();
            _set_SdCardPath(getSdCardPath() + "/.AIRPLAY");
        }
    }

    public static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null unless the state is exactly MEDIA_MOUNTED, so read-only storage also yields
     * null.
     */
    public static String getSdCardPath() {
        if (isSdCardExist()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * Picks eth0 in Ethernet mode and wlan0 otherwise; a null result makes do_native_verify return
     * false.
     */
    private String getUuid() {

        String mac = null;
        if (settings.ethAuth()) {
            mac = settings.getMacAddress(this, "eth0");
        } else {
            mac = settings.getMacAddress(this, "wlan0");
        }

        Log.d(TAG, "getUuid:" + "<---->" + "mac" + "=====>" + mac);

        return mac;

    }

    /**
     * True only when the top task's activity belongs to another package; an empty list gives
     * false. From Android 5.0, getRunningTasks may report only the caller's own tasks.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
