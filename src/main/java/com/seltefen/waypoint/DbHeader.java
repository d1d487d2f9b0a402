/*
 * Parses the fixed binary header of a waypoint database file from a byte array into typed fields.
 * load must run first: it keeps the array, and the private read methods take each field from a
 * fixed offset, reversing most multi-byte values before converting them through DisplayUtils.
 * WaypointManager.scanDatabases reads the name, which it parses as a UUID once the first and last
 * characters are dropped, and the comment. setComment and addItem instead decode text through
 * DisplayUtils.decodeUtf16 from a caller-given buffer and offset.
 */
package com.seltefen.waypoint;

import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Ipv4Address;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class DbHeader {

    /**
     * Built from bytes 0 to 4 by readVersion(1); dataVersion comes from bytes 28 to 32 through
     * readVersion(2).
     */
    private Ipv4Address version;
    private String name;
    private Ipv4Address dataVersion;
    private Date createdDate;
    private Date modifiedDate;
    private int count;
    private short pixelWidth;
    private short pixelHeight;
    private short pixelDepth;
    private byte mode;
    private byte flag;
    private long fileSize;
    private boolean loaded = false;
    /**
     * The array passed to load, kept by reference; every read method indexes into it, so it must
     * hold at least 52 bytes (offsets 0 to 51).
     */
    private byte[] raw;
    private String comment = "";
    private ArrayList<String> items = new ArrayList<String>();

    public Ipv4Address getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public short getPixelWidth() {
        return pixelWidth;
    }

    public short getPixelHeight() {
        return pixelHeight;
    }

    public short getPixelDepth() {
        return pixelDepth;
    }

    public byte getMode() {
        return mode;
    }

    public String getComment() {
        return comment;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public DbHeader() {
    }

    public void setComment(byte[] data, int offset) {
        comment = DisplayUtils.decodeUtf16(data, offset);

    }

    public void addItem(byte[] data, int offset) {
        String item = DisplayUtils.decodeUtf16(data, offset);
        items.add(item);

    }

    /**
     * Returns false as soon as the name reads null; version and fileSize are already set by then,
     * and the later fields keep their previous values.
     */
    public boolean load(byte[] data) {

        raw = data;

        version = readVersion(1);
        fileSize = readFileSize();
        name = readName();
        if(name == null)
            return false;

        dataVersion = readVersion(2);
        createdDate = readDate(32);
        modifiedDate = readDate(36);

        count = readCount();
        pixelWidth = readPixelWidth();
        pixelHeight = readPixelHeight();
        pixelDepth = readPixelDepth();
        mode = readMode();
        flag = readFlag();

        return true;

    }

    private Ipv4Address readVersion(int pos){

        int version = 0;

        // Only positions 1 and 2 are mapped; any other value leaves version at 0.
        switch(pos){
            case 1:
                version = DisplayUtils.readInt(DisplayUtils.reverseBytes(DisplayUtils.copyRange(raw, 0, 4)));
                break;
            case 2:
                version = DisplayUtils.readInt(DisplayUtils.reverseBytes(DisplayUtils.copyRange(raw, 28, 32)));
                break;
        }


        Ipv4Address ip = new Ipv4Address(version);

        return ip;
    }

    private long readFileSize(){
        // Eight bytes from offset 4, read by ByteBuffer in its default big-endian order without
        // the byte reversal used for the other fields.
        ByteBuffer bb = ByteBuffer.wrap(raw, 4, 8);

        return bb.getLong();

    }

    /**
     * Formats the bytes from offset 12, which lie between the file size and dataVersion; load
     * treats a null result as a failed header.
     */
    private String readName(){

        String name = DisplayUtils.formatGuidAt(raw, 12);
        return name;

    }

    private Date readDate(int offset){

        // The four bytes at offset are reversed, read with ByteBuffer.getInt and made unsigned
        // before conversion; created sits at offset 32 and modified at 36.
        int value = ByteBuffer.wrap(DisplayUtils.reverseBytes(DisplayUtils.copyRange(raw, offset, offset+4))).getInt();
        Date date = DisplayUtils.fromEpochSeconds(DisplayUtils.unsignedInt(value));

        return date;
    }

    private int readCount(){
        int count = DisplayUtils.readInt(DisplayUtils.reverseBytes(DisplayUtils.copyRange(raw, 40, 44)));
        return count;
    }

    /**
     * Width, height and depth are consecutive reversed 2-byte values at offsets 44, 46 and 48,
     * right after the 4-byte count at 40.
     */
    private short readPixelWidth(){
        short width = DisplayUtils.readShort(DisplayUtils.reverseBytes(DisplayUtils.copyRange(raw, 44, 46)));
        return width;
    }

    private short readPixelHeight(){
        short height = DisplayUtils.readShort(DisplayUtils.reverseBytes(DisplayUtils.copyRange(raw, 46, 48)));
        return height;
    }

    private short readPixelDepth(){
        short depth = DisplayUtils.readShort(DisplayUtils.reverseBytes(DisplayUtils.copyRange(raw, 48, 50)));
        return depth;
    }

    /**
     * Mode and flag are single bytes at offsets 50 and 51, returned without conversion.
     */
    private byte readMode(){

        return raw[50];

    }

    private byte readFlag(){

        return raw[51];

    }
}
