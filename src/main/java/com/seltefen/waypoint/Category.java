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
    private String description;
    private WptDatabase database;
    private ArrayList<Waypoint2> geocaches;

    public Category(WptDatabase parent) {
        this.database = parent;
        this.geocaches = new ArrayList<>();
    }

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

    public void readHeader(byte[] lineData) {
        int index = 0;
        byte[] temp;
        temp = DisplayUtils.slice(lineData,index,index+16);
        this.name = this.parseName(temp);
        temp = DisplayUtils.slice(lineData,16,20);
        this.created = this.parseDate(temp);
        temp = DisplayUtils.slice(lineData,20,24);
        this.modified = this.parseDate(temp);
        temp = DisplayUtils.slice(lineData,24,28);
        this.rank = DisplayUtils.toInt(DisplayUtils.reverse(temp));
        temp = DisplayUtils.slice(lineData,28,32);
        this.level = DisplayUtils.toInt(DisplayUtils.reverse(temp));
        if ((this.rank > 0) || (this.level > 0)) {
            this.geocaches = new ArrayList<>();
        }
    }

    private String parseName(byte[] guid) {
        String retVal;
        retVal = DisplayUtils.toText(guid);
        return retVal;
    }

    private Date parseDate(byte[] date) {
        return DisplayUtils.toDate(DisplayUtils.toUnsigned(ByteBuffer.wrap(DisplayUtils.reverse(date)).getInt()));
    }

    public void setDescription(byte[] dataRead, int dataLength) {
        this.description = DisplayUtils.toText(dataRead,dataLength);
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

    public ArrayList<Waypoint2> getGeocaches() {
        return this.geocaches;
    }
}
