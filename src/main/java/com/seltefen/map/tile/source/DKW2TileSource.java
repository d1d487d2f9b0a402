/*
 * Reads one tile's encoded bytes from a chart dataset file and returns them as a bitmap. The bytes
 * are taken at the key's offset and length into the pooled buffer's secondary buffer.
 * ChartTileDecoder then turns them into 32-bit pixels of width x by height y. Those pixels are
 * copied into a bitmap from BitmapPool, or a new ARGB_8888 one. A static 65536-entry bit-length
 * table is given to the decoder. It is rebuilt by each constructor call. Read, close or decode
 * failures are logged and give null. A cancel reported by the decoder also gives null.
 */
package com.seltefen.map.tile.source;

import android.graphics.Bitmap;
import android.util.Log;

import com.seltefen.chart.BitmapPool;
import com.seltefen.chart.BufferPool;
import com.seltefen.chart.ChartTileDecoder;
import com.seltefen.doc.values.BooleanValue;
import com.seltefen.tiles.ChartTileKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.osmdroid.ResourceProxy;

/*
    A tile source for DKW2 charts that reads tiles from the DKW2 dataset files.
 */
public class DKW2TileSource extends org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase
{

	public static final ResourceProxy.string offlineMode = ResourceProxy.string.offline_mode;


	/**
	 * Maps each 16-bit value to the number of bits needed to write it, shared by every instance.
	 */
	private static byte[] bitLengthTable = new byte[65536];

   	/*
   	    Constructor:  expects tile grid dimension info
   	 */
    protected DKW2TileSource(final int pMinZoom, final int pMaxZoom, int tileSize)
	{
		super("DKW2Tiles", offlineMode, pMinZoom, pMaxZoom, tileSize, ".png");
		
		initBitLengthTable();
    }

	public static DKW2TileSource createDefault()
	{
		// Zoom levels 6 to 18 with 256-pixel tiles.
		return new DKW2TileSource(6, 18, 256);
	}

	public Bitmap loadTileBitmap(ChartTileKey tile, BufferPool.PooledBuffer buffer, BooleanValue cancelled,
								 BooleanValue expired)
	{

		// read png bytes from source dkw2 file
		try
		{
			// The key's x and y are the pixel width and height.
			File file = tile.getSource().file;
			assert(file != null);

			FileInputStream stream = new FileInputStream(file);
			FileChannel channel = stream.getChannel();

			try
			{
				// seek to the start of the tile content and read it into the buffer
				channel.position(tile.getOffset());

				((Buffer) buffer.secondaryBuffer).clear();
				((Buffer) buffer.secondaryBuffer).limit(tile.getLength());
				// The limit set above caps the read at the tile's length, and rewind puts the
				// position back to 0 for the decoder.
				channel.read(buffer.secondaryBuffer);
				((Buffer) buffer.secondaryBuffer).rewind();

				stream.close();
			}
			catch (IOException e)
			{
				Log.e("DKW2TileSource", "Error reading from file: " + tile + ", " + e);
				return null;
			}
			finally
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					Log.e("DKW2TileSource", "Error closing file: " + tile + ", " + e);
				}
			}

			// decode dkw2 data
			try
			{
				// Decoding starts at offset 0 of the buffer read above.
				Integer src = 0;
				BooleanValue invert = new BooleanValue(false);
				// Row stride for 32-bit pixels; a 256-pixel-wide tile gives 1024 bytes per row.
				ByteBuffer pixels = ChartTileDecoder.decodeTile(tile.getX(), tile.getY(), bytesPerRow(tile.getX(), 32), bitLengthTable, src,
						buffer, tile.getLength(), tile.isTransparent(), cancelled, invert, expired, tile.getColorKey());

				if (cancelled.getValue())
				{
					return null;
				}

				Bitmap bmp = null;
				if (pixels != null)
				{
					((Buffer) pixels).rewind();
					// Reuses a pooled bitmap of the same size when one is available, falling back
					// to allocating one.
					bmp = BitmapPool.getInstance().obtain(tile.getX(), tile.getY());
					if (bmp == null)
					{
						bmp = Bitmap.createBitmap(tile.getX(), tile.getY(), Bitmap.Config.ARGB_8888);
					}
					// The pixels were rewound first because this copy reads from the buffer's
					// current position.
					bmp.copyPixelsFromBuffer(pixels);
				}

				if (bmp != null)
					return bmp;
			}
			catch (Throwable e)
			{
				Log.e("DKW2TileSource2", "Error creating tile: " + tile + ", " + e);
				return null;
			}

		}
		catch (FileNotFoundException e)
		{
			Log.e("DKW2TileSource", "Error getting tile stream: " + tile + ", " + e);
			return null;
		}

		return null;
	}

	private void initBitLengthTable()
	{

		// Zero is given one bit, the same as one, so no entry is 0.
		bitLengthTable[0] = 1;
		bitLengthTable[1] = 1;
		for (int i = 2; i < 4; i++)
			bitLengthTable[i] = 2;
		for (int i = 4; i < 8; i++)
			bitLengthTable[i] = 3;
		for (int i = 8; i < 16; i++)
			bitLengthTable[i] = 4;
		for (int i = 16; i < 32; i++)
			bitLengthTable[i] = 5;
		for (int i = 32; i < 64; i++)
			bitLengthTable[i] = 6;
		for (int i = 64; i < 128; i++)
			bitLengthTable[i] = 7;
		for (int i = 128; i < 256; i++)
			bitLengthTable[i] = 8;
		for (int i = 256; i < 512; i++)
			bitLengthTable[i] = 9;
		for (int i = 512; i < 1024; i++)
			bitLengthTable[i] = 10;
		for (int i = 1024; i < 2048; i++)
			bitLengthTable[i] = 11;
		for (int i = 2048; i < 4096; i++)
			bitLengthTable[i] = 12;
		for (int i = 4096; i < 8192; i++)
			bitLengthTable[i] = 13;
		for (int i = 8192; i < 16384; i++)
			bitLengthTable[i] = 14;
		for (int i = 16384; i < 32768; i++)    //2^15
			bitLengthTable[i] = 15;
		for (int i = 32768; i < 65536; i++)    //2^16
			bitLengthTable[i] = 16;

	}

	private int bytesPerRow(int w, int pixelBits)
	{
		// Rounds the row's bit count up to a multiple of 32 and converts it to bytes. For example,
		// width 10 at 1 bit is 10+31=41, which becomes 32 and then 4 bytes. Width 3 at 32 bits is
		// 96+31=127, which becomes 96 and then 12 bytes.
		return ((w * pixelBits + 31) & ~31) >>> 3;
	}

}
