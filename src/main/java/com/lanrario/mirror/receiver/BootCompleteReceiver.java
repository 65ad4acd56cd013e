/*
 * Records the current network name and MAC address through Settings on boot, hotspot-state and
 * connectivity broadcasts, and starts AirplayerService. On boot the service starts only if the
 * stored auto-start flag is "1". On a connected active network it starts every time, after the
 * network and MAC are written. Hotspot changes only update Settings and never start the service.
 */
package com.lanrario.mirror.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.lanrario.mirror.application.Settings;
import com.lanrario.mirror.services.AirplayerService;

public class BootCompleteReceiver extends BroadcastReceiver {
    final String TAG = "BootCompleteReceiver";
    private static final String BROADCAST_CHANGE_NAME = "com.lanrario.devicename.change";
    public BootCompleteReceiver(){}

    
    @Override
    public void onReceive(Context context, Intent intent) {
		Settings settings = new Settings(context);

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.d(TAG, "onreceive boot complete");
			// The static flag is overwritten only when a stored value exists, so a value set
			// earlier in the process survives a null read.
			if(settings.get_airplay_boot_auto_start_enable() != null){
				Settings.airplay_boot_auto_start_enable = settings.get_airplay_boot_auto_start_enable();
			}
			if(Settings.airplay_boot_auto_start_enable != null){
				Log.d(TAG, "airplay_boot_auto_start_enable != null");
				if(Settings.airplay_boot_auto_start_enable.equals("1")){
					restart_avahi(context);
				}
			}
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED"
				.equals(intent.getAction())) {
			// A missing extra defaults to 0, which takes the else branch and clears the network.
			int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			// 13: hotspot enabled
			if (status == 13) {
				settings.setNetwork(settings.getApSSID(context));
				settings.setMac(settings.getMacAddress(context, "wlan0"));
			} else {
				settings.setNetwork(null);
			}

		} else if (ConnectivityManager.CONNECTIVITY_ACTION
				.equals(intent.getAction())) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returning here leaves the previously stored network unchanged instead of clearing
			// it.
			if (connectivityManager == null) {
				return;
			}
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if (activeNetInfo.isConnected()) {
					if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
						settings.setMac(settings.getMacAddress(context, "eth0"));
						settings.setNetwork("Ethernet");
					} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						WifiManager wifiManager = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						settings.setMac(settings.getMacAddress(context, "wlan0"));
						settings.setNetwork(wifiInfo.getSSID());

					} else {
						settings.setNetwork(null);
					}
					// The restart runs for any connected type, including the branch that just
					// cleared the network.
					restart_avahi(context);
				}else {
					settings.setNetwork(null);
				}
			}else{
				settings.setNetwork(null);
			}
		}
	}

    
    
    public void restart_avahi(Context context) {
    	final Intent intent = new Intent(context, AirplayerService.class);
    
    	// From API 26 a service started from the background must go through startForegroundService
    	// and then call startForeground itself.
    	if (Build.VERSION.SDK_INT >= 26) {
    		context.startForegroundService(intent);
		} else
		{
	    	context.startService(intent);
	    	Log.d(TAG, "restart_avahi");
		}
    }
}
