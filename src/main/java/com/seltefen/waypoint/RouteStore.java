/*
 * Reads and writes the route list as one binary file in the external files directory. The file
 * opens with a 23-byte block: the 11-byte ASCII tag, a packed version, the byte length of
 * everything after the block, and the route count. All route headers (UUID, label, creation time,
 * region flags, offset, size) follow, then each route's waypoint records in the same order. load
 * accepts versions from MIN_VERSION through VERSION_3 and skips fields that older versions lack.
 * save always writes CURRENT_VERSION in little-endian order and patches the length field once the
 * rest is written.
 */
package com.seltefen.waypoint;

import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Ipv4Address;
import com.seltefen.util.LatLong;
import com.seltefen.waterway.RegionFlags;
import com.seltefen.waterway.WaterwayNetwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.UUID;

public class RouteStore
{
	/**
	 * Versions are compared octet by octet: VERSION_1 adds creation times, VERSION_2 adds waypoint
	 * names, and VERSION_3 adds region flags and per-waypoint extra data.
	 */
	public static final Ipv4Address VERSION_3 = new Ipv4Address(1, 0, 0, 3);
	public static final Ipv4Address VERSION_2 = new Ipv4Address(1, 0, 0, 2);
	public static final Ipv4Address VERSION_1 = new Ipv4Address(1, 0, 0, 1);
	public static final Ipv4Address MIN_VERSION = new Ipv4Address(0, 0, 0, 1);
	public static final Ipv4Address CURRENT_VERSION = VERSION_3;

	private final String fileName;

	private final WaypointManager owner;

	/**
	 * Set by load and checked while parsing to decide which optional fields the file carries.
	 */
	private Ipv4Address fileVersion;

	/**
	 * Parsed header of one route, used during load.
	 */
	private class RouteHeader
	{
		public String uuid;
		public String label;
		public long createdAt;
		public long offset;
		public int size;
		public int flags;
	}

	/**
	 * One waypoint staged for writing; extraBytes and extraValue are written only when flags has
	 * bit 0x8.
	 */
	private class PointRecord
	{
		public byte[] nameBytes;
		public double x;
		public double y;
		public int flags;
		public byte[] extraBytes;
		public double extraValue;
	}

	/**
	 * Route staged by save; size counts the 4-byte waypoint count plus every point record.
	 */
	private class RouteRecord
	{
		public byte[] uuidBytes;
		public byte[] labelBytes;
		public long createdAt;
		public long offset;
		public int size;
		public int flags;
		public PointRecord[] points;
	}

	public RouteStore(WaypointManager owner, WaterwayNetwork network, String fileName)
	{
		this.owner = owner;
		this.fileName = fileName;
	}

