/*
 * Keeps a recorded GPS track in memory as a list of fixes, and reads and writes it in a compact
 * binary .trk format in the app's xtrack directory. Each fix's accuracy value (getHdop /
 * withAccuracy) is reused to hold the accumulated distance in metres from the first point.
 * addPoint fills it in as points arrive, accumulateDistance recomputes it for the whole track, and
 * save encodes it as decimetre deltas. load opens a file and passes its channel to readTrack,
 * which calls readHeader to parse the header and the 16-byte trailer before it decodes the
 * delta-compressed points. Coordinates are held in radians and are converted to degrees only for
 * GeoPoint distance calls.
 */
package com.seltefen.track;

import android.os.Environment;
import android.util.Log;

import com.gpxlib.writer.model.GpxSegment;
import com.gpxlib.writer.model.GpxWaypoint;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.util.ChannelReader;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Ipv4Address;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.osmdroid.util.GeoPoint;

/**
 * A track stored as a list of GpsFix points.
 */
@SuppressWarnings("serial")
public class NavTrack extends ArrayList<GpsFix> {

	// File format identifiers
	private static String FILE_HEADER = "WGPS4L_TrackFile";
	/**
	 * Format versions are packed as four octets and ordered with compareOctets. readHeader accepts
	 * FORMAT_C through FORMAT_H inclusive, and save always writes FORMAT_G.
	 */
	public final static Ipv4Address
			FORMAT_A = new Ipv4Address(0, 0, 0, 1),
			FORMAT_B = new Ipv4Address(1, 0, 0, 1),
			FORMAT_C = new Ipv4Address(0, 0, 1, 1),
			FORMAT_D = new Ipv4Address(0, 0, 2, 1),
			FORMAT_E = new Ipv4Address(0, 0, 3, 1), // added track color
			FORMAT_F = new Ipv4Address(0, 0, 4, 1), // added line width property (integer)
			FORMAT_G = new Ipv4Address(0, 0, 5, 1), // changed line width property to float
			FORMAT_H = new Ipv4Address(0, 0, 6, 1);

	// Fields
	private double storedLength = -1;
	/**
	 * Name of the file within the xtrack directory, not a full path. An empty value makes
	 * getFileName and save derive one from name.
	 */
	private String fileName = "";
	public String name = "";
	/**
	 * When false, the file carries no time fields. save sets it from whether the first point has a
	 * positive time.
	 */
	public boolean hasTimes = true;
	/**
	 * Kept as a long because the file stores it with writeLong and readLong. readHeader uses this
	 * same value for formats older than FORMAT_E.
	 */
	public long color = 0xFFFF0000;
	public float width = 1.0F;
	/**
	 * Point count read from the file trailer. readTrack may replace it with the number of points
	 * it actually parsed.
	 */
	public int pointCount = 0;

	/**
	 * Set to true at the start of save and back to false only after a successful write.
	 */
	private Boolean saving;
	/**
	 * Number of points decoded by readTrack. It is -1 when reading stopped on an IOException.
	 */
	private int readCount;

	/* (non-Javadoc)
	 * @see java.util.ArrayList#add(java.lang.Object)
	 */
	@Override
	public boolean add(GpsFix o) {
		// Routed through addPoint so that every point added as a list element also gets its
		// accumulated distance.
		return addPoint(o);
	}

	@Override
	public GpsFix get(int i) {
		return pointAt(i);
	}

	/**
	 * The default name is the creation time formatted by formatTime, with dots in the time part.
	 */
	public NavTrack() {
		Log.d("StNavTrack", "new StNavTrack");
		this.saving = false;
		if (this.name.equals(""))
			this.name = formatTime(System.currentTimeMillis());
	}

	public NavTrack(String fileName) {
		this();
		this.fileName = fileName;
	}

	public boolean addPoint(GpsFix p) {
		// The first point starts the running distance at 0 metres. Points that already carry a
		// value other than -1 are stored unchanged.
		if (size() == 0 && p.getHdop() == -1) {
			p.withAccuracy(0);
		}
		if (size() > 0 && p.getHdop() == -1) {
			// accumulate the distance from the previous point
			GpsFix last = pointAt(size()-1);
			double accuracy = last.getHdop();
			if (accuracy < 0) accuracy = 0;
			// Accumulated distance is the previous point's stored value plus the great-circle step
			// to this point. A negative previous value counts as 0. The coordinates are converted
			// from radians to degrees because GeoPoint takes degrees.
			p.withAccuracy(accuracy +last.distanceTo(new GeoPoint(Math.toDegrees(p.getLatitude()), Math.toDegrees(p.getLongitude()))) );
		}
		return super.add(p);
	}

