/*
 * Tests how Settings combines a defaults file with stored values. loadAirplayDefaultValue fills
 * the static fields but keeps any value already stored, and a path that cannot be read leaves the
 * fields as they were. A second case reads a JSON object with no name and expects the default
 * complete device name.
 */
package com.lanrario.mirror.application;

import com.lanrario.mirror.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void defaultsFillWhatIsNotStoredAndAnUnreadableFileChangesNothing() {
        Settings settings = new Settings(Host.app());
        // Rotation is stored before loading, so "270" wins over the default for that field.
        settings.set_airplay_mirror_rotation("270");
        settings.loadAirplayDefaultValue(Host.DEFAULTS);

        assertEquals("MirrorBox", Settings.airplay_device_name);
        assertEquals("0", Settings.airplay_softdecoder_enable);
        assertEquals("1", Settings.airplay_boot_auto_start_enable);
        assertEquals("0", Settings.airplay_screen_resolution);
        assertEquals("0", Settings.airplay_default_video_player);
        assertEquals("270", Settings.airplay_mirror_rotation);

        settings.set_airplay_device_name("Den");
        settings.set_airplay_mirror_rotation("90");
        // Loading from the missing path changes nothing: the static name stays the default and
        // rotation stays "270" despite the stored "90", while getSimpleDeviceName still returns
        // the stored "Den".
        settings.loadAirplayDefaultValue(Host.DEFAULTS + ".missing");
        assertEquals("MirrorBox", Settings.airplay_device_name);
        assertEquals("270", Settings.airplay_mirror_rotation);
        assertEquals("Den", settings.getSimpleDeviceName());
    }

    @Test
    public void aFileWithoutTheNameGivesTheDefaultName() throws Exception {
        File json = folder.newFile("cw_airplay.json");
        Files.write(json.toPath(), "{}".getBytes());
        Settings settings = new Settings(Host.app());
        settings.loadAirplayDefaultValue(json.getPath());

        assertEquals(Host.completeName(), settings.getCompleteDeviceName());
    }
}
