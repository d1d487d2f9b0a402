package com.seltefen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /** ShowOnChartDialog's one "instrument info" switch hides both COG and SOG on the HUD. */
    @Test
    public void instrumentInfoSwitchHidesCogAndSog() {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance();
        settings.initialize(app);
        assertTrue(settings.isDisplayCog());
        app.getSharedPreferences("Seltefen.DKW1800.Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("displayCogSog", false).commit();
        assertFalse(settings.isDisplayCog());
        assertFalse(settings.isDisplaySog());
    }

    /** Each start counts a run, so the old-folder move is offered once from the second start on. */
    @Test
    public void runCountOpensTheLegacyFolderCheckOnce() {
        AppSettings settings = AppSettings.getInstance();
        settings.initialize(RuntimeEnvironment.getApplication());
        settings.initialize(RuntimeEnvironment.getApplication());
        assertEquals(2, settings.getRunCount());
        assertTrue(settings.shouldCheckSeltefenFolder());
        assertFalse(settings.shouldCheckSeltefenFolder());
    }
}
