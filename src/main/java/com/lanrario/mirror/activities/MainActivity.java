/*
 * Runs the main screen of a mirroring receiver. It shows the device name, network name and app
 * version, and the result of a licence check, over a cycling set of hint images. onCreate takes a
 * multicast lock, creates a wake lock and checks runtime permissions. Once they are granted, init
 * fills Settings with network data, starts or stops AirplayerService, builds the views and runs an
 * update check. The views are styled from optional bracketed keys in ui.conf or cw_ui.conf, and
 * each read* call scans those files again. A Timer started in onResume posts message 100 every two
 * seconds to myHandler, which swaps the images only after initView has set have_init_view, while a
 * receiver registered in onStart rewrites the version, verify and name texts.
 */
package com.lanrario.mirror.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrario.mirror.R;
import com.lanrario.mirror.application.Settings;
import com.lanrario.mirror.application.SystemProperties;
import com.lanrario.mirror.services.AirplayerService;
import com.lanrario.mirror.update_test.CoolOta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
    /**
     * ui.conf is read from the vendor path when that file exists, otherwise from the sdcard path;
     * one lookup never reads both copies.
     */
    private String UI_CONFIG_PATH_ONE = "/vendor/tvconfig/ui.conf";
    private String UI_CONFIG_PATH_TWO = "/sdcard/ui.conf";
    /**
     * cw_ui.conf is the fallback source, searched only when ui.conf gives no value for a key, with
     * the same rule: the /system copy if it exists, else the sdcard copy.
     */
    private String CW_UI_CONFIG_PATH_ONE = "/system/etc/cw_ui.conf";
    private String CW_UI_CONFIG_PATH_TWO = "/sdcard/cw_ui.conf";
    private Button mButton;
    private TextView mdevname;
    private TextView mnetworkssid;
    private TextView mVer;
    private TextView mVerify;
    /**
     * Broadcast actions VerifyReceiver handles between onStart and onStop: the first two tag the
     * version text with _NG or _NR, the third refreshes the device name from Settings.
     */
    public final static String DOG_VERIFY_FAIL = "action_dog_verify_fail";
    public final static String DOG_VERIFY_NO_REGISTER = "action_dog_verify_no_register";
    public final static String DOG_SET_DEVICE_NAME = "action_dog_set_device_name";
    /**
     * Shared store for the network name, MAC and device name; initNetwork writes it, and initView,
     * VerifyReceiver and getUuid read it back.
     */
    private Settings mSettings;
    /**
     * img_info shows either the custom background file or the stock hint frame; img_info_oem
     * carries the overlay and is only set when a custom background is configured.
     */
    public ImageView img_info;
    public ImageView img_info_oem;
    ProgressDialog progressDialog; 
    /**
     * Created in onResume and cancelled and nulled in onPause, onStop, onDestroy and on Back, so
     * at most one timer posts ticks at a time.
     */
    Timer myTimer=null;
    /**
     * Current hint frame, kept in 1..4 by myHandler; it starts at 1 and is advanced before use, so
     * the first tick shows frame 2.
     */
    int info_num = 1;
    /**
     * have_oee_bg is tested before have_oem_bg everywhere, so when an airplay_bg image exists the
     * airplay_anim_bg setting has no effect on what is shown.
     */
    boolean have_oem_bg = false, have_oee_bg = false;
    /**
     * Set only at the end of initView; until then MyTimerTask posts nothing, which keeps myHandler
     * off views that are still null, for example while a permission dialog is pending.
     */
    boolean have_init_view = false;
    /**
     * Holder for the reader each read* call opens; every lookup reassigns it, so its value after a
     * call says nothing about which file was read last.
     */
    FileReader ufr;
    /**
     * Full wake lock created in onCreate, acquired in onResume and released in onPause; a default
     * reference-counted lock throws on release when not held, so those two calls must stay paired.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Held from allowMulticast until onDestroy, because Android filters incoming multicast packets
     * on Wi-Fi unless such a lock is held.
     */
    WifiManager.MulticastLock multicastLock;
    /**
     * Takes the multicast lock, creates but does not acquire the wake lock, then hands control to
     * initPermission; all view and network setup waits until permissions are settled, so nothing
     * here may touch the layout's views.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        allowMulticast();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("License key checking...");
        mSettings = new Settings(MainActivity.this);
         PowerManager  powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
         // FULL_WAKE_LOCK keeps the screen on at full brightness while held, which for this screen
         // is from onResume to onPause.
         wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        // Either calls init at once or defers it to onRequestPermissionsResult after the system
        // dialog.
        initPermission();

        Log.d(TAG, "onCreate====>");

    }

    /**
     * Must run after permissions are settled: initNetwork fills Settings first so initView can
     * show the network name, and initView ends by setting have_init_view, which lets the already
     * running timer start cycling images.
     */
    public void init() {

        initNetwork();
        Log.d(TAG, "startAirplayService=====>");
        startAirplayService();
        // Screen size is only logged; nothing below uses width or height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Log.d(TAG,"width="+width);
        Log.d(TAG,"height="+height);
        initView();
        // The update check runs last, after the service has been started and the views exist.
        CoolOta ota = new CoolOta(this);
        Log.d(TAG, "coolOta checkUpdate=====>");
        ota.checkUpdate();

    }

    /**
     * Acquired once per onCreate with the application context's WifiManager; onDestroy releases
     * it.
     */
    private void allowMulticast() {
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("multicast.test");
        multicastLock.acquire();
    }

    /**
     * Request code that ties the permission callback to initPermission; it equals the handler
     * message code 100 only by value, the two are never compared.
     */
    private static final int mRequestCode = 100;
    /**
     * Storage access covers reading the sdcard config files and the background image path they may
     * point to.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Rebuilt by initPermission with the permissions not yet granted; only its size is used, to
     * decide whether to ask at all.
     */
    List<String> mPermissionList = new ArrayList<>();
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean hasPermissionDismiss = false;
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
        }
        //如果有权限没有被允许
        if (hasPermissionDismiss) {
            // Denied: only logs, and the activity stays on the bare layout.
            Log.d(TAG,"hasPermissionDismiss is false");
        } else {
            Log.d(TAG,"hasPermissionDismiss is true one");
            // Every requested permission was granted, so setup proceeds exactly as when
            // initPermission finds nothing missing.
            init();
            //全部权限通过，可以进行下一步操作。。。
        }

    }

    /**
     * When any permission is missing it asks for the full permissions array, not only the missing
     * entries; the system grants already held ones without a dialog and reports them as granted.
     */
    private void initPermission() {

        mPermissionList.clear();//清空没有通过的权限

        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }

        }

        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {
            //说明权限都已经通过
            Log.d(TAG,"hasPermissionDismiss is true two");
            init();
        }

    }

    /**
     * Path of the custom background chosen in initView: the airplay_bg value if set, else the
     * airplay_anim_bg value, else empty; myHandler reloads img_info from it on every tick.
     */
    String oem_bg_path = "";
    /**
     * Records the current network name and MAC in Settings for initView to display, checking
     * Ethernet, Wi-Fi and a running hotspot in that order of cases.
     */
    private void initNetwork() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on if it is off; the connectivity check below follows at once, and enabling
        // is asynchronous, so a network joined as a result is not seen on this pass.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
       
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info=null;
        // Without a ConnectivityManager, Settings keeps whatever network and MAC it already held.
        if (connectivityManager == null)
        	return;
        info = connectivityManager.getActiveNetworkInfo();
        // An active network that is not connected, or is connected but neither Ethernet nor Wi-Fi,
        // sets nothing here.
        if(info!=null){
        	if (info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    mSettings.setNetwork("Ethernet");
                    String mac=mSettings.getMacAddress(MainActivity.this,"eth0");
                    mSettings.setMac(mac);
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                	WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                    // From API 26 the SSID comes from the saved configuration whose networkId
                    // matches the current one, with its quotes stripped: a stored "HomeNet" in
                    // quotes becomes HomeNet. If no saved entry matches, the network name is left
                    // unchanged.
                    if (Build.VERSION.SDK_INT >= 26) {
                        int net = wifiinfo.getNetworkId();
                        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                            if (wifiConfiguration.networkId == net) {
                                mSettings.setNetwork(wifiConfiguration.SSID.replace("\"", ""));
                            }
                        }
                    } else {
                        // Before API 26 the raw getSSID value is stored, which the platform wraps
                        // in double quotes for names that decode as UTF-8.
                        mSettings.setNetwork(wifiinfo.getSSID());
                    }
                    // The Wi-Fi MAC is stored for both SDK branches; the same lookup is made once
                    // more only to log it.
                    mSettings.setMac(mSettings.getMacAddress(MainActivity.this,"wlan0"));
                    Log.d(TAG,"ssid="+wifiinfo.getSSID());
                    Log.d(TAG,"getMacAddress="+mSettings.getMacAddress(MainActivity.this,"wlan0"));
                }
            }
        }else{
        	// With no active network, a running Wi-Fi hotspot counts as the network and is shown
        	// by its AP SSID with the wlan0 MAC; otherwise the name becomes null, which initView
        	// shows as unknown.
        	if(mSettings.isWifiApEnabled(MainActivity.this)){
        		mSettings.setNetwork(mSettings.getApSSID(MainActivity.this));
        		String mac=mSettings.getMacAddress(MainActivity.this,"wlan0");
                mSettings.setMac(mac);
        	}else{
        		mSettings.setNetwork(null);
        	}
        }
    }

        /**
         * Needs the network data from initNetwork and the view IDs of activity_main; each config
         * key is fetched by rescanning the files, several keys two or three times, so a changed
         * config file affects every later read.
         */
        private void initView() {
        mButton = findViewById(R.id.button);
        mdevname = findViewById(R.id.dev_name);
        
        mnetworkssid = findViewById(R.id.network_ssid);
        mVer = findViewById(R.id.version);
        mVerify = findViewById(R.id.verify_status);
        // VerifyReceiver later appends _NG or _NR to a fresh getVersion result in this same view.
        mVer.setText(getVersion());
        // With an airplay_bg image the texts are shown bare; otherwise the network and device
        // labels from resources are prepended, so a network HomeNet is shown after the network
        // label.
        if(!readOEEbg().equals(""))
        {
            mnetworkssid.setText(mSettings.getNetwork() == null ? "unknown" : mSettings.getNetwork());
            mdevname.setText(mSettings.getCompleteDeviceName());
        }else {
            mnetworkssid.setText(getResources().getString(R.string.network) + (mSettings.getNetwork() == null ? "unknown" : mSettings.getNetwork()));
            mdevname.setText(getResources().getString(R.string.device) + mSettings.getCompleteDeviceName());
        }

        img_info = findViewById(R.id.info_img);
        img_info_oem = findViewById(R.id.info_img_oem);
        // Chooses the background: airplay_bg first, then airplay_anim_bg, leaving oem_bg_path
        // empty when neither key yields a value.
        if(readOEEbg().equals(""))
        {
            Log.d(TAG, "initView: have_oee_bg is false ===>");
            have_oee_bg = false;
            if(readOEMbg().equals(""))
            {
                Log.d(TAG, "initView: have_oem_bg is false ===>");
                have_oem_bg = false;
                oem_bg_path = "";
            }else {
                Log.d(TAG, "initView: have_oem_bg is true ===>");
                have_oem_bg = true;
                oem_bg_path = readOEMbg();
            }
        }else {
            Log.d(TAG, "initView: have_oee_bg is true ===>");
            have_oee_bg = true;
            oem_bg_path = readOEEbg();
        }

        // Initial frame, matching what myHandler shows for info_num 1: with airplay_bg the overlay
        // is the ios image, with airplay_anim_bg it is ios_a, and with neither the stock ios_1
        // frame fills img_info and the overlay is left as the layout has it.
        if(have_oee_bg) {
            img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
            img_info_oem.setImageResource(R.drawable.ios);
        }
        else if(have_oem_bg)
        {
            img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
            img_info_oem.setImageResource(R.drawable.ios_a);
        }else {
            img_info.setImageResource(R.drawable.ios_1);
        }

        // Apply optional text size, dimensions, color and position from the UI config files
        if(!(readVersionTextSize().equals("")))
            mVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(readVersionTextSize()));
        // Sizes are raw pixels, not scaled units, and may be fractional such as [28.5];
        // Float.parseFloat ignores spaces around the number, but other text throws
        // NumberFormatException, which initView does not catch.
        if(!(readDevTextSize().equals("")))
            mdevname.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(readDevTextSize()));
        if(!(readSsidTextSize().equals("")))
            mnetworkssid.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(readSsidTextSize()));
        // Width and height apply only as a pair: if either key is missing both are skipped.
        // Integer.parseInt accepts [640] but throws on [640px] or [ 640].
        if(!(readVersionTextWidth().equals("")||readVersionTextHeight().equals("")))
        {
            mVer.setWidth(Integer.parseInt(readVersionTextWidth()));
            mVer.setHeight(Integer.parseInt(readVersionTextHeight()));
        }
        if(!(readDevTextWidth().equals("")|| readDevTextHeight().equals("")))
        {
            mdevname.setWidth(Integer.parseInt(readDevTextWidth()));
            mdevname.setHeight(Integer.parseInt(readDevTextHeight()));
        }
        if(!(readSsidTextWidth().equals("")|| readSsidTextHeight().equals("")))
        {
            mnetworkssid.setWidth(Integer.parseInt(readSsidTextWidth()));
            mnetworkssid.setHeight(Integer.parseInt(readSsidTextHeight()));
        }
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and a set of colour names;
        // any other text throws IllegalArgumentException out of initView.
        if(!(readVersionTextColor().equals("")))
        {
            mVer.setTextColor(Color.parseColor(readVersionTextColor()));
        }
        if(!(readDevTextColor().equals("")))
        {
            mdevname.setTextColor(Color.parseColor(readDevTextColor()));
        }
        if(!(readSsidTextColor().equals("")))
        {
            mnetworkssid.setTextColor(Color.parseColor(readSsidTextColor()));
        }
        // Position keys become left and top margins in pixels, and the cast requires the text
        // view's parent to be a FrameLayout. Example: air_ver_x [100] and air_ver_y [40] give
        // leftMargin 100 and topMargin 40; like width and height, both keys must be present.
        if(!(readVersionTextX().equals("")||readVersionTextY().equals("")))
        {
            FrameLayout.LayoutParams rel = (FrameLayout.LayoutParams) mVer.getLayoutParams();
            rel.leftMargin = Integer.parseInt(readVersionTextX());
            rel.topMargin = Integer.parseInt(readVersionTextY());
            mVer.setLayoutParams(rel);
        }
        if(!(readDevTextX().equals("")|| readDevTextY().equals("")))
        {
            FrameLayout.LayoutParams rel = (FrameLayout.LayoutParams) mdevname.getLayoutParams();
            rel.leftMargin = Integer.parseInt(readDevTextX());
            rel.topMargin = Integer.parseInt(readDevTextY());
            mdevname.setLayoutParams(rel);
        }
        if(!(readSsidTextX().equals("")|| readSsidTextY().equals("")))
        {
            FrameLayout.LayoutParams rel = (FrameLayout.LayoutParams) mnetworkssid.getLayoutParams();
            rel.leftMargin = Integer.parseInt(readSsidTextX());
            rel.topMargin = Integer.parseInt(readSsidTextY());
            mnetworkssid.setLayoutParams(rel);
        }

        // The settings button is made visible only when this system property reads exactly true;
        // with the default false its visibility is left as the layout declares.
        if (SystemProperties.get("sys.airplay.mirror.setting", "false").equals("true")) {
            mButton.setVisibility(View.VISIBLE);
            mButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Log.d(TAG, "onClick=====>SettingActivity");
                	Intent intent = new Intent();
                	intent.setClass(MainActivity.this, SettingActivity.class);
                	startActivity(intent);
                }
            });
        }
        // Set last so the timer starts cycling only once every image view and oem_bg_path above
        // are ready.
        have_init_view = true;
    }

    /**
     * Acts as a toggle: when the service is running and Settings records it as running, it clears
     * that flag and stops the service; in every other case it calls startService. A running
     * service whose flag is false therefore gets another start request rather than a stop.
     */
    public void startAirplayService() {
        Log.d(TAG, "startAirplayService: 1111111");
        if(isServiceExisted(this, AirplayerService.class.getName()) && (mSettings.get_airplay_service_running()))
        {
            Log.d(TAG, "startAirplayService ====> is Service Existed");
            mSettings.set_airplay_service_running(false);
            stopService(new Intent(this, AirplayerService.class));
        }
        else
        {
            Log.d(TAG, "startAirplayService ====> is not Service Existed");
            startService(new Intent(this, AirplayerService.class));
        }
    }

    /**
     * Builds the shown version as v plus the package versionName, so 1.2.3 becomes v1.2.3; if the
     * lookup fails the text is unknown, without the v.
     */
    public String getVersion() {
        String ver = "unknown";
        try {
            ver = "v" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ver;
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * Timer thread run handleMessage on the UI thread, where views may be changed.
     */
    @SuppressLint("HandlerLeak")
    Handler myHandler=new Handler(){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only message 100 is acted on; any other what value is ignored.
            if (msg.what == 100) {

                // Advances first and then wraps, so values go 2, 3, 4 and then 5 becomes 1; after
                // the initial frame from initView the ticks show 2, 3, 4, 1, 2 and so on.
                info_num++;
                if(info_num > 4)
                    info_num = 1;
                // Frame 1. In the airplay_bg mode all four frames are identical, since img_info
                // reloads the same file and the overlay stays ios; only the other two modes
                // visibly change.
                if(info_num == 1) {
                    if(have_oee_bg) {
                        img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
                        img_info_oem.setImageResource(R.drawable.ios);
                    }
                    else if(have_oem_bg)
                    {
                        img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
                        img_info_oem.setImageResource(R.drawable.ios_a);
                    }
                    else
                        img_info.setImageResource(R.drawable.ios_1);
                }
                else if(info_num == 2) {
                    if(have_oee_bg) {
                        img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
                        img_info_oem.setImageResource(R.drawable.ios);
                    }
                    else if(have_oem_bg)
                    {
                        img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
                        img_info_oem.setImageResource(R.drawable.ios_b);
                    }
                    else
                        img_info.setImageResource(R.drawable.ios_2);
                }
                else if(info_num == 3) {
                    if(have_oee_bg) {
                        img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
                        img_info_oem.setImageResource(R.drawable.ios);
                    }
                    else if(have_oem_bg)
                    {
                        img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
                        img_info_oem.setImageResource(R.drawable.ios_c);
                    }
                    else
                        img_info.setImageResource(R.drawable.ios_3);
                }
                else if(info_num == 4) {
                    if(have_oee_bg) {
                        img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
                        img_info_oem.setImageResource(R.drawable.ios);
                    }
                    else if(have_oem_bg)
                    {
                        img_info.setImageURI(Uri.fromFile(new File(oem_bg_path)));
                        img_info_oem.setImageResource(R.drawable.ios_d);
                    }
                    else
                        img_info.setImageResource(R.drawable.ios_4);
                }
            }
        }
    };

    /**
     * Runs on the Timer's own thread every two seconds and only posts a message, leaving all view
     * work to myHandler; before initView finishes it posts nothing.
     */
    class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            if(have_init_view)
                myHandler.sendEmptyMessage(100);
        }
    }

     // Each read* method returns the bracketed value of the first line containing its key,
     // first from ui.conf, then from cw_ui.conf, or "" if not found.
     @SuppressLint("SdCardPath")
     public String readOEMbg()
    {
        // Looks up airplay_anim_bg, which initView uses as the background only when airplay_bg is
        // not set; its overlay then cycles ios_a to ios_d.
        BufferedReader bufferedReader;
        String line;
        // Only the vendor and system copies are tested for existence; the sdcard copies are opened
        // directly, and a missing one throws FileNotFoundException, which the empty catch turns
        // into a miss.
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            // Stops at the first line that contains the key anywhere, not just at its start, so
            // any earlier line that happens to include the key text is the one used.
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("airplay_anim_bg")) {
                    oee_bg_config = line;
                    // Worked example: for airplay_anim_bg=[/sdcard/bg.png] the first [ is at 16
                    // and the first ] at 31, so substring(17, 31) yields /sdcard/bg.png.
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    // If the line has no ], end is -1 and substring throws; the empty catch makes
                    // that a miss for this file and the search moves on to cw_ui.conf. With no [,
                    // start plus one is 0 and the value is taken from the beginning of the line.
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    Log.d("airplay_anim_bg", "airplay_bg path " + oee_bg_config);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        // Second source, reached when ui.conf is missing, lacks the key or breaks during parsing;
        // whatever this file gives is final, and an empty string means the key is in neither file.
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("airplay_anim_bg")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    Log.d("airplay_anim_bg", "airplay_bg path " + oee_bg_config);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up airplay_bg, the preferred background: when it is set, initView shows the texts
     * without their label prefixes and keeps the ios overlay on every frame.
     */
    @SuppressLint("SdCardPath")
    public String readOEEbg()
     {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
         try {
             if(tmp_uiConfigPathOne.exists()) {
                 ufr = new FileReader(UI_CONFIG_PATH_ONE);
             }
             else {
                 ufr = new FileReader(UI_CONFIG_PATH_TWO);
             }
             bufferedReader = new BufferedReader(ufr);
         while ((line = bufferedReader.readLine()) != null) {
             // A line holding airplay_anim_bg does not contain this key, since anim sits between
             // airplay_ and bg, so this lookup and readOEMbg never pick up each other's line.
             if (line.contains("airplay_bg")) {
                 oee_bg_config = line;
                 int start = oee_bg_config.indexOf("[");
                 int end = oee_bg_config.indexOf("]");
                 oee_bg_config = oee_bg_config.substring(start + 1, end);
                 Log.d("airplay_bg", "airplay_bg path " + oee_bg_config);
                 return oee_bg_config;
             }
         }
         bufferedReader.close();
         ufr.close();

         } catch (Exception e) {
         }
         try {
             if(tmp_cwUiConfigPathOne.exists()) {
                 ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
             }
             else {
                 ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
             }
             bufferedReader = new BufferedReader(ufr);
             while ((line = bufferedReader.readLine()) != null) {
                 if (line.contains("airplay_bg")) {
                     oee_bg_config = line;
                     int start = oee_bg_config.indexOf("[");
                     int end = oee_bg_config.indexOf("]");
                     oee_bg_config = oee_bg_config.substring(start + 1, end);
                     Log.d("airplay_bg", "airplay_bg path " + oee_bg_config);
                     return oee_bg_config;
                 }
             }
             bufferedReader.close();
             ufr.close();

         } catch (Exception e) {
         }

         return "";
    }

    /**
     * Looks up air_ver_size, which initView parses as a float pixel size for the version text;
     * air_ver_size=[24] gives 24 px.
     */
    @SuppressLint("SdCardPath")
    public String readVersionTextSize()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_size")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_size")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_dev_size, the pixel text size for the device-name view, applied before any
     * colour or position keys.
     */
    @SuppressLint("SdCardPath")
    public String readDevTextSize()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_size")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_size")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ssid_size for the network-name view. An entry with nothing inside the brackets,
     * as in air_ssid_size=[], returns an empty string and initView skips it just like a missing
     * key.
     */
    @SuppressLint("SdCardPath")
    public String readSsidTextSize()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_size")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_size")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ver_color for the version text, for example [#FFFFFF] for white; the value is
     * used exactly as written between the brackets.
     */
    @SuppressLint("SdCardPath")
    public String readVersionTextColor()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_color")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_color")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_dev_color for the device-name text; spaces inside the brackets are kept, and
     * Color.parseColor does not trim them, so [ #FFFFFF] is rejected with an exception.
     */
    @SuppressLint("SdCardPath")
    public String readDevTextColor()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_color")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_color")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ssid_color for the network-name text, applied after any size and dimension keys
     * for that view.
     */
    @SuppressLint("SdCardPath")
    public String readSsidTextColor()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_color")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_color")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ver_x, the left margin of the version text in pixels; initView uses it only
     * when air_ver_y is also present.
     */
    @SuppressLint("SdCardPath")
    public String readVersionTextX()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_x")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_x")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ver_y, the top margin of the version text. Positioning the view can call the X
     * and Y lookups up to four times in total, each of which may scan both files.
     */
    @SuppressLint("SdCardPath")
    public String readVersionTextY()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_y")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_y")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_dev_x, the left margin of the device-name view, paired with air_dev_y.
     */
    @SuppressLint("SdCardPath")
    public String readDevTextX()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_x")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_x")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_dev_y, the top margin of the device-name view; a negative value such as [-10]
     * parses and is set as the margin unchanged.
     */
    @SuppressLint("SdCardPath")
    public String readDevTextY()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_y")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_y")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ssid_x, the left margin of the network-name view, paired with air_ssid_y.
     */
    @SuppressLint("SdCardPath")
    public String readSsidTextX()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_x")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_x")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ssid_y, the top margin of the network-name view; without air_ssid_x initView
     * skips it.
     */
    @SuppressLint("SdCardPath")
    public String readSsidTextY()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_y")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_y")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ver_w, the version text width in pixels given to setWidth; unlike the size keys
     * it goes through Integer.parseInt, which accepts no spaces or decimals.
     */
    @SuppressLint("SdCardPath")
    public String readVersionTextWidth()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_w")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_w")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ver_h; when air_ver_w is missing, the short-circuit test in initView never
     * calls this method at all.
     */
    @SuppressLint("SdCardPath")
    public String readVersionTextHeight()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_h")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ver_h")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_dev_w, the device-name width in pixels, used only together with air_dev_h.
     */
    @SuppressLint("SdCardPath")
    public String readDevTextWidth()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_w")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_w")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_dev_h, the device-name height in pixels, applied right after the width.
     */
    @SuppressLint("SdCardPath")
    public String readDevTextHeight()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_h")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_dev_h")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ssid_w, the network-name width in pixels, used only together with air_ssid_h.
     */
    @SuppressLint("SdCardPath")
    public String readSsidTextWidth()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_w")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_w")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Looks up air_ssid_h, the network-name height in pixels; like every read* method it returns
     * an empty string when the key is absent from both files.
     */
    @SuppressLint("SdCardPath")
    public String readSsidTextHeight()
    {
        BufferedReader bufferedReader;
        String line;
        File tmp_uiConfigPathOne = new File(UI_CONFIG_PATH_ONE);
        File tmp_cwUiConfigPathOne = new File(CW_UI_CONFIG_PATH_ONE);
        String oee_bg_config = "";
        try {
            if(tmp_uiConfigPathOne.exists()) {
                ufr = new FileReader(UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_h")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }
        try {
            if(tmp_cwUiConfigPathOne.exists()) {
                ufr = new FileReader(CW_UI_CONFIG_PATH_ONE);
            }
            else {
                ufr = new FileReader(CW_UI_CONFIG_PATH_TWO);
            }
            bufferedReader = new BufferedReader(ufr);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("air_ssid_h")) {
                    oee_bg_config = line;
                    int start = oee_bg_config.indexOf("[");
                    int end = oee_bg_config.indexOf("]");
                    oee_bg_config = oee_bg_config.substring(start + 1, end);
                    return oee_bg_config;
                }
            }
            bufferedReader.close();
            ufr.close();

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Acts on the first Back event only, ignoring auto-repeats, and cancels the timer before
     * finish so no further ticks are scheduled. Any other key returns false without calling super,
     * so this override does no default handling for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            
            // 按键处理
            Log.d(TAG, "onKeyDown: back====> ");
            if (myTimer != null) {
                myTimer.cancel();
                myTimer = null;
            }
            finish();
            return true;
        }
        return false;
    }

    /**
     * Releases the multicast lock taken in onCreate; the timer is normally already cancelled by
     * onPause and onStop, and the check covers any that is left.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy====>");
        super.onDestroy();
        multicastLock.release();
        if(myTimer!=null){
            myTimer.cancel();
            myTimer = null;
        }
    }

    /**
     * Only logs; the new intent is not passed to setIntent, so getIntent still returns the intent
     * that created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent ====>");
        super.onNewIntent(intent);
    }

    /**
     * Releases the wake lock acquired in onResume, so the screen may turn off once the activity
     * loses the foreground, and stops the hint cycle.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause====>");
        super.onPause();
        wakeLock.release();
        if(myTimer!=null){
            myTimer.cancel();
            myTimer = null;
        }
    }

    /**
     * Cancels any existing timer before making a new one, so repeated resumes never stack timers;
     * the first tick comes two seconds after resume and then every two seconds.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume====>");
        super.onResume();
        wakeLock.acquire();
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        myTimer = new Timer();
        myTimer.schedule(new MyTimerTask(),2000,2000);
    }

    /**
     * Unregisters the receiver registered in onStart and stops AirplayerService once the activity
     * is no longer visible; onStart registers the receiver again but does not restart the service.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop====>");
        super.onStop();
        if(myTimer!=null){
            myTimer.cancel();
            myTimer = null;
        }
        unregisterReceiver(VerifyReceiver);
        stopService(new Intent(this, AirplayerService.class));
    }

    /**
     * Registers before the first onResume, so verify broadcasts reach the texts while the screen
     * is visible; each registration must be matched by exactly one unregister, which onStop does.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart====>");
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DOG_VERIFY_FAIL);
        intentFilter.addAction(DOG_VERIFY_NO_REGISTER);
        intentFilter.addAction(DOG_SET_DEVICE_NAME);
        registerReceiver(VerifyReceiver, intentFilter);
    }

    /**
     * 1 at start, -1 after a failed verify and 0 after a not-registered result; only
     * VerifyReceiver changes it.
     */
    private int verify_ok = 1;
     /**
      * Registered without a handler, so onReceive runs on the main thread and may set view text
      * directly; it writes to mVerify, mVer and mdevname, which hold views only after initView has
      * run.
      */
     BroadcastReceiver VerifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // A failed verify shows the MAC from getUuid in the verify text and tags the version,
            // so v1.2.3 becomes v1.2.3_NG.
            if (DOG_VERIFY_FAIL.equals(arg1.getAction())) {
                verify_ok = -1;
                mVerify.setText(getUuid());
                mVer.setText(getVersion()+"_NG");
            } else if (DOG_VERIFY_NO_REGISTER.equals(arg1.getAction())) {
                // Not registered clears the verify text and tags the version _NR; each tag starts
                // from a fresh getVersion result, so a later fail shows _NG, not _NR_NG.
                verify_ok = 0;
                mVerify.setText("");
                mVer.setText(getVersion()+"_NR");

            }
            else if(DOG_SET_DEVICE_NAME.equals(arg1.getAction())){
                // Sets the full device name without the device label that initView prepends when
                // no airplay_bg image is configured.
                Log.d(TAG, "onReceive: set_device_name===>");
                Log.d(TAG, "onReceive: ====>" + mSettings.getCompleteDeviceName());
                mdevname.setText(mSettings.getCompleteDeviceName());

            }
        }
    };

    /**
     * Returns the MAC of eth0 when Settings.ethAuth is true, otherwise that of wlan0; this MAC is
     * what a failed verify shows on screen.
     */
    private String getUuid() {
        String mac;
        if (mSettings.ethAuth()) {
            mac = mSettings.getMacAddress(MainActivity.this, "eth0");
        } else {
            mac = mSettings.getMacAddress(MainActivity.this, "wlan0");
        }
        Log.d(TAG, "getUuid:<---->mac=====>" + mac);
        return mac;
    }

    /**
     * Matches the fully qualified class name, so callers must pass getName rather than a simple
     * name. From API 26 getRunningServices lists only the caller's own services, which still
     * includes AirplayerService.
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

}
