/*
 * Decodes the fixed 52-byte header of a waypoint group into fields and collects the group's
 * comment and WaypointRecord entries. load must run before addItem, because it creates the item
 * list only when the 2-byte group count at offset 40 is above zero.
 */
package com.seltefen.waypoint;

import com.seltefen.util.DisplayUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class GroupHeader {
	
	private String name;
	private Date createdDate;
	private Date modifiedDate;
	private double scale;
	private float latitudeOffset;
	private float longitudeOffset;
	private int groupCount;
	private int groupFlags;
	private long size;
	private String comment;
	private ArrayList<WaypointRecord> items;
	
	/**
	 * Offsets: name 0-16, dates 16-20 and 20-24, scale 24-32, latitude and longitude offsets 32-36
	 * and 36-40, count 40-42, flags 42-44, size 44-52. Only the dates, count and flags are
	 * byte-reversed before reading.
	 */
	public void load(byte data[]) {
		
		name = readString(DisplayUtils.copyRange(data, 0, 16));
		createdDate = readDate(DisplayUtils.copyRange(data, 16, 20));
		modifiedDate = readDate(DisplayUtils.copyRange(data, 20, 24));
		scale = readDouble(DisplayUtils.copyRange(data, 24, 32));
		latitudeOffset = DisplayUtils.readFloat(DisplayUtils.copyRange(data, 32, 36));
		longitudeOffset = DisplayUtils.readFloat(DisplayUtils.copyRange(data, 36, 40));
		groupCount = readGroupCount(DisplayUtils.copyRange(data, 40, 42));
		
		groupFlags = readGroupFlags(DisplayUtils.copyRange(data, 42, 44));
		size = DisplayUtils.readLong(DisplayUtils.copyRange(data, 44, 52));

        if(this.groupCount > 0)
            items = new ArrayList<WaypointRecord>();

	}
	
	private double readDouble(byte data[]){

        return DisplayUtils.readDouble(data);

	}
	
	private String readString(byte data[]){

        return DisplayUtils.decodeUtf16(data);

	}

    /**
     * Reverses the four bytes, reads them with ByteBuffer.getInt and passes the signed result
     * through unsignedInt before fromEpochSeconds, the same steps as DbHeader.readDate.
     */
    private Date readDate(byte data[]){

        int value = ByteBuffer.wrap(DisplayUtils.reverseBytes(data)).getInt();
        Date date = DisplayUtils.fromEpochSeconds(DisplayUtils.unsignedInt(value));

        return date;
    }

	
	public void setComment(byte data[], int offset) {
		
		comment = DisplayUtils.decodeUtf16(data, offset);

	}
	
	public void addItem(WaypointRecord item) {
		
		items.add(item);
		
	}
	
	/**
	 * The two bytes are reversed, read as a short and widened by unsignedShort into an int.
	 */
	private int readGroupCount(byte data[]){

        return DisplayUtils.unsignedShort(DisplayUtils.readShort(DisplayUtils.reverseBytes(data)));

	}

    public int getGroupCount(){

        return groupCount;

    }
	
	private int readGroupFlags(byte data[]){

        return DisplayUtils.unsignedShort(DisplayUtils.readShort(DisplayUtils.reverseBytes(data)));

	}

}
