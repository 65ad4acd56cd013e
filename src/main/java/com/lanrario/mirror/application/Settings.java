/*
 * Loads and stores the app's settings. Construction reads a JSON defaults file under /system/etc
 * and fills the public static airplay_* strings, which all instances share; for each of the seven
 * keys a value saved in the default SharedPreferences takes the place of the JSON value. The
 * getters and setters wrap preference keys, some of them literal strings and some read from string
 * resources, and every setter commits synchronously. The device name joins the cached name with a
 * suffix built from the MAC address of eth0 or wlan0, and a flag in a line-based config file picks
 * which interface is used. Wi-Fi hotspot state and SSID are read by reflection on WifiManager.
 */
package com.lanrario.mirror.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanrario.mirror.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Settings {
    private final String TAG = "Settings";
    /**
     * Raw text from the last loadAirplayDefaultValue call; it is set to null when that read
     * failed.
     */
    private String jsonText = "";

    /**
     * Values stored under the "player" preference; getPlayer returns PV_PLAYER__AndroidMediaPlayer
     * (2) while nothing is stored.
     */
    public final static int PV_PLAYER__Auto = 0;
    public final static int PV_PLAYER__IjkMediaPlayer = 1;
    public final static int PV_PLAYER__AndroidMediaPlayer = 2;
    public final static int PV_PLAYER__IjkExoMediaPlayer = 3;
    /**
     * These are static, so a load by any instance rewrites them for all. Each stays empty if the
     * JSON file cannot be read, and becomes null when neither the preference nor the JSON holds
     * the key.
     */
    public static String airplay_device_name = "";//读取json value
    public static String airplay_softdecoder_enable = "";//读取json value
    public static String airplay_mirror_only = "";//读取json value
    public static String airplay_boot_auto_start_enable = "";//读取json value

    public static String airplay_mirror_rotation = "";//读取json value
    public static String airplay_screen_resolution = "";//读取json value
    public static String airplay_default_video_player = "";//读取json value

    /**
     * Root object parsed from jsonText; it stays null until a load parses successfully.
     */
    private JSONObject jobj;

    /**
     * Fixed answer that ignores the stored "player" preference.
     */
    public int getAutoPlayer() {
        return PV_PLAYER__IjkMediaPlayer;
    }

    /**
     * Values stored under the "decoder" preference; getDecoder falls back to MIRROR_DECODER_AUTO.
     */
    public final static int MIRROR_DECODER_AUTO = 0;
    public final static int MIRROR_DECODER_FFMPEG = 1;
    public final static int MIRROR_DECODER_MEDIACODEC = 2;

    /**
     * Fixed answer that ignores the stored "decoder" preference.
     */
    public int getAutoDecoder() {
        return MIRROR_DECODER_MEDIACODEC;
    }

    /**
     * Holds the application context rather than the caller's, so a long-lived Settings does not
     * keep a shorter-lived context reachable.
     */
    private Context mAppContext;
    private SharedPreferences mSharedPreferences;

    public Settings(Context context) {
        mAppContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        // Every construction rereads the file and rewrites the shared statics from the current
        // preferences.
        loadAirplayDefaultValue("/system/etc/cw_airplay.json");
    }

    /**
     * Decodes the file as UTF-8 one char at a time. Any IOException, including a missing file, is
     * printed and gives null.
     */
    public static String readJsonFile(String fileName) {
        try {
            File jsonFile = new File(fileName);
            Reader reader = new InputStreamReader(new FileInputStream(jsonFile), "utf-8");
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The seven blocks below follow one rule: a non-null preference wins, else the JSON value is
     * used. Example: with preference "device_name" = "Den" and JSON "Box", airplay_device_name
     * becomes "Den".
     */
    public void loadAirplayDefaultValue(String json_path) {
        jsonText = readJsonFile(json_path);
        // On a failed read the statics keep whatever values they held before.
        if (null == jsonText)
            return;
        jobj = JSON.parseObject(jsonText);
        // A null parse result also leaves the statics untouched.
        if (null == jobj) {
            return;
        }
        if (get_airplay_device_name() != null) {
            airplay_device_name = get_airplay_device_name();
            Log.d(TAG, "airplay_device_name one =====>" + airplay_device_name);
        } else {
            // The cast means each JSON value must be a string, such as "1" rather than 1; a number
            // or boolean would throw ClassCastException.
            airplay_device_name = (String)jobj.get("airplay_device_name");
            Log.d(TAG, "airplay_device_name two =====>" + airplay_device_name);
        }
        if (get_airplay_softdecoder_enable() != null) {
            airplay_softdecoder_enable = get_airplay_softdecoder_enable();
            Log.d(TAG, "airplay_softdecoder_enable one =====>" + airplay_softdecoder_enable);
        } else {
            airplay_softdecoder_enable = (String)jobj.get("airplay_softdecoder_enable");
            Log.d(TAG, "airplay_softdecoder_enable two =====>" + airplay_softdecoder_enable);
        }
        if (get_airplay_mirror_only() != null) {
            airplay_mirror_only = get_airplay_mirror_only();
            Log.d(TAG, "airplay_mirror_only one ====>" + airplay_mirror_only);
        } else {
            airplay_mirror_only = (String)jobj.get("airplay_mirror_only");
            Log.d(TAG, "airplay_mirror_only two =====>" + airplay_mirror_only);
        }
        if (get_airplay_boot_auto_start_enable() != null) {
            airplay_boot_auto_start_enable = get_airplay_boot_auto_start_enable();
            Log.d(TAG, "airplay_boot_auto_start_enable one =====>" + airplay_boot_auto_start_enable);
        } else {
            airplay_boot_auto_start_enable = (String)jobj.get("airplay_boot_auto_start_enable");
            Log.d(TAG, "airplay_boot_auto_start_enable two =====>" + airplay_boot_auto_start_enable);
        }
        if (get_airplay_mirror_rotation() != null) {
            airplay_mirror_rotation = get_airplay_mirror_rotation();
            Log.d(TAG, "airplay_mirror_rotation one =====>" + airplay_mirror_rotation);
        } else {
            airplay_mirror_rotation = (String)jobj.get("airplay_mirror_rotation");
            Log.d(TAG, "airplay_mirror_rotation two =====>" + airplay_mirror_rotation);
        }
        if (get_airplay_screen_resolution() != null) {
            airplay_screen_resolution = get_airplay_screen_resolution();
            Log.d(TAG, "airplay_screen_resolution one =====>" + airplay_screen_resolution);
        } else {
            airplay_screen_resolution = (String)jobj.get("airplay_screen_resolution");
            Log.d(TAG, "airplay_screen_resolution two =====>" + airplay_screen_resolution);
        }
        if (get_airplay_default_video_player() != null) {
            airplay_default_video_player = get_airplay_default_video_player();
            Log.d(TAG, "airplay_default_video_player one =====>" + airplay_default_video_player);
        } else {
            airplay_default_video_player = (String)jobj.get("airplay_default_video_player");
            Log.d(TAG, "airplay_default_video_player two =====>" + airplay_default_video_player);
        }
    }

    /**
     * Setters write only the preference, never the matching static. The static sees the new value
     * on the next load, or when getSimpleDeviceName or getUsingMediaCodec rereads it.
     */
    public void set_airplay_device_name(String key) {
        mSharedPreferences.edit().putString("device_name", key).commit();
    }

    public String get_airplay_device_name() {
        // Null means never set, which is what lets loadAirplayDefaultValue fall back to the JSON
        // value.
        String value = mSharedPreferences.getString("device_name", null);
        return value;
    }

    public void set_airplay_softdecoder_enable(String key) {
        mSharedPreferences.edit().putString("soft_decoder", key).commit();
    }

    public String get_airplay_softdecoder_enable() {
        String value = mSharedPreferences.getString("soft_decoder", null);
        return value;
    }

    public void set_airplay_mirror_only(String key) {
        mSharedPreferences.edit().putString("mirror_only", key).commit();
    }

    public String get_airplay_mirror_only() {
        String value = mSharedPreferences.getString("mirror_only", null);
        return value;
    }

    public void set_airplay_boot_auto_start_enable(String key) {
        mSharedPreferences.edit().putString("boot_auto_start", key).commit();
    }

    public String get_airplay_boot_auto_start_enable() {
        String value = mSharedPreferences.getString("boot_auto_start", null);
        return value;
    }
    public void set_airplay_mirror_rotation(String key) {
        mSharedPreferences.edit().putString("mirror_rotation", key).commit();
    }

    public String get_airplay_mirror_rotation() {
        String value = mSharedPreferences.getString("mirror_rotation", null);
        return value;
    }
    public void set_airplay_screen_resolution(String key) {
        mSharedPreferences.edit().putString("screen_resolution", key).commit();
    }

    public String get_airplay_screen_resolution() {
        String value = mSharedPreferences.getString("screen_resolution", null);
        return value;
    }
    public void set_airplay_default_video_player(String key) {
        mSharedPreferences.edit().putString("video_player", key).commit();
    }
    public String get_airplay_default_video_player() {
        String value = mSharedPreferences.getString("video_player", null);
        return value;
    }
    /**
     * Shares the preference file with the other setters, so registered change listeners fire for
     * this key too.
     */
    public void set_airplay_service_running(boolean service_running) {
        mSharedPreferences.edit().putBoolean("airplay_service_running", service_running).commit();
    }
    public Boolean get_airplay_service_running() {
        // Unset reads as false; the result is boxed into a Boolean.
        Boolean service_running = mSharedPreferences.getBoolean("airplay_service_running", false);
        return service_running;
    }
    /**
     * The listener receives changes made through any setter here, because all of them write the
     * same default preference file.
     */
    public void registerOnSharedPreferenceChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public boolean getEnableBackgroundPlay() {
        // The key name comes from a string resource, not a literal, so it must match whatever UI
        // writes that resource key.
        final String key = mAppContext.getString(R.string.pref_key_enable_background_play);
        return mSharedPreferences.getBoolean(key, false);
    }
    public void setPlayer(int key) {
        mSharedPreferences.edit().putInt("player", key).commit();
    }

    public int getPlayer() {
        return mSharedPreferences.getInt("player", PV_PLAYER__AndroidMediaPlayer);
    }

    public void setDecoder(int key) {
        mSharedPreferences.edit().putInt("decoder", key).commit();
    }

    public int getDecoder() {
        return mSharedPreferences.getInt("decoder", MIRROR_DECODER_AUTO);
    }

    /**
     * Writes "deviceName", a different key from the "device_name" that get_airplay_device_name
     * reads, so this does not change the names returned below.
     */
    public void setDeviceName(String key) {
        mSharedPreferences.edit().putString("deviceName", key).commit();
    }
    /**
     * Returns the text between the first '[' and the first ']' of the first line containing
     * "do_auth", so "do_auth=[yes]" gives "yes". A missing file, no such line, or brackets that
     * are absent or out of order all end in "" because the exception is swallowed.
     */
    public String readConfigDoAuth() {
        try {
            //读取配置文件
            FileReader fr = new FileReader("/system/etc/bytefly.conf");
            BufferedReader br = new BufferedReader(fr);
            String line = "";
            while ((line = br.readLine()) != null) {
                if (line.contains("do_auth")){
                    int indexStart =line.indexOf("[");
                    int indexEnd =line.indexOf("]");
                    return line.substring(indexStart+1,indexEnd);
                }
            }
            br.close();
            fr.close();
        } catch (Exception e) {
        }
        return  "";
    }
    public String  getDoAuth() {
        return readConfigDoAuth();
    }


    /**
     * Scans every line containing "eth_auth" and returns true once a bracketed value equals "true"
     * exactly; "[false]" keeps scanning. A read error or a malformed bracket stops the scan with
     * false.
     */
    public boolean ethAuth() {
        try {
            //读取配置文件
            FileReader fr = new FileReader("/system/etc/bytefly.conf");
            BufferedReader br = new BufferedReader(fr);
            String line = "";
            while ((line = br.readLine()) != null) {
                if (line.contains("eth_auth")){
                    int indexStart =line.indexOf("[");
                    int indexEnd =line.indexOf("]");
                    String value = line.substring(indexStart+1,indexEnd);
                    if(value.equals("true")) {
                        return true;
                    }
                }
            }
            br.close();
            fr.close();
        } catch (Exception e) {
        }
        return  false;
    }

    /**
     * "MirrorBox" is used only while the static name is empty or unset, as when the JSON file
     * lacks the key. Otherwise a stored "device_name" preference replaces the static value before
     * it is returned.
     */
    public String getSimpleDeviceName() {
        if (airplay_device_name != null && !airplay_device_name.equals("")) {
            Log.d(TAG, "getSimpleDeviceName: ======>" + airplay_device_name);
            if (get_airplay_device_name() != null) {
                airplay_device_name = get_airplay_device_name();
            }
            return airplay_device_name;
        }
        return "MirrorBox";
    }
    /**
     * Reads the whole file in 1024-char chunks; IOException propagates to the caller.
     */
    public static String loadFileAsString(String filePath) throws IOException {
        final int BUFFER_SIZE = 1024;
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[BUFFER_SIZE];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    // 获取以太网mac地址
    public static String getEthAddress(){
        // sysfs holds the address plus a newline, so taking the first 17 chars leaves just
        // "aa:bb:cc:dd:ee:ff". An IOException gives null; a shorter file content throws
        // StringIndexOutOfBoundsException, which is not caught.
        String address = null;
        try {
            address = loadFileAsString("/sys/class/net/eth0/address")
                    .toLowerCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Builds the name suffix from the last three colon-separated groups, upper-cased, so
     * "aa:bb:cc:dd:ee:ff" gives "DDEEFF". A null address, or one with three or fewer groups,
     * gives "ABCDEF".
     */
    public String getMacSuffix(String mac_address) {
        String[] arr = mac_address == null ? new String[0] : mac_address.split(":");
        int len = arr.length;
        String suffix = "ABCDEF";

        if (len > 3) {
            suffix = arr[len - 3] + arr[len - 2] + arr[len - 1];

            return suffix.toUpperCase();
        }

        return suffix;
    }

    /**
     * Example: name "Den" with wlan0 address "12:34:56:78:9a:bc" gives "Den-789ABC". A null MAC
     * gives "Den-ABCDEF".
     */
    public String getCompleteDeviceName() {
        String mac = null;
        // ethAuth rereads the config file on every call.
        if (ethAuth()) {
            mac = getMacAddress(mAppContext.getApplicationContext(),"eth0");
        } else {
            mac = getMacAddress(mAppContext.getApplicationContext(),"wlan0");
        }
        Log.d(TAG, "getCompleteDeviceName: ====> mac ===>" + mac);
        String name = getSimpleDeviceName();

        String suffix = getMacSuffix(mac);

        // When no name is cached, getSimpleDeviceName supplies its fixed default before the suffix
        // is added.
        return name+"-"+suffix;
    }

    public void setMac(String key) {
        mSharedPreferences.edit().putString("mac", key).commit();
    }

    public String getMac() {
        return mSharedPreferences.getString("mac", null);
    }

    /**
     * Removes every double quote, so "\"Home\"" is stored as "Home".
     */
    public void setNetwork(String key) {
        if(key != null)
            mSharedPreferences.edit().putString("net", key.replace("\"","")).commit();
        else
            mSharedPreferences.edit().putString("net", null).commit();
    }

    public String getNetwork() {
        return mSharedPreferences.getString("net", null);
    }

    public void setVerifyFlag(boolean key) {
        mSharedPreferences.edit().putBoolean("verify", key).commit();
    }

    public boolean getVerifyFlag() {
        return mSharedPreferences.getBoolean("verify", false);
    }

    public String getDeviceModel() {
        return Build.DEVICE;
    }

    /**
     * Per-device ID string from Settings.Secure, read through the app context's resolver.
     */
    public String getDeviceUniqueID() {
        return  android.provider.Settings.Secure.getString(mAppContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }
    /*****
     *
     * Return Value: false-使用软解码
     *               true-使用硬解码
     */
    public boolean getUsingMediaCodec() {
        // A stored "soft_decoder" preference is copied into the static first. Then "1" gives
        // false, any other non-null value such as "0" gives true, and null gives false.
        if (get_airplay_softdecoder_enable() != null) {
            airplay_softdecoder_enable = get_airplay_softdecoder_enable();
        }
        if (airplay_softdecoder_enable != null) {
            if (airplay_softdecoder_enable.equals("1")) {
                Log.d(TAG, "getUsingMediaCodec: s_codec=====>");

                return false;

            } else {
                Log.d(TAG, "getUsingMediaCodec: h_codec=====>");

                return true;
            }
        }

        return false;
    }

    /**
     * Writes a resource-named key that getUsingMediaCodec never reads, so it does not change that
     * method's result.
     */
    public void setUsingMediaCodec(boolean newValue) {
        final String key = mAppContext.getString(R.string.pref_key_using_media_codec);

        mSharedPreferences.edit().putBoolean(key, newValue).commit();
    }

    public boolean getUsingMediaCodecAutoRotate() {
        final String key = mAppContext.getString(R.string.pref_key_using_media_codec_auto_rotate);

        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getUsingOpenSLES() {
        final String key = mAppContext.getString(R.string.pref_key_using_opensl_es);

        return mSharedPreferences.getBoolean(key, false);
    }

    public String getPixelFormat() {
        final String key = mAppContext.getString(R.string.pref_key_pixel_format);
        // "fcc-yv12" is returned only while the key is unset.
        return mSharedPreferences.getString(key, "fcc-yv12");
    }

    public boolean getEnableNoView() {
        final String key = mAppContext.getString(R.string.pref_key_enable_no_view);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getEnableSurfaceView() {
        final String key = mAppContext.getString(R.string.pref_key_enable_surface_view);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getEnableTextureView() {
        final String key = mAppContext.getString(R.string.pref_key_enable_texture_view);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getEnableDetachedSurfaceTextureView() {
        final String key = mAppContext.getString(R.string.pref_key_enable_detached_surface_texture);
        return mSharedPreferences.getBoolean(key, false);
    }

    public String getLastDirectory() {
        final String key = mAppContext.getString(R.string.pref_key_last_directory);
        // "/" is the starting directory when none has been saved.
        return mSharedPreferences.getString(key, "/");
    }

    public void setLastDirectory(String path) {
        final String key = mAppContext.getString(R.string.pref_key_last_directory);
        mSharedPreferences.edit().putString(key, path).commit();
    }

    /**
     * On Android 10 and later the address is read from sysfs. Any argument other than "wlan0"
     * reads eth0, and an IOException falls through to the interface scan. That scan returns the
     * first interface whose name equals mWlanOrEth, and null on SocketException.
     */
    public String getMacAddress(Context context, String mWlanOrEth) {
        // Android 10 及以上，直接读取 sysfs 中的地址
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (mWlanOrEth.equals("wlan0")) {
                    return loadFileAsString("/sys/class/net/wlan0/address")
                            .toLowerCase().substring(0, 17);
                } else {
                    return loadFileAsString("/sys/class/net/eth0/address")
                            .toLowerCase().substring(0, 17);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all.hasMoreElements()) {
                NetworkInterface nif = all.nextElement();
                byte[] macBytes = nif.getHardwareAddress();

                //解析出eth0,wlan0网卡的MAC地址
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X formats a negative byte as unsigned, so byte 0xAB (-85) becomes "AB:".
                    builder.append(String.format("%02X:", b));
                }

                if (builder.length() > 0) {
                    // Drops the trailing colon, so six bytes give 17 chars.
                    builder.deleteCharAt(builder.length() - 1);
                }
                // Lower-cased to match the sysfs form used on newer Android versions.
                String mac = builder.toString().toLowerCase();
                Log.d(TAG, "interfaceName=" + nif.getName() + ", mac=" + mac);
                Settings mSettings = new Settings(context);
                if(nif.getName().equals(mWlanOrEth) && mac != null)
                    return mac;
            }
            // When no interface matches, this fixed string is returned, and getMacSuffix turns it
            // into "000000".
            return "00:00:00:00:00:00";
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The declaration order matters, because getWifiApState turns a number into a constant by its
     * ordinal index.
     */
    public static enum WIFI_AP_STATE{
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

    /**
     * The method is looked up by name through reflection. If it is absent or the call fails, the
     * exception is caught and the result is WIFI_AP_STATE_FAILED.
     */
    private WIFI_AP_STATE getWifiApState(Context context){
        int state;
        try{
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            state = (Integer)method.invoke(wifiManager);

            if(state >= 10){
                state = state - 10;
            }
            // The reported state is shifted down by 10 when 10 or above and then used as an index
            // into the enum constants, so 13 becomes 3, which is WIFI_AP_STATE_ENABLED. An index
            // outside 0..4 throws and is caught below, giving WIFI_AP_STATE_FAILED.
            return WIFI_AP_STATE.class.getEnumConstants()[state];
        }catch (Exception e) {
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    public boolean isWifiApEnabled(Context context) {
        return getWifiApState(context) == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * getDeclaredMethods lists only methods declared on the manager's runtime class, not inherited
     * ones. The SSID of the first non-null configuration is returned; null means nothing was found
     * or the invoke failed.
     */
    public String getApSSID(Context context){
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method[] methods = manager.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals("getWifiApConfiguration")) {
                try {
                    WifiConfiguration configuration = (WifiConfiguration) method.invoke(manager);
                    if (configuration != null) {
                        return configuration.SSID;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
