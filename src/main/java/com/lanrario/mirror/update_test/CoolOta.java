/*
 * Checks a server for a newer build of this app and, when there is one, downloads it and opens the
 * package installer on it. checkUpdate returns at once when the sys.airplay.ota.url property is
 * empty; otherwise it runs check on a new thread, where any exception is only logged. check
 * fetches and parses the JSON answer and compares version_code with the running build. Only when
 * the offer is higher does it save the APK as update.apk in the external cache and start an
 * ACTION_VIEW for it.
 */
package com.lanrario.mirror.update_test;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrario.mirror.BuildConfig;
import com.lanrario.mirror.application.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the address in the property sys.airplay.ota.url for a newer version, whose answer is
 * {"version_code": <int>, "url": "<address of the APK>"}, and hands a newer APK to the package
 * installer.
 */
public class CoolOta {
    private final String TAG = "CoolOta";
    private final Context mContext;

    public CoolOta(Context context) {
        // The application context is kept rather than the caller's; starting an activity from it
        // needs FLAG_ACTIVITY_NEW_TASK below.
        mContext = context.getApplicationContext();
    }

    public void checkUpdate() {
        final String address = SystemProperties.get("sys.airplay.ota.url");
        if (address.isEmpty()) {
            Log.d(TAG, "checkUpdate: sys.airplay.ota.url is not set, no check");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    check(address);
                } catch (Exception e) {
                    Log.e(TAG, "checkUpdate: failed", e);
                }
            }
        }).start();
    }

    private void check(String address) throws IOException {
        JSONObject answer = JSON.parseObject(new String(fetch(address), "UTF-8"));
        // A missing key reads as 0. Example: with the build at 12, an offer of 12 stops here and
        // 13 goes on to download.
        int versionCode = answer.getIntValue("version_code");
        if (versionCode <= BuildConfig.VERSION_CODE) {
            Log.d(TAG, "check: up to date, " + versionCode + " offered");
            return;
        }
        // A fixed name, so each download overwrites the last one.
        File apk = new File(mContext.getExternalCacheDir(), "update.apk");
        FileOutputStream out = new FileOutputStream(apk);
        try {
            out.write(fetch(answer.getString("url")));
        } finally {
            out.close();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private byte[] fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until read returns -1 at end of stream; the whole body is held in memory.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
