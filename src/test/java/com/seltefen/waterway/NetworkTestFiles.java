package com.seltefen.waterway;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.Ipv4Address;
import com.seltefen.util.LatLong;
import com.seltefen.util.Vec3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a small waterway network file in format version 1, 2 or 3 (the layout the readers
 * expect). The network, the same in every version:
 *
 * <pre>
 *  J0 --R0-- J1 --R1 (low fixed bridge)-- J2 --R4 (lock at 500 m)-- J4
 *              \                         /
 *               R2 ------ J3 ------- R3
 * </pre>
 * R1 lies in region INLANDBELGIUMLUXEMBURG, all others in INLANDNETHERLANDS. All reaches belong to
 * route "Testvaarweg", whose records are a VHF sector (20, "Sector A") and a shipping class (1,
 * recreation only); R0's section refers to both.
 */
public class NetworkTestFiles {

	/** Junction positions, degrees (latitude, longitude). */
	static final double[][] JUNCTIONS = { { 52.0, 5.0 }, { 52.0, 5.01 }, { 52.0, 5.02 }, { 52.008, 5.015 }, { 52.0, 5.03 } };
	/** Reaches: from junction, to junction, region. */
	static final int[][] REACHES = { { 0, 1, 3 }, { 1, 2, 4 }, { 1, 3, 3 }, { 3, 2, 3 }, { 2, 4, 3 } };
	static final String[] NAMES = { "Noordkanaal", "Brugvak", "Omweg West", "Omweg Oost", "Zuidkanaal" };
	static final float SPEED = 5.0f;
	static final double LOCK_AT = 500.0;
	/** Clearance of the fixed bridge on R1 (canal level). */
	static final float BRIDGE_CLEARANCE = 2.0f;
	static final String[] ADMIN = { "RWS Oost", "Oost", "Rijkswaterstaat", "Kanaalweg 1", "1234 AB", "Arnhem",
			"026-1234567", "026-7654321", "info@example.org", "Beheer" };

	static LatLong junction(int i) {
		return new LatLong(Math.toRadians(JUNCTIONS[i][0]), Math.toRadians(JUNCTIONS[i][1]));
	}

	static Vec3 ecef(int junction) {
		return GeodeticCalibration.latLonToEcef(junction(junction));
	}

	/** Length of reach r: the straight distance between its junctions. */
	static double length(int r) {
		return GeometryUtils.distance(ecef(REACHES[r][0]), ecef(REACHES[r][1]));
	}

	/** Point at the given distance along reach r. */
	static Vec3 along(int r, double distance) {
		Vec3 p = new Vec3();
		GeometryUtils.lerp(p, ecef(REACHES[r][0]), ecef(REACHES[r][1]), distance / length(r));
		return p;
	}

	public static File write(File file, int version) throws Exception {
		Out o = new Out();
		byte[] tag = WaterwayNetwork.SIGNATURE.getBytes(StandardCharsets.US_ASCII);
		o.bytes.write(tag, 0, tag.length);
		o.i32(new Ipv4Address(version, 0, 0, 1).toPackedInt());
		o.guid(0);
		o.i32(0);
		o.i32(JUNCTIONS.length);
		o.i32(REACHES.length);
		o.i32(1);
		o.i32(2);
		if (version == 3)
			o.i32(1);

		for (int i = 0; i < JUNCTIONS.length; i++) {
			o.guid(10 + i);
			o.vec(ecef(i));
		}
		for (int r = 0; r < REACHES.length; r++)
			section(o, r);

		// the route with all reaches and its two records
		o.guid(30);
		o.i32(REACHES.length);
		o.i32(2);
		o.i8(1);
		o.str("Testvaarweg");
		for (int r = 0; r < REACHES.length; r++)
			o.i32(r);
		o.i8(6);
		o.f64(0);
		o.f64(0);
		o.i32(20);
		o.str("Sector A");
		o.i8(2);
		o.f64(0);
		o.f64(0);
		o.i8(1);

		if (version == 3) {
			o.i8(18);
			for (String s : ADMIN)
				o.str(s);
		}
		bridge(o, version);
		lock(o, version);

		FileOutputStream out = new FileOutputStream(file);
		out.write(o.bytes.toByteArray());
		out.close();
		return file;
	}

	private static void section(Out o, int r) {
		double len = length(r);
		o.guid(20 + r);
		o.i32(REACHES[r][0]);
		o.i32(REACHES[r][1]);
		o.i32(2);
		o.vec(along(r, len / 2));
		o.f64(len);
		o.f64(len);
		o.i8(REACHES[r][2]);
		double mark = (r == 1) ? len / 2 : (r == 4) ? LOCK_AT : -1;
		o.i32(mark < 0 ? 1 : 3);
		o.str(NAMES[r]);
		o.vec(ecef(REACHES[r][0]));
		o.f64(0);
		o.i32(r == 0 ? 1000 : -1);
		o.vec(ecef(REACHES[r][1]));
		o.f64(len);
		o.i32(-1);
		if (mark < 0) {
			segment(o, 0, len, r == 0 ? 2 : 0, -1);
		} else {
			segment(o, 0, mark, 0, -1);
			segment(o, mark, mark, 0, r == 1 ? 0 : 1);
			segment(o, mark, len, 0, -1);
		}
	}

