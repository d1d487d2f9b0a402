/*
 * Holds one waypoint entry decoded from binary blocks. load fills position, size and index from a
 * fixed 50-byte block, and the set methods each decode one further block passed by the caller,
 * text through DisplayUtils.decodeUtf16 and numbers through the DisplayUtils readers. Only the
 * index is exposed, through getIndex.
 */
package com.seltefen.waypoint;

import com.seltefen.util.DisplayUtils;

public class WaypointRecord {
	
	private double latitude;
	private double longitude;
	private float altitude;
	private DisplayUtils.FloatPoint xOffset;
	private float yOffset;
	private DisplayUtils.FloatPoint zOffset;
	private float width;
	private float height;
	private int index;
	private String text;
	private double distance;
	private int level;
	private String symbol;
	private String nameText;
	private double depth;
	private String description;
	private String noteText;
	private double range;
	private int rangeUnits;
	private int flags;

	public int getIndex() {
		
		return index;
		
	}
	/**
	 * reads the first 50 bytes
	 */
	public void load(byte data[]) {
		
		// Latitude and longitude are 8-byte doubles at 0 and 8 and altitude a float at 16; these,
		// the offsets, width and height are read without byte reversal, unlike the index.
		latitude = DisplayUtils.readDouble(DisplayUtils.copyRange(data, 0, 8));
		longitude = DisplayUtils.readDouble(DisplayUtils.copyRange(data, 8, 16));
		altitude = DisplayUtils.readFloat(DisplayUtils.copyRange(data, 16, 20));
		// xOffset and zOffset take 8 bytes each as a FloatPoint, while yOffset between them is a
		// single 4-byte float.
		xOffset = DisplayUtils.readFloatPoint(DisplayUtils.copyRange(data, 20, 28));
		yOffset = DisplayUtils.readFloat(DisplayUtils.copyRange(data, 28, 32));
		zOffset = DisplayUtils.readFloatPoint(DisplayUtils.copyRange(data, 32, 40));
		width = DisplayUtils.readFloat(DisplayUtils.copyRange(data, 40, 44));
		height = DisplayUtils.readFloat(DisplayUtils.copyRange(data, 44, 48));
		// The 2-byte index is byte-reversed, read as a short and widened through
		// DisplayUtils.unsignedShort.
		index = readIndex(DisplayUtils.copyRange(data, 48, 50));
		
	}

    private int readIndex(byte data[]){

        return DisplayUtils.unsignedShort(DisplayUtils.readShort(DisplayUtils.reverseBytes(data)));

    }

	/**
	 * Unlike the other setters, which decode the whole array, the text starts at the given offset.
	 */
	public void setText(byte data[], int offset) {

        text = DisplayUtils.decodeUtf16(data, offset);

	}

	public void setDistance(byte data[]) {

        distance = DisplayUtils.readDouble(data);

	}

	public void setLevel(byte data[]) {

        level = DisplayUtils.readInt(data);

	}

	public void setSymbol(byte data[]) {

        symbol = DisplayUtils.decodeUtf16(data);

	}

	/**
	 * Expects at least 24 bytes: 16 bytes of text, then an 8-byte double for depth.
	 */
	public void setNameAndDepth(byte data[]) {

		nameText = DisplayUtils.decodeUtf16(DisplayUtils.copyRange(data, 0, 16));
        depth = DisplayUtils.readDouble(DisplayUtils.copyRange(data, 16, 24));

	}

	public void setDescription(byte data[]) {

        description = DisplayUtils.decodeUtf16(data);

	}

	public void setNoteText(byte data[]) {

        noteText = DisplayUtils.decodeUtf16(data);

	}

	/**
	 * Expects at least 12 bytes: an 8-byte double for the range followed by a 4-byte int for its
	 * units.
	 */
	public void setRange(byte data[]) {

        range = DisplayUtils.readDouble(DisplayUtils.copyRange(data, 0, 8));
        rangeUnits = DisplayUtils.readInt(DisplayUtils.copyRange(data, 8, 12));

	}

	public void setFlags(byte data[]) {

        flags = DisplayUtils.readInt(data);

	}

}
