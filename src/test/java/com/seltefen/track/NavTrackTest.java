package com.seltefen.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import com.seltefen.stnmea.GpsFix;
import com.seltefen.util.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavTrackTest {

    /**
     * Points logged 0.01° of latitude apart (about 1112 m each) every minute: the saved track
     * carries their summed distance, and the track manager's length and duration match.
     */
    @Test
    public void recordedTrackGivesItsLength() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DisplayUtils.externalFilesDir = null;
        DisplayUtils.resolveExternalFilesDir(RuntimeEnvironment.getApplication());

        NavTrack track = new NavTrack();
        track.name = "Morning";
        long start = 1700000000000L;
        for (int i = 0; i <= 3; i++) {
            // as StService.logPosition adds each logged fix
            track.addPoint(new GpsFix(0f, 5f, Math.toRadians(52.0 + 0.01 * i), Math.toRadians(5.0), start + 60000L * i));
        }

        // saved as the stop button does, then loaded and measured as the track manager does
        assertEquals("", track.save());

        NavTrack loaded = NavTrack.load(track.getFileName());
        assertNotNull(loaded);
        assertEquals("Morning", loaded.name);
        assertEquals(4, loaded.size());
        assertEquals(3 * 1112.7, loaded.pointAt(3).getHdop(), 3.0);
        assertEquals(3 * 1112.7, loaded.calculateDistance(), 3.0);
        assertEquals(180000L, loaded.getDuration(), 1000L);
    }

    /** With the storage not mounted nothing is written, and saving does not report success. */
    @Test
    public void savingWithoutStorageIsNoSuccess() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DisplayUtils.externalFilesDir = null;
        DisplayUtils.resolveExternalFilesDir(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        NavTrack track = new NavTrack();
        track.name = "Evening";
        track.addPoint(new GpsFix(0f, 5f, Math.toRadians(52.0), Math.toRadians(5.0), 1700000000000L));
        track.addPoint(new GpsFix(0f, 5f, Math.toRadians(52.01), Math.toRadians(5.0), 1700000060000L));

        assertNotEquals("", track.save());
    }
}
