/*
 * Builds byte images of chart files and chart collections for tests, plus the pixels a reader
 * should decode from a chart. build renders every tile of every zoom level from pattern and opaque
 * and encodes each one with encodeTile. It then serialises the metadata, text and key blocks
 * through Out and encrypt. Finally it lays out the header, blocks, tiles and page table, using
 * offsets computed before anything is appended. expectedTile repeats the same pattern and opaque
 * calls for one tile, so a decoded tile can be compared byte for byte. write and writeCollection
 * put such bytes into a file, creating the directory first.
 */
package com.seltefen.chart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Writes small .dkw2 chart and .collection files in the layout the readers expect (a port of
 * notes/data/mkdkw2.py). Little-endian throughout; strings are int32 length + Latin-1 bytes.
 */
public class Dkw2TestFiles {

	static final double A = 6378137.0;
	/**
	 * Ellipsoid eccentricity, sqrt(2f - f²) with f = 1/298.257223563, used with A by merc.
	 */
	static final double E = Math.sqrt(2 / 298.257223563 - 1 / (298.257223563 * 298.257223563));

	/** What goes into one chart file. */
	public static class Chart {
		/**
		 * Random for each instance, so a collection has to be built from this chart's uuid to list
		 * it.
		 */
		public UUID uuid = UUID.randomUUID();
		/**
		 * With these defaults level 0 is 600 x 400 px in 3 x 2 tiles and level 1 is 300 x 200 px
		 * in 2 x 1 tiles, eight tiles in all.
		 */
		public int width = 600, height = 400, levels = 2;
		public double lat0 = 52.0, lat1 = 52.1, lon0 = 4.0, lon1 = 4.2;
		public int pid = 4711, modbit = 0;
		public String title = "Test chart";
		public String setName = "SET-A";
		/** Transverse Mercator with this central meridian (degrees) instead of Mercator. */
		public Double tmCentralMeridian = null;
	}