	public GpsFix pointAt(int index) {
		return super.get(index);
	}

	public NavTrack(GpxSegment segment) {
		this();
		this.name = segment.getName();			
		ArrayList<GpxWaypoint> points = segment.getPoints();
		for (int i = 0; i < points.size(); i++) {
			GpxWaypoint pt = points.get(i);
			// GPX degrees become radians to match the rest of the track. A waypoint without a time
			// gets -1.
			GpsFix p = new GpsFix(
				Float.NaN, Float.NaN, Math.toRadians(pt.getLatitude()), Math.toRadians(pt.getLongitude()),
				(pt.getTime() != null ? pt.getTime().getTime() : -1));

			addPoint(p);
		}
		// Recomputes the accumulated distance of every point along the segment, replacing the
		// values that addPoint set.
		pointAt(size() - 1).withAccuracy(accumulateDistance(size() - 1));
		pointCount = readCount = size();
	}

	public String getFileName() {
		// The derived name is cached in fileName, so later renames of name do not change it.
		if (fileName.equals("")) {
			fileName = DisplayUtils.sanitizeFileName(name) + ".trk";
		}
		return fileName;
	}

	public static ArrayList<String> listTrackFiles(boolean legacy_only) {
		File trackdir = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/");
		if (!trackdir.exists()) trackdir.mkdirs();
		// Legacy mode reports only the single legacy file name, and only when that file exists. An
		// empty list means it is absent.
		if (legacy_only) {
			ArrayList<String> legacy_list = new ArrayList<String>();
			if ((new File(trackdir, "WinGPSMLTrackFile.trk")).exists())
				legacy_list.add("WinGPSMLTrackFile.trk");
			return legacy_list;
		} else {
			String[] fileList = trackdir.list();
			if (fileList == null) return new ArrayList<String>(0);
			ArrayList<String> trkList = new ArrayList<String>();
			for (String file : fileList) {
				// Every regular file is listed whatever its extension. Subdirectories are skipped.
				if ((new File(DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/" + file)).isFile()) {
					trkList.add(file);
				}
			}
			return trkList;
		}
	}

	/*
	 * Loads a track file from the xtrack directory.
	 */
	public static NavTrack load(String name) {

		// Returns null without touching the file when external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return null;

		String fileName = DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/" + name;

		FileInputStream fileInputStream = null;
		NavTrack track = null;
		try {
			fileInputStream = new FileInputStream(fileName);
			track = readTrack(fileInputStream.getChannel());
			if (track != null) {
				// Keeps the bare name rather than the full path, so save writes back to the same
				// file.
				track.fileName = name;
				Log.d("jdoe", "Loaded track file: " + name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			track = null;
		} finally {
			// track is null here both when the header was rejected and after any exception, so one
			// log line covers both cases.
			if (track == null) {
				Log.d("StNavTrack", "Error loading track file: " + name);
			}
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return track;
	}

	private static NavTrack readTrack(FileChannel inChannel) throws IOException {
		
		NavTrack track = new NavTrack();
		
		if (!readHeader(inChannel, track)) {
			return null;
		}
		
		// Times are in the day units that fromExcelDate reads. One delta tick is 1/17280000 day,
		// which is 5 ms. For example, 1 s equals 200 ticks.
		double 
			time_secs = 0, 
			PositionUpdate_interval = 5.787037037037037e-08; // 1/17280000
		int
			lon_prev = 0,
			lat_prev = 0,
			addedDistance_deci_m = 0,
			pointCount = 1;
		
		//First datapoint takes up different storage space
		if (track.hasTimes) {		
			time_secs = DisplayUtils.readDouble(inChannel); 
		}			
		lon_prev = DisplayUtils.readInt(inChannel);
		lat_prev = DisplayUtils.readInt(inChannel);
		
		// The first point is stored as a full time (when present) and two absolute ints, which
		// seed the running values for the deltas.
		track.addPoint(makePoint(time_secs, lon_prev, lat_prev, addedDistance_deci_m));
		
		try { // read as many datapoints as possible, the pointCount field may be erroneous
			
			// Stops before the 16-byte trailer that readHeader already parsed, so the trailer is
			// never decoded as a point.
			while (inChannel.position() < inChannel.size() - 16) {
				
				if (track.hasTimes) {
					int timeDelta = DisplayUtils.readUnsignedShort(inChannel);
					// 65535 is the escape value: a full double time follows instead of a delta.
					// With a delta, the time advances by at most 65534 ticks, about 327.67 s.
					if (timeDelta == 65535) {
						time_secs = DisplayUtils.readDouble(inChannel);
					} else {
						time_secs += timeDelta * PositionUpdate_interval;
					}					
				}
				
				// The ints are read in the order save writes them, so the first one is save's
				// latInt. It is passed on as the third GpsFix argument, the same slot the GPX
				// constructor fills with latitude.
				short lonDelta = DisplayUtils.readShort(inChannel);
	          	// A first short of 32767 marks an escape: two absolute ints follow in place of two
	          	// short deltas.
	          	if (lonDelta == 32767) {
	          		lon_prev = DisplayUtils.readInt(inChannel);
	          		lat_prev = DisplayUtils.readInt(inChannel);
	          	} else {
	          		lon_prev += lonDelta;
	          		lat_prev += DisplayUtils.readShort(inChannel);
	          	}
	          	
	          	int distanceDelta = DisplayUtils.readUnsignedShort(inChannel);
	          	// Distance is in decimetres. 65535 means a full int total follows, and any other
	          	// value is added to the running total.
	          	if (distanceDelta == 65535) {         
	          		addedDistance_deci_m = DisplayUtils.readInt(inChannel);
	            } else {
	            	addedDistance_deci_m += distanceDelta;
	            }
	          	
	          	track.addPoint(makePoint(time_secs, lon_prev, lat_prev, addedDistance_deci_m));
	          	
	          	pointCount++;
			}
			
		} catch (IOException e) {
			// A truncated file keeps the points read so far, but readCount becomes -1, so the
			// guess on the next line is not applied.
			pointCount = -1;
			Log.e("jdoe", "StNavTrack: file reading ended prematurely");
		}
		
		track.readCount = pointCount;
		// If the trailer's count is below 2 while at least 2 points were parsed, the parsed count
		// is used instead.
		if (track.pointCount < 2 && track.readCount >= 2) track.pointCount = track.readCount; // guess overwritten pointCount from erroneous file
			
		return track;
	}

	public static boolean readHeader(FileChannel inChannel, NavTrack track) throws IOException {

		// Reads the first 20 bytes little-endian: the 16-character ASCII tag, then the packed
		// format int read on the next lines.
		ByteBuffer buffer = DisplayUtils.readLeBuffer(inChannel, 20);

		// check the file header
		if (!DisplayUtils.matchesAsciiTag(FILE_HEADER, buffer)) {
			return false;
		}

		int value = buffer.getInt();
		Ipv4Address format = new Ipv4Address(value);

		// only supported format versions
		if ((format.compareOctets(FORMAT_C) >= 0) && (format.compareOctets(FORMAT_H) <= 0)) {

			if (format.equals(FORMAT_C)) {
				// FORMAT_C stores its name through ChannelReader and has no hasTimes byte. Its
				// files always carry times.
				track.name = ChannelReader.readString(inChannel);
				track.hasTimes = true;
			} else {
				track.name = DisplayUtils.readString(inChannel);
				track.hasTimes = DisplayUtils.readByte(inChannel) != 0;
			}

			if (format.compareOctets(FORMAT_E) < 0) {
				track.color = 0xFFFF0000;
			} else {
				track.color = DisplayUtils.readLong(inChannel);
			}

			// FORMAT_F stores the width as an int and FORMAT_G/H as a float. Formats before F use
			// the default of 1.0.
			if (format.compareOctets(FORMAT_F) < 0) {
				track.width = 1.0F;
			}

			if (format.equals(FORMAT_F)) {
				track.width = DisplayUtils.readInt(inChannel);
			}

			if (format.equals(FORMAT_G) || format.equals(FORMAT_H)) {
				track.width = DisplayUtils.readFloat(inChannel);
			}

			// The stream position is saved so the point data can be read after jumping to the
			// trailer. The position is restored below.
			long pos = inChannel.position();
			inChannel.position(inChannel.size() - 16L);

			// The trailer layouts differ. FORMAT_C puts the length int before the time, while
			// later formats put the time first. Both end with the point count, 16 bytes in all.
			if (format.equals(FORMAT_C)) {
				value = DisplayUtils.readInt(inChannel);
				DisplayUtils.readDouble(inChannel); // skip time stamp

				// In FORMAT_C a negative stored length rejects the whole file. Later formats only
				// mark the length as unknown with -1.
				if (value < 0) {
					return false;
				}

				// The stored length is in decimetres. For example, 12345 becomes 1234.5 m.
				track.storedLength = 0.1 * (double)value;
				
			} else {
				
				DisplayUtils.readDouble(inChannel); // skip time stamp
				value = DisplayUtils.readInt(inChannel);
				
				if (value >= 0) {
					track.storedLength = 0.1 * (double)value;
				} else {
					track.storedLength = -1.0;
				}
			}
			
			track.pointCount = DisplayUtils.readInt(inChannel);
			inChannel.position(pos);

			return true;
		}
		return false;
	}

	public String save() {
		Log.d("StNavTrack", "saving to trk-file: " + size());

		saving = true;
		// Saving needs at least two points, because the trailer and the deltas assume a first
		// point and at least one following point.
		if (size() < 2) return "Not enough datapoints.";
		
		// detect times
		hasTimes = (pointAt(0).getTime() > 0);

		File trackdir = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/");
		if (!trackdir.exists()) trackdir.mkdirs();

		// make sure a filename is set
		if (fileName.equals("")) {
			fileName = DisplayUtils.sanitizeFileName(name) + ".trk";
		}

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fileOutputStream = null;
			String path = DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/" + fileName;
			// The data goes to a .tmp file next to the target and is renamed only after a full
			// write and close. A failure therefore leaves the existing .trk in place.
			String tmpPath = path.substring(0, path.lastIndexOf(".")) + ".tmp";

			try {
				fileOutputStream = new FileOutputStream(tmpPath);
				FileChannel channel = fileOutputStream.getChannel();

				DisplayUtils.writeAscii(channel, FILE_HEADER);
				DisplayUtils.writeInt(channel, FORMAT_G.toReversedPackedInt());
				DisplayUtils.writePrefixedLatin1(channel, name);

				DisplayUtils.writeByte(channel, hasTimes ? (byte) 1 : (byte)0);
				DisplayUtils.writeLong(channel, color);
				DisplayUtils.writeFloat(channel, width);

				if (hasTimes) DisplayUtils.writeDouble(channel, pointAt(0).getFixTime());
				int latInt = 0;
				int lonInt = 0;

				// Radians times 63781370 (the 6378137 m equatorial radius times ten) give
				// decimetres of arc. makePoint multiplies by the reciprocal, 1.5678559e-08, to
				// convert back.
				int latFirst = (int) (pointAt(0).getLatitude() * 6.378137000000001E07);
				int lonFirst = (int) (pointAt(0).getLongitude() * 6.378137000000001E07);
				double timeFirst = pointAt(0).getFixTime();

				double distance = 0.0;           // meter
				int distanceInt = 0;		// deci-meter

				int distIntPrev = 0;

				DisplayUtils.writeInt(channel, latFirst);
				DisplayUtils.writeInt(channel, lonFirst);

				double lat1 = 0.0, lon1 = 0.0;

				double timePrev = timeFirst;
				for (int i = 1; i < size(); i++) {
					latInt = (int) (pointAt(i).getLatitude() * 6.378137000000001E07);
					lonInt = (int) (pointAt(i).getLongitude() * 6.378137000000001E07);

					distance = pointAt(i).getHdop();

					// Points with no accumulated distance get the previous total plus the step
					// from the previous point. The running total is taken from distIntPrev.
					if (distance == -1) {	// there are no accumulated distances yet
						lat1 = Math.toDegrees(pointAt(i - 1).getLatitude());
						lon1 = Math.toDegrees(pointAt(i - 1).getLongitude());
						distance = distIntPrev * 0.1 + pointAt(i).distanceTo(new GeoPoint(lat1, lon1));
					}

					distanceInt = (int)(distance * 10.0);

					double timeFloat = pointAt(i).getFixTime();

					// The time delta is counted in 1/200 s ticks (17280000 per day). Deltas of
					// 65535 ticks or more are written as the escape value followed by the full
					// double.
					int lngDelta = (int) Math.round((pointAt(i).getFixTime() - timePrev) * 17280000.0);

					if (hasTimes) {
						if (lngDelta >= 65535) {
							DisplayUtils.writeUnsignedShort(channel, 65535);
							DisplayUtils.writeDouble(channel, timeFloat);
						} else {
							DisplayUtils.writeUnsignedShort(channel, lngDelta);
						}
					}

					// latFirst and lonFirst are moved to the current point at the end of each
					// pass, so each delta is relative to the previous point. A delta too large for
					// a short is written as the 32767 marker plus both absolute ints.
					int latDelta = latInt - latFirst;
					int lonDelta = lonInt - lonFirst;

					if ((Math.abs(latDelta) < 32767)  && (Math.abs(lonDelta) < 32767)) {
						DisplayUtils.writeShort(channel, (short) latDelta);
						DisplayUtils.writeShort(channel, (short) lonDelta);
					} else {
						DisplayUtils.writeShort(channel, (short) 32767);
						DisplayUtils.writeInt(channel, latInt);
						DisplayUtils.writeInt(channel, lonInt);
					}

					// The distance delta is also in decimetres. A delta of 65535 or more is sent
					// as the escape value followed by the absolute total.
					int  distReal = distanceInt - distIntPrev;

					if (distReal >= 65535 ) {
						DisplayUtils.writeUnsignedShort(channel, 65535);
						DisplayUtils.writeInt(channel, distanceInt);
					} else {
						DisplayUtils.writeUnsignedShort(channel, distReal);
					}

					latFirst = latInt;
					lonFirst = lonInt;
					distIntPrev = distanceInt;
					timePrev = timeFloat;
				}
				 
				// Writes the trailer that readHeader expects for non-FORMAT_C files: last time,
				// total distance in decimetres, and point count.
				DisplayUtils.writeDouble(channel, timePrev);
				DisplayUtils.writeInt(channel, distanceInt);
				DisplayUtils.writeInt(channel, size());
								
				fileOutputStream.close();
				new File(tmpPath).renameTo(new File(path));

			} catch (Exception e) {
				e.printStackTrace();
				return "Error writing file.";
			} finally {
				if (null != fileOutputStream) {
					try { 
						fileOutputStream.close(); 
					} catch (IOException e) { 
						e.printStackTrace(); 
					}
				}
			}
		} else {
			return "External storage not available.";
		}
		saving = false;
		Log.d("StNavTrack", "saved to : " + fileName);
		return "";
	}

	public static String formatTime(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		String dateString = dateFormat.format(new Date(time));
		return dateString;
	}

	/*
	 * Creates a GpsFix from the values stored in a track file
	 */
	private static GpsFix makePoint(double time, int eastInt, int northInt, int addedDistance_deci_m) {
		// Multiplying by 1/63781370 turns the stored decimetre ints back into radians. The stored
		// distance is converted from decimetres to metres.
		return new GpsFix(Float.NaN, Float.NaN, eastInt * 1.567855942887398e-08, northInt * 1.567855942887398e-08,
				DisplayUtils.fromExcelDate(time).getTime()).withAccuracy((double) addedDistance_deci_m * .1);
	}

	public static void deleteFile(String name) {
		File trk = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/" + name);
		if (!trk.delete()) Log.e("jdoe", "Error deleting "+name);
	}

	public static String renameTrack(String oldName, String newName) {
		Boolean success = false;
		NavTrack track = NavTrack.load(oldName);
		if (track == null) return "Error loading file.";

		track.name = newName;
		// The legacy file keeps its file name, and only its display name changes.
		if(!oldName.equals("WinGPSMLTrackFile.trk")) track.fileName = DisplayUtils.sanitizeFileName(track.name) + ".trk";

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File oldfile = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/" + oldName);
			File newfile = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/" + track.fileName);
			// The file is moved first so that save, which writes to track.fileName, replaces it in
			// its new location.
			success = oldfile.renameTo(newfile);
		}
		String result = track.save();
		// If saving failed after a successful move, the file is moved back under its old name. The
		// save message is returned either way.
		if (result.length() > 0 && success) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File newfile = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/" + track.fileName);
				File oldfile = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/xtrack/" + oldName);
				success = newfile.renameTo(oldfile);
			}
		}
		return result;
	}

	public float calculateDistance() {

		Log.d("jdoe", "StNavTrack start calculating");
		// For an empty track the index is -1, so the loop in accumulateDistance is skipped and the
		// result is 0.
		return (float) accumulateDistance(size() - 1);
	}

	/*
	 * Track Duration
	 */
	public long getDuration() {
		// The difference of the last and first point times, in the units that getTime returns.
		// Points without times carry -1.
		return (pointAt(size() - 1).getTime() - pointAt(0).getTime());
	}

	private double accumulateDistance(int index) {
		double distance = 0.0;

		if (index == 0) return 0.0;

		// Each step is measured from point i-1 to point i and added to the running total. The
		// total is stored into point i, which overwrites what addPoint set.
		for (int i = 1; i <= index; i++) {
			// distance from the previous point, coordinates as decimal degrees
			double distance_deci_m = pointAt(i - 1).distanceTo(new GeoPoint(Math.toDegrees(pointAt(i).getLatitude()),
					Math.toDegrees(pointAt(i).getLongitude())));

			distance += distance_deci_m;
			
			// update accumulated distance
			pointAt(i).withAccuracy(distance);
		}
		
		Log.d("jdoe", "StNavTrack distance m " + distance);
		return distance;
	}

}
