/*
 * Runs each GribDownloader request against a local server whose root is a temporary folder, with
 * the server base url setting pointing at it, and records through Outcome which callback the
 * request ended with. await pumps the main looper until that callback arrives. The test then reads
 * the fetched files back through the weather sources, or checks that they remain. Files the server
 * should return are written into its folder before the request. A test that writes none, writes a
 * one-line error reply, or stops the server expects detach.
 */
package com.seltefen.weather;

import static com.seltefen.weather.WeatherTestFiles.grib2;
import static com.seltefen.weather.WeatherTestFiles.utc;
import static com.seltefen.weather.WeatherTestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.seltefen.settings.AppSettings;
import com.seltefen.util.DisplayUtils;
import com.seltefen.weather.MeteoTidesSource.DataType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Calendar;

/**
 * Downloads go through the script protocol to the stand-in server that the server base url
 * setting points at, and land where the sources read.
 */
@RunWith(RobolectricTestRunner.class)
public class GribDownloadTest {

    /**
     * A fresh folder for each test, deleted afterwards, so no test sees another's served files.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private GribServerStandIn server;

    /** Records which of the two callbacks the download ended with. */
    static class Outcome extends ConnectionObserver {
        /**
         * Stays null until a callback runs, and await waits on that; if both callbacks ran, the
         * later one wins.
         */
        Boolean success;

        @Override
        public void attach(UpdateDialog subject) {
            success = true;
        }

        @Override
        public void detach(UpdateDialog subject) {
            success = false;
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DisplayUtils.resolveExternalFilesDir(RuntimeEnvironment.getApplication());
        AppSettings.getInstance().initialize(RuntimeEnvironment.getApplication());
        server = new GribServerStandIn(serverFolder.getRoot());
        // start returns the base url the downloads are sent to.
        AppSettings.getInstance().setServerBaseUrl(server.start());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Gives up after 20 s, leaving success null so the following assertEquals with TRUE or FALSE
     * fails instead of hanging. Each pass runs the main looper's queued tasks, then sleeps 20 ms.
     */
    private static void await(Outcome outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (outcome.success == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void noaaDownloadLandsInTheFolderTheReaderReads() throws Exception {
        Calendar ref = utc(2024, 5, 1, 12);
        write(new File(serverFolder.getRoot(), "NOAA/gfs.t12z.grb2"),
                grib2(ref, 3, new int[][]{{2, 2}, {2, 3}}, new double[][]{GribReadingTest.U0, GribReadingTest.V0}));

        Outcome outcome = new Outcome();
        new GribDownloader().getNOAAGrib2File2(outcome, new double[]{4, 53.5, 5, 53}, new int[]{800, 480});
        await(outcome);
        assertEquals(Boolean.TRUE, outcome.success);

        NoaaForecast source = new NoaaForecast();
        source.loader = new WeatherLoader(source);
        source.loader.loadDirectory("NOAA");
        assertEquals(1, source.times.length);
        // Times are minutes since the epoch: the 12:00 UTC reference plus the 3-hour step, which
        // is 180 minutes.
        assertEquals(ref.getTimeInMillis() / 60000 + 180, source.times[0]);
        assertEquals(GribReadingTest.U0[4], source.getValueAt(DataType.WindXComp, 4, 0), 0.011);
    }

    @Test
    public void failedRequestAfterASuccessfulOneKeepsTheDownloadedFiles() throws Exception {
        write(new File(serverFolder.getRoot(), "NOAA/gfs.t12z.grb2"),
                grib2(utc(2024, 5, 1, 12), 3, new int[][]{{2, 2}}, new double[][]{GribReadingTest.U0}));
        GribDownloader downloader = new GribDownloader();
        Outcome first = new Outcome();
        downloader.getNOAAGrib2File2(first, new double[]{4, 53.5, 5, 53}, new int[]{800, 480});
        await(first);
        assertEquals(Boolean.TRUE, first.success);

        // With the server stopped, the second request cannot be answered.
        server.stop();
        Outcome second = new Outcome();
        downloader.getNOAAGrib2File2(second, new double[]{4, 53.5, 5, 53}, new int[]{800, 480});
        await(second);
        assertEquals(Boolean.FALSE, second.success);
        // The file from the first request is still in the weather/NOAA folder that the reader
        // uses.
        assertTrue(new File(DisplayUtils.getExternalFilesDir(), "seltefen/weather/NOAA/gfs.t12z.grb2").isFile());
    }

    @Test
    public void oneLineScriptReplyEndsInDetach() throws Exception {
        // With this one-line reply in the server folder, each of the four request kinds is
        // expected to end in detach.
        write(new File(serverFolder.getRoot(), "reply.txt"), "ERROR no data".getBytes());
        Outcome noaa = new Outcome(), waves = new Outcome(), bsh = new Outcome(), yrno = new Outcome();
        new GribDownloader().getNOAAGrib2File2(noaa, new double[]{4, 53.5, 5, 53}, new int[]{800, 480});
        await(noaa);
        new GribDownloader().getNOAAWaves(waves, new double[]{4, 53.5, 5, 53}, new int[]{800, 480});
        await(waves);
        new GribDownloader().getBSHCurrents2(bsh, 38, null);
        await(bsh);
        new GribDownloader().fetchStations(yrno, "yrno_ne", null);
        await(yrno);
        assertEquals(Boolean.FALSE, noaa.success);
        assertEquals(Boolean.FALSE, waves.success);
        assertEquals(Boolean.FALSE, bsh.success);
        assertEquals(Boolean.FALSE, yrno.success);
    }

    @Test
    public void ugribDownloadLandsWhereTheUgribSourceReads() throws Exception {
        write(new File(serverFolder.getRoot(), "ugrib.grb"),
                WeatherTestFiles.grib1(33, utc(2024, 5, 1, 0), 0, GribReadingTest.U0));

        Outcome outcome = new Outcome();
        new GribDownloader().updateGrib2(outcome, "ugrib", 4, 54, 5, 53, 800, 480);
        await(outcome);
        assertEquals(Boolean.TRUE, outcome.success);
        // The downloaded file is found under the name the ugrib source loads.
        assertTrue(new UgribSource().loadFromPath("ugrib"));
    }

    @Test
    public void missingServerFileEndsInDetach() throws Exception {
        Outcome outcome = new Outcome();
        // No file was written to the server folder, so there is nothing to fetch.
        new GribDownloader().updateGrib2(outcome, "ugrib", 4, 54, 5, 53, 800, 480);
        await(outcome);
        assertEquals(Boolean.FALSE, outcome.success);
    }
}