	public static File write(File dir, String name, Chart c) throws IOException {
		File f = new File(dir, name);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(build(c));
		}
		return f;
	}

	/** "DKW2ChartColFile", version 1.0.0.0, one item listing the given charts. */
	public static File writeCollection(File dir, String name, UUID... uuids) throws IOException {
		Out o = new Out();
		o.bytes("DKW2ChartColFile".getBytes(StandardCharsets.US_ASCII));
		o.i32(0x01000000);
		o.i32(1);
		o.str("selection 1");
		o.i32(uuids.length);
		for (UUID u : uuids) o.guid(u);
		File f = new File(dir, name);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(o.toBytes());
		}
		return f;
	}

	/** Synthetic picture: tile colours, 16 px grid, single-colour blocks and one noisy block. */
	static int[] pattern(int level, int tx, int ty, int x, int y) {
		// Blocks are 16 x 16 px. Block (14,14), pixels 224 to 239 on both axes, gets many colours.
		// Blocks with (bx+by) % 7 == 3, such as (0,3), are a single colour. The others draw a line
		// on every 16th row and column over a colour taken from tile and level.
		int bx = x / 16, by = y / 16;
		if (bx == 14 && by == 14) return rgb((x * 37 + y * 11) % 256, (x * 5 + y * 53) % 256, (x * y) % 256);
		if ((bx + by) % 7 == 3) return rgb(200, (bx * 16) % 256, (by * 16) % 256);
		if (x % 16 == 0 || y % 16 == 0) return rgb(40 * level % 256, 0, 0);
		return rgb((tx * 70 + 30) % 256, (ty * 90 + 60) % 256, (level * 100 + (x / 64) * 20) % 256);
	}

	private static int[] rgb(int r, int g, int b) {
		return new int[] { r, g, b };
	}

	static boolean opaque(int level, int tx, int ty, int tw, int th, int x, int y) {
		// Pixels past tw or th, in the partial tiles at the right and bottom edges, are
		// transparent, as is an 8 x 8 corner of level 0's first tile.
		return x < tw && y < th && !(x < 8 && y < 8 && level == 0 && tx == 0 && ty == 0);
	}

	/**
	 * Expected pixels of one tile as the bytes of an ARGB_8888 bitmap (R, G, B, A per pixel;
	 * transparent pixels all 0), row-major, tw x th.
	 */
	public static byte[] expectedTile(Chart c, int level, int tx, int ty) {
		// Level size halves per level, rounded up, so level 1 of 600 x 400 is 300 x 200. Edge
		// tiles shrink: at level 0, tx = 2 is 600 - 512 = 88 wide and ty = 1 is 144 high.
		int lw = ceilDiv(c.width, 1 << level), lh = ceilDiv(c.height, 1 << level);
		int tw = Math.min(256, lw - tx * 256), th = Math.min(256, lh - ty * 256);
		byte[] out = new byte[tw * th * 4];
		for (int y = 0; y < th; y++) {
			for (int x = 0; x < tw; x++) {
				if (opaque(level, tx, ty, tw, th, x, y)) {
					int[] p = pattern(level, tx, ty, x, y);
					int k = (y * tw + x) * 4;
					out[k] = (byte) p[0];
					out[k + 1] = (byte) p[1];
					out[k + 2] = (byte) p[2];
					out[k + 3] = (byte) 255;
				}
			}
		}
		return out;
	}

	static int ceilDiv(int a, int b) {
		return (a + b - 1) / b;
	}

	public static byte[] build(Chart c) {
		// tiles, level 0 first, row-major
		List<byte[]> tiles = new ArrayList<>();
		for (int level = 0; level < c.levels; level++) {
			int lw = ceilDiv(c.width, 1 << level), lh = ceilDiv(c.height, 1 << level);
			int cols = ceilDiv(lw, 256), rows = ceilDiv(lh, 256);
			for (int ty = 0; ty < rows; ty++) {
				for (int tx = 0; tx < cols; tx++) {
					int tw = Math.min(256, lw - tx * 256), th = Math.min(256, lh - ty * 256);
					// Every tile is encoded at the full 256 x 256, even at the edges. Pixels
					// beyond tw/th carry pattern colours but are marked transparent in the mask.
					int[] img = new int[65536];
					boolean[] mask = new boolean[65536];
					for (int y = 0; y < 256; y++) {
						for (int x = 0; x < 256; x++) {
							int[] p = pattern(level, tx, ty, x, y);
							img[y * 256 + x] = p[0] << 16 | p[1] << 8 | p[2];
							mask[y * 256 + x] = opaque(level, tx, ty, tw, th, x, y);
						}
					}
					// Alternates the two encodings: (tx + ty + level) % 3 == 2 picks the global
					// palette, for example level 0 tiles (2,0) and (1,1).
					tiles.add(encodeTile(img, (tx + ty + level) % 3 == 2, mask));
				}
			}
		}

		// metadata block
		double[] b1, b2;
		if (c.tmCentralMeridian == null) {
			b1 = merc(c.lat1, c.lon0);
			b2 = merc(c.lat0, c.lon1);
		} else {
			b1 = tm(c, c.lat1, c.lon0);
			b2 = tm(c, c.lat0, c.lon1);
		}
		Out meta = new Out();
		meta.guid(c.uuid);
		meta.i32(c.pid);
		meta.i32(c.modbit);
		for (String s : new String[] { "kap/path", "MODULE-A", c.setName, "XX", c.title, "test subtitle" }) meta.str(s);
		meta.i16(7);
		meta.str("");
		meta.date4(2024, 5, 17);
		for (String s : new String[] { "ed 1", "publisher", "(c) test", "", "", "", "", "legend.lgd", "notes" }) meta.str(s);
		meta.u8(1);
		meta.f64(0.0);
		meta.date4(2030, 1, 1);
		meta.f64(0.0);
		meta.str("author.lgd");
		meta.i32(1);
		meta.u8(1);
		meta.str("web");
		meta.str("http://localhost/");
		meta.u8(2);
		meta.f64(-0.5); meta.f64(-0.5);
		meta.f64(c.width - 0.5); meta.f64(c.height - 0.5);
		meta.f64(b1[0]); meta.f64(b1[1]);
		meta.f64(b2[0]); meta.f64(b2[1]);
		if (c.tmCentralMeridian == null) {
			meta.u8(0);
		} else {
			meta.u8(2);
			meta.f64(Math.toRadians(c.tmCentralMeridian));
			meta.f64(0.0);
		}

		Out text = new Out();
		text.str("release 1");
		text.dateTime(2024, 5, 1, 0);
		text.dateTime(2025, 5, 1, 0);
		text.dateTime(2024, 6, 1, 12);
		Out key = new Out();
		key.i32(0);

		// assemble
		int hdrLen = 12 + 168;
		byte[] metaBlk = encrypt(meta.toBytes()), textBlk = encrypt(text.toBytes()), keyBlk = encrypt(key.toBytes());
		// Offsets are accumulated in the same order the blocks are appended below: meta, text,
		// key, tiles, page table. Changing one order without the other shifts every offset.
		long pos = hdrLen;
		long metaOff = pos; pos += metaBlk.length;
		long textOff = pos; pos += textBlk.length;
		long keyOff = pos; pos += keyBlk.length;
		Out page = new Out();
		for (byte[] t : tiles) {
			// Each tile gets one 16-byte page entry: an int64 file offset, an int32 length and an
			// int32 0.
			page.i64(pos);
			page.i32(t.length);
			page.i32(0);
			pos += t.length;
		}
		long pageOff = pos;
		byte[] pageBytes = page.toBytes();

		Out hdr = new Out();
		hdr.bytes("Stc DKW2".getBytes(StandardCharsets.US_ASCII));
		hdr.i32((2 << 24) | (1 << 16) | 1);
		hdr.i64(0); hdr.i64(0);
		hdr.i64(pageOff); hdr.i64(pageBytes.length); hdr.i64(tiles.size());
		hdr.i64(0); hdr.i64(0);
		hdr.i64(0); hdr.i64(0); hdr.i64(0);
		hdr.i64(0); hdr.i64(0); hdr.i64(0);
		hdr.i64(textOff); hdr.i64(textBlk.length);
		hdr.i64(keyOff); hdr.i64(keyBlk.length);
		hdr.i64(metaOff); hdr.i64(metaBlk.length);
		hdr.i32(c.width); hdr.i32(c.height); hdr.i32(c.levels);
		hdr.i32(0);
		hdr.bytes(metaBlk);
		hdr.bytes(textBlk);
		hdr.bytes(keyBlk);
		for (byte[] t : tiles) hdr.bytes(t);
		hdr.bytes(pageBytes);
		return hdr.toBytes();
	}

	static double[] merc(double latDeg, double lonDeg) {
		double s = Math.sin(Math.toRadians(latDeg));
		// Ellipsoidal Mercator northing: 0.5·ln(((1+s)/(1-s))·((1-Es)/(1+Es))^E) equals
		// ln(tan(π/4+φ/2)·((1-Es)/(1+Es))^(E/2)). At the equator s = 0, so y = 0.
		double y = A * 0.5 * Math.log(((1 + s) / (1 - s)) * Math.exp(E * Math.log((1 - E * s) / (1 + E * s))));
		return new double[] { A * Math.toRadians(lonDeg), y };
	}

	static double[] tm(Chart c, double latDeg, double lonDeg) {
		Projection p = new Projection();
		p.projectionType = Projection.ProjectionType.TRANSVERSEMERCATOR;
		p.centralMeridian = Math.toRadians(c.tmCentralMeridian);
		p.scaleFactor = 1.0;
		com.seltefen.util.Vec2 v = new GeodeticCalibration().projectTransverse(
				new com.seltefen.util.LatLong(Math.toRadians(latDeg), Math.toRadians(lonDeg)), p);
		return new double[] { v.x, v.y };
	}

	/** Data XOR (0xA6 + i), then the XOR of the stored bytes as LE int32 words. */
	static byte[] encrypt(byte[] plain) {
		byte[] enc = new byte[plain.length];
		// The key byte is the low 8 bits of 0xA6 + i, so it wraps: i = 90 gives 0x100, key 0x00.
		for (int i = 0; i < plain.length; i++) enc[i] = (byte) (plain[i] ^ (0xA6 + i));
		// Zero padding to a multiple of four exists only for the checksum and is not stored. For
		// example, 5 bytes become 8 and are read as two LE words; the output is always the input
		// length plus 4.
		byte[] pad = java.util.Arrays.copyOf(enc, (enc.length + 3) / 4 * 4);
		ByteBuffer bb = ByteBuffer.wrap(pad).order(ByteOrder.LITTLE_ENDIAN);
		int sum = 0;
		while (bb.hasRemaining()) sum ^= bb.getInt();
		Out o = new Out();
		o.bytes(enc);
		o.i32(sum);
		return o.toBytes();
	}

	// ------------------------------------------------------------------------ tile codec

	static int bitLen(int i) {
		// Bits needed to write i, at least 1: bitLen(0) = bitLen(1) = 1, bitLen(2) = 2,
		// bitLen(256) = 9.
		return Math.max(1, 32 - Integer.numberOfLeadingZeros(i));
	}

	static int[] block(int[] img, int bi, int bj) {
		int[] px = new int[256];
		for (int r = 0; r < 16; r++)
			for (int c = 0; c < 16; c++) px[r * 16 + c] = img[(bi * 16 + r) * 256 + bj * 16 + c];
		return px;
	}

	static int[] sortedDistinct(int[] values) {
		TreeSet<Integer> set = new TreeSet<>();
		for (int v : values) set.add(v);
		int[] out = new int[set.size()];
		int k = 0;
		for (int v : set) out[k++] = v;
		return out;
	}

	static int indexOf(int[] sorted, int v) {
		return java.util.Arrays.binarySearch(sorted, v);
	}

	static byte[] bgr(int rgb) {
		return new byte[] { (byte) rgb, (byte) (rgb >> 8), (byte) (rgb >> 16) };
	}

	/** rgb values are 0xRRGGBB; stored 24-bit values are B | G << 8 | R << 16, the same number. */
	static void putRuns(Bits bw, int[] seq, int bits) {
		// Each group starts with a 1-bit flag and an 8-bit count one less than its length, so a
		// group holds 1 to 256 items. For example, [5,5,5,7,8] gives the run (1, 2, 5) and then
		// the literal (0, 1, 7, 8).
		int k = 0;
		while (k < seq.length) {
			int j = k;
			while (j + 1 < seq.length && seq[j + 1] == seq[k] && j + 1 - k < 255) j++;
			if (j > k) {
				bw.put(1, 1);
				bw.put(j - k, 8);
				bw.put(seq[k], bits);
				k = j + 1;
			} else {
				j = k;
				while (j + 1 < seq.length && seq[j + 1] != seq[j] && j + 1 - k < 255) j++;
				bw.put(0, 1);
				bw.put(j - k, 8);
				for (int i = k; i <= j; i++) bw.put(seq[i], bits);
				k = j + 1;
			}
		}
	}

	static byte[] encodeTile(int[] img, boolean global, boolean[] mask) {
		Out out = new Out();
		if (global) {
			int[] pal = sortedDistinct(img);
			int cbits = bitLen(pal.length);
			out.i16(pal.length);
			for (int c : pal) out.bytes(bgr(c));
			Bits bw = new Bits();
			for (int bi = 0; bi < 16; bi++) {
				for (int bj = 0; bj < 16; bj++) {
					int[] px = block(img, bi, bj);
					for (int i = 0; i < 256; i++) px[i] = indexOf(pal, px[i]);
					int[] local = sortedDistinct(px);
					// Per-block 8-bit marker in the shared stream: 0 is followed by one global
					// index. A count of 2 to 253 is followed by that many global indices and then
					// the run-coded local indices, 1 bit wide for 2 colours. 255 is followed by
					// all 256 global indices raw.
					if (local.length == 1) {
						bw.put(0, 8);
						bw.put(local[0], cbits);
					} else if (local.length <= 253) {
						bw.put(local.length, 8);
						for (int v : local) bw.put(v, cbits);
						int[] lidx = new int[256];
						for (int i = 0; i < 256; i++) lidx[i] = indexOf(local, px[i]);
						putRuns(bw, lidx, bitLen(local.length - 1));
					} else {
						bw.put(255, 8);
						for (int v : px) bw.put(v, cbits);
					}
				}
			}
			out.bytes(bw.flush());
		} else {
			out.i16(0);
			for (int bi = 0; bi < 16; bi++) {
				for (int bj = 0; bj < 16; bj++) {
					int[] px = block(img, bi, bj);
					int[] cols = sortedDistinct(px);
					// Per-block byte marker: 0 is followed by one BGR colour. A count of 2 to 253
					// is followed by that many BGR colours and run-coded indices. 254 is followed
					// by run-coded 24-bit colours and 255 by 256 raw 24-bit colours. Each stream
					// is flushed to whole 32-bit words per block.
					if (cols.length == 1) {
						out.u8(0);
						out.bytes(bgr(cols[0]));
					} else if (cols.length <= 253 && (bi + bj) % 5 != 4) {
						out.u8(cols.length);
						for (int c : cols) out.bytes(bgr(c));
						int[] idx = new int[256];
						for (int i = 0; i < 256; i++) idx[i] = indexOf(cols, px[i]);
						Bits bw = new Bits();
						putRuns(bw, idx, bitLen(cols.length - 1));
						out.bytes(bw.flush());
					} else if (cols.length <= 253) {
						out.u8(254);
						Bits bw = new Bits();
						putRuns(bw, px, 24);
						out.bytes(bw.flush());
					} else {
						out.u8(255);
						Bits bw = new Bits();
						for (int c : px) bw.put(c, 24);
						out.bytes(bw.flush());
					}
				}
			}
		}
		// The opacity mask is written as int16 run lengths over all 65536 pixels, with the top bit
		// set for opaque runs and each run at most 0x7FFF. A fully opaque tile gives 0xFFFF,
		// 0xFFFF, 0x8002.
		int k = 0;
		while (k < 65536) {
			int j = k;
			while (j < 65536 && mask[j] == mask[k] && j - k < 0x7FFF) j++;
			int n = j - k;
			out.i16(mask[k] ? (0x8000 | n) : n);
			k = j;
		}
		return out.toBytes();
	}

	/** LSB-first bit stream packed into little-endian 32-bit words. */
	static class Bits {
		/**
		 * acc holds n pending bits, fewer than 32 between calls. No put here is wider than 24
		 * bits, so the long never needs more than 56.
		 */
		long acc = 0;
		int n = 0;
		Out out = new Out();

		void put(int value, int bits) {
			acc |= ((long) value & ((1L << bits) - 1)) << n;
			n += bits;
			while (n >= 32) {
				out.i32((int) acc);
				acc >>>= 32;
				n -= 32;
			}
		}

		byte[] flush() {
			if (n > 0) {
				out.i32((int) acc);
				acc = 0;
				n = 0;
			}
			return out.toBytes();
		}
	}

	static class Out {
		private final ByteArrayOutputStream b = new ByteArrayOutputStream();

		void bytes(byte[] d) { b.write(d, 0, d.length); }
		/**
		 * ByteArrayOutputStream.write(int) keeps only the low 8 bits; each wider writer below
		 * relies on this to emit little-endian bytes.
		 */
		void u8(int v) { b.write(v); }
		void i16(int v) { u8(v); u8(v >> 8); }
		void i32(int v) { i16(v); i16(v >> 16); }
		void i64(long v) { i32((int) v); i32((int) (v >> 32)); }
		void f64(double v) { i64(Double.doubleToLongBits(v)); }
		void str(String s) { byte[] d = s.getBytes(StandardCharsets.ISO_8859_1); i32(d.length); bytes(d); }
		void date4(int y, int m, int d) { i16(y); u8(m); u8(d); }
		void dateTime(int y, int mo, int d, int h) { i16(y); u8(mo); u8(d); u8(h); u8(0); u8(0); i16(0); }

		/** Windows GUID layout: Data1 u32 LE, Data2 u16 LE, Data3 u16 LE, then 8 bytes as stored. */
		void guid(UUID u) {
			long msb = u.getMostSignificantBits(), lsb = u.getLeastSignificantBits();
			i32((int) (msb >>> 32));
			i16((int) (msb >>> 16));
			i16((int) msb);
			// The last eight bytes are written most significant first, the order they appear in
			// the UUID string.
			for (int i = 7; i >= 0; i--) u8((int) (lsb >>> (8 * i)));
		}

		byte[] toBytes() { return b.toByteArray(); }
	}
}
