/*
 * Holds a group of waypoints that belongs to one waypoint database, filled in by the database
 * loader. The loader passes a 32-byte record to readHeader, which decodes the name, the creation
 * and modification times, and two little-endian counts, rank and level. It then passes a UTF-16
 * text to setDescription. The loader reads rank waypoint indexes and then level waypoint GUIDs
 * from the stream and adds each resolved waypoint through addGeocache.
 */
package com.seltefen.waypoint;

import com.seltefen.util.DisplayUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class Category {
    private String name;
    private Date created;
    private Date modified;
    private boolean visible = true;
    private int rank;
    private int level;
    private boolean shared = false;
    private boolean changed = false;
    private String description;
    private WptDatabase database;
    private ArrayList<Waypoint2> geocaches;

    public Category(WptDatabase parent) {
        this.database = parent;
        this.geocaches = new ArrayList<>();
    }

    /**
     * The isEmbedded argument is stored as the shared flag.
     */
    public Category(WptDatabase theParent, String theDesc, boolean isEmbedded) {
        this(theParent);
        this.description = theDesc;
        this.shared = isEmbedded;
    }

    public void addGeocache(Waypoint2 theGeocache) {
        this.geocaches.add(theGeocache);
    }

    public void addGeocaches(ArrayList<Waypoint2> theGeocaches) {
        this.geocaches.addAll(theGeocaches);
    }

    public void removeGeocache(Waypoint2 theGeocache) {
        this.geocaches.remove(theGeocache);
    }

    /**
     * Record layout: bytes 0-15 are the name GUID, 16-19 the created time, 20-23 the modified
     * time, 24-27 the rank and 28-31 the level. Each multi-byte value is stored little-endian, so
     * it is reversed before decoding.
     */
    public void readHeader(byte[] lineData) {
        int index = 0;
        byte[] temp;
        temp = DisplayUtils.copyRange(lineData,index,index+16);
        this.name = this.parseName(temp);
        temp = DisplayUtils.copyRange(lineData,16,20);
        this.created = this.parseDate(temp);
        temp = DisplayUtils.copyRange(lineData,20,24);
        this.modified = this.parseDate(temp);
        temp = DisplayUtils.copyRange(lineData,24,28);
        this.rank = DisplayUtils.readInt(DisplayUtils.reverseBytes(temp));
        temp = DisplayUtils.copyRange(lineData,28,32);
        this.level = DisplayUtils.readInt(DisplayUtils.reverseBytes(temp));
        // Any positive count replaces the list with a new empty one, so waypoints added before
        // this call are dropped. The loader calls this on a freshly built Category, whose list is
        // still empty.
        if ((this.rank > 0) || (this.level > 0)) {
            this.geocaches = new ArrayList<>();
        }
    }

    private String parseName(byte[] guid) {
        String retVal;
        retVal = DisplayUtils.formatGuid(guid);
        return retVal;
    }

    /**
     * Reversing the four bytes lets the big-endian ByteBuffer.getInt read a little-endian value;
     * for example 10 00 00 00 becomes 00 00 00 10, which reads as 16. The int then goes through
     * unsignedInt before fromEpochSeconds.
     */
    private Date parseDate(byte[] date) {
        return DisplayUtils.fromEpochSeconds(DisplayUtils.unsignedInt(ByteBuffer.wrap(DisplayUtils.reverseBytes(date)).getInt()));
    }

    /**
     * The loader passes dataLength as twice the stored length byte, because the length counts
     * UTF-16 units of two bytes each.
     */
    public void setDescription(byte[] dataRead, int dataLength) {
        this.description = DisplayUtils.decodeUtf16(dataRead,dataLength);
    }

    public WptDatabase getDatabase() {
        return this.database;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getName() {
        return this.name;
    }

    public boolean isShared() {
        return this.shared;
    }

    public String getDescription() {
        return this.description;
    }

    public int getGeocacheCount() {
        return this.geocaches.size();
    }

    public int getRank(){
        return this.rank;
    }

    public int getLevel() {
        return this.level;
    }

    public void setVisible(boolean flag) { this.visible = flag; }

    public void setChanged(boolean flag) { this.changed = flag; }

    /**
     * This returns the live list rather than a copy, so changes made by a caller also change this
     * category's waypoint count.
     */
    public ArrayList<Waypoint2> getGeocaches() {
        return this.geocaches;
    }
}
