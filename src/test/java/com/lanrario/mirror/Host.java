package com.lanrario.mirror;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanrario.mirror.application.Settings;
import com.lanrario.mirror.services.AirplayerService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android plays on a device: the firmware's defaults file, the user's
 * permission answers, building the services that the app starts and binding them. As a rule, it
 * loads the defaults before each test and waits out the licence check of its service after it.
 */
public final class Host extends ExternalResource {
    public static final String DEFAULTS = new File("system/etc/cw_airplay.json").getAbsolutePath();
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static long lastServiceCreated;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Reads the shipped defaults as the device's /system/etc/cw_airplay.json. */
    public static void loadDefaults() {
        new Settings(app()).loadAirplayDefaultValue(DEFAULTS);
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /** "MirrorBox-" and the last three bytes of the wlan0 address. */
    public static String completeName() {
        String[] mac = new Settings(app()).getMacAddress(app(), "wlan0").split(":");
        return "MirrorBox-" + (mac[3] + mac[4] + mac[5]).toUpperCase();
    }

    /** Builds the AirplayerService that the app asked to start, and lets clients bind it. */
    public static <T extends AirplayerService> T createService(Class<T> cls, Intent intent) {
        T service = Robolectric.buildService(cls, intent).create().get();
        lastServiceCreated = System.currentTimeMillis();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AirplayerService.class), service.onBind(intent));
        return service;
    }

    public static AirplayerService createService() {
        return createService(AirplayerService.class, new Intent(app(), AirplayerService.class));
    }

    /** Opens the screen that the app asked for, or hands the open one the new request. */
    public static <T extends Activity> ActivityController<T> open(Class<T> cls, ActivityController<T> opened) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        if (opened == null) {
            return Robolectric.buildActivity(cls, intent).setup();
        }
        opened.newIntent(intent);
        return opened;
    }

    /** Lets ms pass in real time, then runs what reached the main looper. */
    public static void pass(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits out the licence check of the last service built, so it ends inside its own test. */
    public static void settle() {
        long left = lastServiceCreated + 3500 - System.currentTimeMillis();
        if (left > 0) {
            pass(left);
        }
    }

    @Override
    protected void before() {
        loadDefaults();
    }

    @Override
    protected void after() {
        settle();
    }
}
