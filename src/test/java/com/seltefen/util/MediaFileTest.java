/*
 * Writes a 10-byte chart file with a set date into a temporary folder. It then reaches the file
 * through a MediaFile built from its folder's MediaFile and its name, and checks that size, date,
 * existence and delete all act on that file.
 */
package com.seltefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Chart files on storage: size, date and delete each do just that, and mixed-case names open. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sizeDateAndDelete() throws Exception {
        File dir = tmp.newFolder("DKW2");
        File chart = new File(dir, "North Sea.dkw2");
        try (FileOutputStream out = new FileOutputStream(chart)) {
            out.write(new byte[10]);
        }
        // The date is checked against this value later, so the call must succeed.
        assertTrue(chart.setLastModified(1600000000000L));

        MediaFile file = new MediaFile(new MediaFile(dir), "North Sea.dkw2");
        assertTrue(file.file.exists());
        assertEquals(10, file.length2());
        assertEquals(1600000000000L, file.lastModified());
        assertTrue(file.exists2());
        // The deletion is checked on the plain File, so delete2 must remove the file on disk.
        assertTrue(file.delete2());
        assertFalse(chart.exists());
    }
}