	/**
	 * Returns false when the tag or version does not match, or when any exception is thrown while
	 * parsing; only an IOException from closing the stream escapes. Each header becomes a route
	 * through owner.loadRoute, and its waypoints are appended in file order.
	 */
	boolean load() throws IOException
	{
		File inputFile = new File(DisplayUtils.getExternalFilesDir() + "/" + fileName);
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(inputFile);
			FileChannel channel = fis.getChannel();

			// 11 tag bytes plus three 4-byte ints: version, payload length and route count.
			final int sectionSize = 23;

			// Read the header
			ByteBuffer buffer = DisplayUtils.readLeBuffer(channel, sectionSize);

			if (!DisplayUtils.matchesAsciiTag("StAppRoutes", buffer))
				return false;

			// version
			int routeVersion = buffer.getInt();
			this.fileVersion = new Ipv4Address(routeVersion);

			if (this.fileVersion.compareOctets(MIN_VERSION) < 0 || this.fileVersion.compareOctets(VERSION_3) > 0)
				return false;

			// payload
			int payload = buffer.getInt();
			int routeCount = buffer.getInt();
			// Everything after the first block is read at once, using the payload length that save
			// writes at byte 15.
			buffer = DisplayUtils.readLeBuffer(channel, payload);

			// Read the headers
			RouteHeader[] routeHeaders = new RouteHeader[routeCount];

			for (int i = 0; i < routeCount; i++)
			{
				routeHeaders[i] = new RouteHeader();

				routeHeaders[i].uuid = DisplayUtils.readPrefixedString(buffer);
				routeHeaders[i].label = DisplayUtils.readPrefixedString(buffer);

				// Files older than VERSION_1 have no creation time, so the load time is used
				// instead.
				if (this.fileVersion.compareOctets(VERSION_1) >= 0)
				{
					routeHeaders[i].createdAt = buffer.getLong();
				}
				else
				{
					routeHeaders[i].createdAt = System.currentTimeMillis();
				}

				// Each file bit from 0x01 to 0x400 maps to one RegionFlags constant, the inverse
				// of the mapping in save, so the two must keep the same order. Files without flags
				// get RegionFlags.ALL.
				if (this.fileVersion.compareOctets(VERSION_3) >= 0)
				{
					int rawFlags = buffer.getInt();
					
					routeHeaders[i].flags = 0;
					
                    if ((rawFlags & 0x01) == 1)
                    {
                        routeHeaders[i].flags |= RegionFlags.NORTH_SEA;
                    }
                    
                    if ((rawFlags & 0x02) == 2)
                    {
                        routeHeaders[i].flags |= RegionFlags.WADDEN_SEA;
                    }
                    
                    if ((rawFlags & 0x04) == 4)
                    {
                        routeHeaders[i].flags |= RegionFlags.IJSSELMEER_MARKERMEER;
                    }
                    
                    if ((rawFlags & 0x08) == 8)
                    {
                        routeHeaders[i].flags |= RegionFlags.INLAND_NETHERLANDS;
                    }
                    
                    if ((rawFlags & 0x10) == 16)
                    {
                        routeHeaders[i].flags |= RegionFlags.INLAND_BELGIUM_LUXEMBOURG;
                    }
                    
                    if ((rawFlags & 0x20) == 32)
                    {
                        routeHeaders[i].flags |= RegionFlags.INLAND_GERMANY;
                    }
                    
                    if ((rawFlags & 0x40) == 64)
                    {
                        routeHeaders[i].flags |= RegionFlags.INLAND_FRANCE;
                    }
                    
                    if ((rawFlags & 0x80) == 128)
                    {
                        routeHeaders[i].flags |= RegionFlags.INLAND_GREAT_BRITAIN;
                    }
                    
                    if ((rawFlags & 0x100) == 256)
                    {
                        routeHeaders[i].flags |= RegionFlags.BALTIC_SEA;
                    }
                    
                    if ((rawFlags & 0x200) == 512)
                    {
                        routeHeaders[i].flags |= RegionFlags.INLAND_DENMARK;
                    }
                    
                    if ((rawFlags & 0x400) == 1024)
                    {
                        routeHeaders[i].flags |= RegionFlags.INLAND_SWEDEN;
                    }					
				}
				else
				{
					routeHeaders[i].flags = RegionFlags.ALL;
				}

				// Offset and size are read only to advance the buffer; the bodies below are read
				// in sequence, not by offset.
				routeHeaders[i].offset = buffer.getLong();
				routeHeaders[i].size = buffer.getInt();
			}

			// Read the actual route data
			for (int i = 0; i < routeCount; i++)
			{
				// Bodies follow the headers in the same order, so header i pairs with the i-th
				// body; the header's region flags are passed to loadRoute.
				Route route = owner.loadRoute(UUID.fromString(routeHeaders[i].uuid),
						routeHeaders[i].label, routeHeaders[i].createdAt,
						routeHeaders[i].flags);

				int routeWaypoints = buffer.getInt();

				for (int j = 0; j < routeWaypoints; j++)
				{
					// Names exist from VERSION_2 on; earlier waypoints get an empty label, which
					// getLabel(true) shows as the index.
					String name = (this.fileVersion.compareOctets(VERSION_2) >= 0) ? DisplayUtils.readPrefixedString(buffer) : "";
					double x = buffer.getDouble();
					double y = buffer.getDouble();

					UUID uuid = null;
					double elevation = 0;

					// Bit 0x8 marks an extra UUID string and a double, which are passed to
					// addWaypoint as the waypoint's uuid and elevation.
					if (this.fileVersion.compareOctets(VERSION_3) >= 0)
					{
						int flags = buffer.getInt();

						if ((flags & 0x8) == 0x8)
						{
							uuid = UUID.fromString(DisplayUtils.readPrefixedString(buffer));
							elevation = buffer.getDouble();
						}
					}

					route.addWaypoint(x, y, name, uuid, elevation);
				}
			}
		}
		catch (Exception ex)
		{
			return false;
		}
		finally
		{
			if (fis != null)
				fis.close();
		}

