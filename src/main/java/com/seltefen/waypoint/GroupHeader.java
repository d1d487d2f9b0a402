package com.seltefen.waypoint;

import com.seltefen.util.DisplayUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Group header read from a 52-byte block: name 0–15, dates at 16 and 20, scale 24, float offsets
 * at 32 and 36, count 40, flags 42, size 44–51.
 */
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
	
	public void load(byte data[]) {
		
		name = readString(DisplayUtils.slice(data, 0, 16));
		createdDate = readDate(DisplayUtils.slice(data, 16, 20));
		modifiedDate = readDate(DisplayUtils.slice(data, 20, 24));
		scale = readDouble(DisplayUtils.slice(data, 24, 32));
		latitudeOffset = DisplayUtils.readFloat(DisplayUtils.slice(data, 32, 36));
		longitudeOffset = DisplayUtils.readFloat(DisplayUtils.slice(data, 36, 40));
		groupCount = readGroupCount(DisplayUtils.slice(data, 40, 42));
		
		groupFlags = readGroupFlags(DisplayUtils.slice(data, 42, 44));
		size = DisplayUtils.readLong(DisplayUtils.slice(data, 44, 52));

        // items stays null when the count is zero, so addItem works only after load has seen a
        // positive group count.
        if(this.groupCount > 0)
            items = new ArrayList<WaypointRecord>();

	}
	
	private double readDouble(byte data[]){

        return DisplayUtils.readDouble(data);

	}
	
	private String readString(byte data[]){

        return DisplayUtils.readString(data);

	}

    /**
     * Same date decoding as DbHeader.readDate, applied to an already sliced 4-byte block.
     */
    private Date readDate(byte data[]){

        int value = ByteBuffer.wrap(DisplayUtils.reverse(data)).getInt();
        Date date = DisplayUtils.toDate(DisplayUtils.toBytes(value));

        return date;
    }

	
	public void setComment(byte data[], int offset) {
		
		comment = DisplayUtils.readString(data, offset);

	}
	
	public void addItem(WaypointRecord item) {
		
		items.add(item);
		
	}
	
	private int readGroupCount(byte data[]){

        return DisplayUtils.toInt(DisplayUtils.readShort(DisplayUtils.reverse(data)));

	}

    public int getGroupCount(){

        return groupCount;

    }
	
	private int readGroupFlags(byte data[]){

        return DisplayUtils.toInt(DisplayUtils.readShort(DisplayUtils.reverse(data)));

	}

}