	/** A section of a reach; R0's refers to route records 0 and 1. */
	private static void segment(Out o, double start, double end, int routeRefs, int element) {
		o.f64(start);
		o.f64(end);
		o.f32(SPEED);
		o.i32(routeRefs);
		o.i32(element);
		for (int i = 0; i < routeRefs; i++)
			o.i32(i);
	}

	/** Common head of a location. */
	private static void location(Out o, int version, int type, int id, int reach, double distance, String name, String code) {
		o.i8(type);
		o.i8(0);
		o.guid(id);
		o.vec(along(reach, distance));
		o.i32(reach);
		o.f64(distance);
		if (version == 3) {
			o.str(name);
			o.str(code);
			o.i32(0);
			for (int i = 0; i < 6; i++)
				o.str("");
			o.i32(0);
		} else {
			o.str(name);
			for (int i = 0; i < 6; i++)
				o.str("");
			for (int i = 0; i < 7; i++)
				o.str(ADMIN[i]);
			o.i8(18);
			o.str(ADMIN[7]);
			o.str(ADMIN[8]);
			o.i32(0);
		}
	}

	private static void level(Out o, float value, int type) {
		o.f32(value);
		o.i8(type);
		o.f32(0);
		o.i8(0);
	}

	/** A fixed-span bridge in the middle of R1, 8 m wide, 2 m clearance, 3 m over the sill. */
	private static void bridge(Out o, int version) {
		location(o, version, 1, 40, 1, length(1) / 2, "Lage brug", "B1");
		details(o, version, "", false);
		o.i8(0);
		o.i32(1);
		o.i8(14);
		o.i32(1);
		level(o, BRIDGE_CLEARANCE, 3);
		level(o, BRIDGE_CLEARANCE, 3);
		level(o, 3.0f, 3);
		o.f32(8.0f);
		o.str("");
		if (version == 3)
			o.str("Smalle doorvaart");
	}

	/**
	 * A lock on R4, VHF channel 18, open 09:00-18:00 every day of the year; on Easter Monday only
	 * 12:00-14:00.
	 */
	private static void lock(Out o, int version) {
		location(o, version, 3, 41, 4, LOCK_AT, "Sluis Zuid", "S1");
		details(o, version, "18", true);
		o.f32(1.5f);
		o.i8(0);
		o.i32(1);
		o.f32(0);
		o.f32(0);
		o.f32(100);
		o.f32(12);
		level(o, 3.5f, 3);
		level(o, 3.5f, 3);
		level(o, 3.5f, 3);
		o.i8(0);
		level(o, 0, 0);
		o.f32(110);
		o.f32(0);
		o.f32(11.5f);
		o.i32(1);
		o.str("Kolk 1");
		o.str("");
		if (version == 3)
			o.str("");
	}

	private static void details(Out o, int version, String name, boolean scheduled) {
		o.str("");
		o.str(name);
		o.i8(version == 3 ? 1 : 0);
		o.i32(scheduled ? 1 : 0);
		o.i32(scheduled ? 1 : 0);
		if (!scheduled)
			return;
		// all year (1 Jan - 31 Dec), every day 09:00-18:00
		o.i32(((12 << 8) | 31) | (((1 << 8) | 1) << 16));
		o.str("Hele jaar");
		o.i32(1);
		slots(o, version, 0x7F, 18, 9);
		// Easter Monday: 12:00-14:00 only
		o.i8(0);
		if (version == 3)
			o.i8(0);
		o.i8(0);
		o.i16(0);
		o.i8(0);
		o.i16(0);
		o.i8(3);
		o.i8(3);
		o.i32(1);
		slots(o, version, 0, 14, 12);
		o.i8(3);
		o.i16(0);
		o.i8(0);
	}

	/** A block with one slot for both kinds of vessel; the time range holds the end first. */
	private static void slots(Out o, int version, int days, int endHour, int startHour) {
		o.i8(days);
		o.i32(1);
		o.str("");
		o.i8(3);
		if (version == 3)
			o.i8(0);
		o.i32((endHour << 8) | ((startHour << 8) << 16));
	}

	private static class Out {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		void i8(int v) {
			bytes.write(v);
		}

		void i16(int v) {
			i8(v);
			i8(v >> 8);
		}

		void i32(int v) {
			i16(v);
			i16(v >> 16);
		}

		void f32(float v) {
			i32(Float.floatToIntBits(v));
		}

		void f64(double v) {
			long l = Double.doubleToLongBits(v);
			i32((int) l);
			i32((int) (l >> 32));
		}

		void vec(Vec3 v) {
			f64(v.x);
			f64(v.y);
			f64(v.z);
		}

		void str(String s) {
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			i32(b.length);
			bytes.write(b, 0, b.length);
		}

		void guid(int id) {
			for (int i = 0; i < 16; i++)
				i8(i == 15 ? id : i + 1);
		}
	}
}