		return true;
	}

	/**
	 * Builds every record in memory first so that all sizes are known, then writes the headers and
	 * bodies in one buffer after the 23-byte block. Opening the stream truncates the file.
	 * Exceptions reach the caller after the stream is closed.
	 */
	public boolean save(ArrayList<Route> routes) throws IOException
	{
		File outputFile = new File(DisplayUtils.getExternalFilesDir() + "/" + fileName);
		FileOutputStream fos = null;

		try
		{
			fos = new FileOutputStream(outputFile);

			FileChannel channel = fos.getChannel();
			ByteBuffer buffer = ByteBuffer.allocateDirect(23);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put("StAppRoutes".getBytes());
			buffer.putInt(CURRENT_VERSION.toPackedInt());
			// Placeholder for the payload length, overwritten at offset 15 once the length is
			// known.
			buffer.putInt(0);
			buffer.putInt(routes.size());

			buffer.flip();
			while (buffer.hasRemaining())
				channel.write(buffer);

			// Sits at 23 after the first block and is the base for the route offsets.
			long position = channel.position();
			
			// Running total of header and body bytes, which is the payload length.
			int old = 0;
			RouteRecord[] routeRecords = new RouteRecord[routes.size()];

			// Build the route records
			for (int i = 0; i < routes.size(); i++)
			{
				Route route = routes.get(i);

				routeRecords[i] = new RouteRecord();
				routeRecords[i].uuidBytes = route.getUuid().toString().getBytes("ISO-8859-1");
				routeRecords[i].labelBytes = route.getName().getBytes("ISO-8859-1");
				routeRecords[i].createdAt = route.getCreatedAt();
				routeRecords[i].offset = position;
				
	            // Translates the route's mode bits into the file's fixed layout, from 0x01 for
	            // NORTH_SEA up to 0x400 for INLAND_SWEDEN.
	            int flags = ((route.getMode() & RegionFlags.NORTH_SEA) == RegionFlags.NORTH_SEA) ? 0x01 : 0;
	            flags |= ((route.getMode() & RegionFlags.WADDEN_SEA) == RegionFlags.WADDEN_SEA) ? 0x02 : 0;
	            flags |= ((route.getMode() & RegionFlags.IJSSELMEER_MARKERMEER) == RegionFlags.IJSSELMEER_MARKERMEER) ? 0x04 : 0;
	            flags |= ((route.getMode() & RegionFlags.INLAND_NETHERLANDS) == RegionFlags.INLAND_NETHERLANDS) ? 0x08 : 0;
	            flags |= ((route.getMode() & RegionFlags.INLAND_BELGIUM_LUXEMBOURG) == RegionFlags.INLAND_BELGIUM_LUXEMBOURG) ? 0x10 : 0;
	            flags |= ((route.getMode() & RegionFlags.INLAND_GERMANY) == RegionFlags.INLAND_GERMANY) ? 0x20 : 0;
	            flags |= ((route.getMode() & RegionFlags.INLAND_FRANCE) == RegionFlags.INLAND_FRANCE) ? 0x40 : 0;
	            flags |= ((route.getMode() & RegionFlags.INLAND_GREAT_BRITAIN) == RegionFlags.INLAND_GREAT_BRITAIN) ? 0x80 : 0;
	            flags |= ((route.getMode() & RegionFlags.BALTIC_SEA) == RegionFlags.BALTIC_SEA) ? 0x100 : 0;
	            flags |= ((route.getMode() & RegionFlags.INLAND_DENMARK) == RegionFlags.INLAND_DENMARK) ? 0x200 : 0;
	            flags |= ((route.getMode() & RegionFlags.INLAND_SWEDEN) == RegionFlags.INLAND_SWEDEN) ? 0x400 : 0;				
				
				routeRecords[i].flags = flags;

				// Two 4-byte length prefixes plus createdAt, offset, flags and size add 32 bytes
				// to the string bytes; e.g. a 36-byte UUID string and a 1-byte label give 69.
				int headerBytes = routeRecords[i].uuidBytes.length + routeRecords[i].labelBytes.length + 4 + 4 + 8 + 8 + 4 + 4;
				old += headerBytes;
				
				// position now runs past every header counted so far, so the second loop places
				// the bodies after all headers.
				position += headerBytes;

				// Starts with the 4 bytes of the waypoint count.
				routeRecords[i].size = 4;
				
				if (route.getWaypointCount() > 0)
				{
					routeRecords[i].points = new PointRecord[route.getWaypointCount()];

					for (int j = 0; j < route.getWaypointCount(); j++)
					{
						Waypoint wp = route.getWaypoint(j);

						routeRecords[i].points[j] = new PointRecord();
						routeRecords[i].points[j].nameBytes = wp.getLabel(false).getBytes("ISO-8859-1");

						LatLong position2d = wp.getPosition();

						routeRecords[i].points[j].x = position2d.latitude;
						routeRecords[i].points[j].y = position2d.longitude;

						// The length prefix, latitude, longitude and flags add 24 bytes to the
						// name.
						routeRecords[i].size += routeRecords[i].points[j].nameBytes.length + 24;

						if (wp.getProfile() != null)
						{
							routeRecords[i].points[j].flags = 8;

							routeRecords[i].points[j].extraBytes = wp.getProfile().getUuid().toString().getBytes("ISO-8859-1");
							// Stores the position along the fairway as a fraction of its length,
							// e.g. 250 on a fairway of length 1000 gives 0.25. The extra data adds
							// a length prefix and a double, 12 bytes beyond the UUID bytes.
							routeRecords[i].points[j].extraValue = wp.getProfileParam() / wp.getProfile().getLength();
							
							routeRecords[i].size += routeRecords[i].points[j].extraBytes.length + 4 + 8;
						}
						else
						{
							routeRecords[i].points[j].flags = 0;
							routeRecords[i].points[j].extraBytes = null;
							routeRecords[i].points[j].extraValue = 0;
						}
					}
				}
			}

			// Now that the sizes are known, set the offsets and write the headers and waypoints
			for (int i = 0; i < routeRecords.length; i++)
			{
				// Offsets are reassigned here so each body starts where the previous one ended.
				// Continuing the example, a 23-byte block and one 69-byte header put the first
				// body at 92. With two unnamed plain waypoints its size is 4+24+24 = 52, giving a
				// payload of 121.
				routeRecords[i].offset = position;

				position += routeRecords[i].size;
				old += routeRecords[i].size;
			}

			// Holds both headers and bodies with a capacity of exactly the counted total; writing
			// more bytes than were counted makes put throw BufferOverflowException.
			ByteBuffer headerSection = ByteBuffer.allocateDirect(old);
			headerSection.order(ByteOrder.LITTLE_ENDIAN);

			for (int i = 0; i < routeRecords.length; i++)
			{
				// Field order must match load: uuid, label, createdAt, flags, offset, size.
				headerSection.putInt(routeRecords[i].uuidBytes.length);
				headerSection.put(routeRecords[i].uuidBytes);
				headerSection.putInt(routeRecords[i].labelBytes.length);
				headerSection.put(routeRecords[i].labelBytes);
				headerSection.putLong(routeRecords[i].createdAt);
				headerSection.putInt(routeRecords[i].flags);
				headerSection.putLong(routeRecords[i].offset);
				headerSection.putInt(routeRecords[i].size);
			}

			for (int i = 0; i < routeRecords.length; i++)
			{
				if (routeRecords[i].points != null)
				{
					headerSection.putInt(routeRecords[i].points.length);

					for (int j = 0; j < routeRecords[i].points.length; j++)
					{
						headerSection.putInt(routeRecords[i].points[j].nameBytes.length);
						headerSection.put(routeRecords[i].points[j].nameBytes);
						headerSection.putDouble(routeRecords[i].points[j].x);
						headerSection.putDouble(routeRecords[i].points[j].y);
						headerSection.putInt(routeRecords[i].points[j].flags);

						// The extra fields are written only under bit 0x8, the same condition the
						// loader tests.
						if ((routeRecords[i].points[j].flags & 0x8) == 0x8)
						{
							headerSection.putInt(routeRecords[i].points[j].extraBytes.length);
							headerSection.put(routeRecords[i].points[j].extraBytes);
							headerSection.putDouble(routeRecords[i].points[j].extraValue);
						}
					}
				}
				else
				{
					// the loader always reads a waypoint count
					headerSection.putInt(0);
				}
			}

			headerSection.flip();

			while (headerSection.hasRemaining())
				channel.write(headerSection);

			ByteBuffer sizePack = ByteBuffer.allocateDirect(4);
			sizePack.order(ByteOrder.LITTLE_ENDIAN);
			sizePack.putInt(old);

			// Seeks back to the payload field (11 tag bytes plus 4 version bytes) and overwrites
			// the placeholder.
			channel.position(15);
			sizePack.flip();

			while (sizePack.hasRemaining())
				channel.write(sizePack);
		}
		finally
		{
			if (fos != null)
				fos.close();
		}

		return true;
	}
}
