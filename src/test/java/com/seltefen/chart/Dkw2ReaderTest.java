package com.seltefen.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.seltefen.doc.values.BooleanValue;
import com.seltefen.map.tile.source.DKW2TileSource;
import com.seltefen.tiles.ChartTileKey;
import com.seltefen.util.LatLong;
import com.seltefen.util.MediaFile;
import com.seltefen.util.ResultCode;
import com.seltefen.util.Vec2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class Dkw2ReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Dkw2Reader read(Dkw2TestFiles.Chart chart) throws Exception {
		File f = Dkw2TestFiles.write(tmp.getRoot(), "chart.dkw2", chart);
		ResultCode rc = new ResultCode();
		Dkw2Reader reader = new Dkw2Reader(new MediaFile(f), RuntimeEnvironment.getApplication(), 0, rc);
		assertEquals(0, rc.getCode());
		return reader;
	}

	/**
	 * Every tile of both levels (block codes 0, palette, 254 and 255, per-block and global
	 * palettes, partial edge tiles, the transparency mask) is located through the page index and
	 * decoded by the tile source as the tile loader keys it.
	 */
	@Test
	public void tilesAtKnownPositionsDecodeToExpectedPixels() throws Exception {
		Dkw2TestFiles.Chart chart = new Dkw2TestFiles.Chart();
		Dkw2Reader reader = read(chart);
		assertEquals(chart.uuid, reader.getInfo().getUuid());

		DKW2TileSource source = DKW2TileSource.createDefault();
		PageLocation entry = new PageLocation();
		int slot = 0;
		for (int level = 0; level < chart.levels; level++) {
			for (int ty = 0; ty < reader.getTileGrid().getRows(level); ty++) {
				for (int tx = 0; tx < reader.getTileGrid().getColumns(level); tx++) {
					reader.getPageTable().readEntry(slot++, entry);
					ChartTileKey key = new ChartTileKey(reader.getSource(), entry.fileOffset, entry.length, entry.width, entry.height, 0, true);
					Bitmap bmp = source.loadTileBitmap(key, BufferPool.getInstance().acquire(), new BooleanValue(false), new BooleanValue(false));
					assertNotNull("tile " + level + "/" + tx + "/" + ty, bmp);
					byte[] expected = Dkw2TestFiles.expectedTile(chart, level, tx, ty);
					ByteBuffer pixels = ByteBuffer.allocate(bmp.getByteCount());
					bmp.copyPixelsToBuffer(pixels);
					assertArrayEquals("tile " + level + "/" + tx + "/" + ty, expected, pixels.array());
				}
			}
		}
		// level 0: 3 x 2 tiles of a 600 x 400 chart, level 1: 2 x 1
		assertEquals(8, slot);
	}

	/**
	 * Corner pixels map to the corner positions and back, for Mercator and Transverse Mercator.
	 * The file's reference points are the top-left and bottom-right corners; in Mercator the
	 * other two corners lie on the same parallels and meridians.
	 */
	@Test
	public void cornersRoundTripThroughCalibrationWithinAMetre() throws Exception {
		Dkw2TestFiles.Chart mercator = new Dkw2TestFiles.Chart();
		Dkw2TestFiles.Chart transverse = new Dkw2TestFiles.Chart();
		transverse.tmCentralMeridian = 3.0;
		for (Dkw2TestFiles.Chart chart : new Dkw2TestFiles.Chart[] { mercator, transverse }) {
			TileFootprint footprint = new TileFootprint(read(chart));
			GeodeticCalibration mesh = footprint.getMesh();
			double[][] corners = { { chart.lat1, chart.lon0 }, { chart.lat1, chart.lon1 }, { chart.lat0, chart.lon1 }, { chart.lat0, chart.lon0 } };
			Vec2[] pixels = { mesh.topLeft(), mesh.topRight(), mesh.bottomRight(), mesh.bottomLeft() };
			for (int i = 0; i < 4; i++) {
				if (chart == mercator || i % 2 == 0) {
					LatLong truth = new LatLong(Math.toRadians(corners[i][0]), Math.toRadians(corners[i][1]));
					double metres = GeoDistance.distance(truth, footprint.getCorner(i));
					assertTrue("corner " + i + " off by " + metres + " m", metres < 1.0);
				}
				Vec2 back = mesh.latLonToPixel(footprint.getCorner(i));
				assertEquals(pixels[i].x, back.x, 0.01);
				assertEquals(pixels[i].y, back.y, 0.01);
			}
		}
	}

	/** Stored dates read back at the time the file holds, whatever the time of the load. */
	@Test
	public void storedDatesCarryOnlyTheirStoredTime() throws Exception {
		Dkw2Reader reader = read(new Dkw2TestFiles.Chart());
		assertEquals(java.time.Instant.parse("2024-05-17T00:00:00Z").toEpochMilli(), reader.getInfo().getUpdated().getTime());
		assertEquals(java.time.Instant.parse("2024-06-01T12:00:00Z").toEpochMilli(), reader.getGeoref().getUpdateDate().getTime());
	}
}
