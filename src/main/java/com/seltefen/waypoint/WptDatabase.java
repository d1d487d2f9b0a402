/*
 * Loads a binary waypoint database file into memory: icon symbols with styles, waypoints,
 * categories and routes, each kept in a list on the instance. loadDatabase reads the stream
 * strictly in sequence. It reads a 12-byte magic, a 52-byte DbHeader, a comment and per-language
 * strings, and then the symbol, waypoint, category and route sections, whose record counts come
 * from header getters. Later sections point back into earlier ones: waypoints pick their style
 * from the loaded symbols, and categories pick waypoints by list index or GUID, so the section
 * order is required. readFile is a static variant that fills only a caller's DbHeader. Strings are
 * prefixed by counts of UTF-16 units, and numbers are little-endian and reversed before decoding.
 */
package com.seltefen.waypoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Ipv4Address;
import com.seltefen.util.Languages;
import com.seltefen.util.LocalizedText;
import com.seltefen.util.MediaFile;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/*
* Database of waypoint symbols, waypoints, categories and routes loaded
* from a waypoint database file.
* */
public class WptDatabase {

    /**
     * isValidHeader compares the file's first 12 bytes against the first 12 bytes of this
     * constant.
     */
    private static final String MAGIC = "SeltefenWptDB";
    private int flags;
    private UUID guid;
    private String name;
    private int version;
    private boolean enabled;
    private boolean visible;
    /**
     * Filled from the header's string items: item i is stored under the language whose value is
     * i+1.
     */
    private LocalizedText strings;
    private ArrayList<Category> categories;
    private ArrayList<GroupHeader> routes;
    private ArrayList<WaypointSymbol> symbols;
    private ArrayList<Waypoint2> geocaches;
    /**
     * Passed to every loaded waypoint, and supplies the default symbol when a waypoint names no
     * style that can be resolved.
     */
    private WaypointManager parent;
    /**
     * Used to get resources when building icon drawables and to report out-of-memory errors.
     */
    private Context context;

    public WptDatabase(WaypointManager parent,Context c) {
        context = c;
        this.enabled = true;
        this.flags = 0;
        this.version = 0;
        this.visible = true;
        this.parent = parent;
        strings = new LocalizedText();
        categories = new ArrayList<>();
        routes = new ArrayList<>();
        symbols = new ArrayList<>();
        geocaches = new ArrayList<>();
    }

    public WptDatabase(WaypointManager parent,Context c, int version, int flags) {
        this(parent,c);
        this.version = version;
        this.flags = flags;
    }

    /**
     * Returns false for a null header, a short or mismatched magic, a short header, a failed
     * DbHeader.load, or an I/O error. It returns true otherwise, even if a length-prefixed string
     * came up short. It needs the full 12 magic bytes.
     */
    static boolean readFile(MediaFile v, DbHeader dbHeader) {
        boolean retVal = true;
        InputStream stream = null;
        if (dbHeader == null) return false;
        try {
            assert v.file != null;
            stream = new BufferedInputStream(new FileInputStream(v.file));
            int dataLength;
            byte[] temp = new byte[512];
            byte[] magic = new byte[12];
            if (stream.read(magic,0,magic.length) != magic.length || !isValidHeader(magic)) {
                return false;
            }
            byte[] header = new byte[52];
            if (stream.read(header,0,header.length) != header.length || !dbHeader.load(header)) {
                return false;
            }
            // read() returns one byte, 0 to 255, giving a count of UTF-16 units, or -1 at end of
            // stream. -1 becomes -2, which skips the string. The largest count, 255, gives 510
            // bytes, which fits the 512-byte buffer.
            dataLength = stream.read() * 2;
            if (dataLength > 0) {
                if (stream.read(temp,0,dataLength) > 0) {
                    dbHeader.setComment(temp,dataLength);
                }
            }
            // The header's getMode value is the number of extra length-prefixed strings that
            // follow the comment.
            for (int i=0; i < dbHeader.getMode(); i++) {
                dataLength = stream.read() * 2;
                if (dataLength > 0) {
                    if (stream.read(temp,0,dataLength) > 0) {
                        dbHeader.addItem(temp,dataLength);
                    }
                }
            }

        } catch (final FileNotFoundException e) {
            retVal = false;
        } catch (final IOException e) {
            retVal = false;
        } finally {
            // This runs on every path, including the early returns. A failure to close the stream
            // also makes the result false, but only on paths that reach the final return.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (final IOException e) {
                retVal = false;
            }
        }
        return retVal;
    }

    public void addCategory(Category category) {
        this.categories.add(category);
    }

    public void addRoute(GroupHeader route) {
        this.routes.add(route);
    }

    public void addSymbol(WaypointSymbol symbol) {
        this.symbols.add(symbol);
    }

    /**
     * An OutOfMemoryError while the list grows is reported through the context instead of
     * propagating. That waypoint is then not stored, and loading continues.
     */
    public void addGeocache(Waypoint2 geocache) {
        try {
            this.geocaches.add(geocache);
        } catch (OutOfMemoryError e) {
            DisplayUtils.showOutOfMemory(context, e);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getCategoryCount() {
        return categories.size();
    }

    public ArrayList<Category> getCategories() {
        return this.categories;
    }

    public UUID getGuid() {
        return this.guid;
    }

    public int getFlags() {
        return this.flags;
    }

    public String lookupString(final Languages.Language l) {
        return this.strings.getText(l);
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Linear search in load order, so the first symbol whose id equals the argument wins; it
     * returns null when none match.
     */
    public WaypointSymbol findSymbol(UUID id) {
        for (WaypointSymbol symbol: this.symbols) {
            if (symbol.getId().equals(id)) {
                return symbol;
            }
        }
        return null;
    }

    public boolean isVisible() { return this.visible; }

    public ArrayList<Waypoint2> getGeocaches() {return this.geocaches;}

    /**
     * Returns false on a structural or I/O failure. Whatever was added to the lists before that
     * point stays in them.
     */
    boolean loadDatabase(MediaFile v) {
        byte[] dataRead = new byte[512];
        byte[] quadRead = new byte[4];
        byte[] doubleRead = new byte[8];
        byte[] fieldRead = new byte[2];
        byte[] lineData = new byte[52];
        InputStream stream = null;
        try {
            assert v.file != null;
            stream = new BufferedInputStream(new FileInputStream(v.file));

            int dataLength;
            byte[] magic = new byte[12];
            if (stream.read(magic,0, 12) > 0) {
                if (!isValidHeader(magic)) return false;
            }

            DbHeader dbHeader = new DbHeader();
            if (stream.read(lineData, 0, 52) != 52 || !dbHeader.load(lineData)) {
                return false;
            }
            // The header name is a GUID in braces, so the first and last characters are removed
            // before parsing; for example "{abc...}" becomes "abc...".
            this.guid = UUID.fromString(dbHeader.getName().substring(1,dbHeader.getName().length()-1));
            dataLength = stream.read() * 2;
            if (dataLength > 0) {
                if (stream.read(dataRead, 0, dataLength) > 0) {
                    dbHeader.setComment(dataRead, dataLength);
                }
            }
            // The database name is taken from the header comment that was just read.
            this.name = dbHeader.getComment();

            for (int i=0; i < dbHeader.getMode(); i++) {
                dataLength = stream.read() * 2;
                if (dataLength > 0) {
                    if (stream.read(dataRead, 0, dataLength) > 0) {
                        dbHeader.addItem(dataRead, dataLength);
                    }
                }
            }

            for (int i=0; i < dbHeader.getItems().size(); i++) {
                this.strings.setText(Languages.Language.fromValue(i+1),dbHeader.getItems().get(i));
            }

            // The header's getPixelWidth value is the number of symbol records. Each record's
            // fixed part is 39 bytes: GUID 0-15, created 16-19, modified 20-23, float refX 24-27,
            // float refY 28-31, then one byte each for pixel width, pixel height, mask width, mask
            // height, point style, dot style and label style.
            for (int i=0; i < dbHeader.getPixelWidth(); i++) {
                int len = 40;
                if (stream.read(lineData,0, len-1) == (len-1)) {
                    int index = 0;
                    String tm = DisplayUtils.formatGuid(DisplayUtils.copyRange(lineData,index,index+16));
                    UUID guid = UUID.fromString(tm.substring(1,tm.length()-1));
                    Date created = parseDate(DisplayUtils.copyRange(lineData,16,20));
                    Date modified = parseDate(DisplayUtils.copyRange(lineData,20,24));
                    byte[] tmp = DisplayUtils.copyRange(lineData,24,28);
                    final float refX = DisplayUtils.readFloat(DisplayUtils.reverseBytes(tmp));
                    tmp = DisplayUtils.copyRange(lineData,28,32);
                    final float refY = DisplayUtils.readFloat(DisplayUtils.reverseBytes(tmp));
                    byte pixelWidth = lineData[32];
                    byte pixelHeight = lineData[33];
                    byte maskPixelWidth = lineData[34];
                    byte maskPixelHeight = lineData[35];
                    byte pointStyle = lineData[36];
                    byte dotStyle = lineData[37];
                    byte labelStyle = lineData[38];
                    boolean pointVisible;
                    // Only files whose header version compares at or above Ipv4Address(0,2,1,2)
                    // carry a visibility byte; for older files nothing is read and the symbol is
                    // not visible.
                    if (dbHeader.getVersion().compareOctets(new Ipv4Address(0,2,1,2)) >= 0) {
                        pointVisible = (stream.read(fieldRead,0,1) > 0) && (fieldRead[0] == 1);
                    } else {
                        pointVisible = false;
                    }
                    int symbolEnum;
                    // This 2-byte flag word controls what follows: bit 0x1000 marks a mask
                    // overlay, and bits 0x200, 0x400 and 0x800 each add a 4-byte colour.
                    if (stream.read(fieldRead,0,2) > 0) {
                        symbolEnum = DisplayUtils.unsignedShort(DisplayUtils.readShort(DisplayUtils.reverseBytes(fieldRead)));
                    } else {
                        symbolEnum = 0;
                    }

                    // The dimensions are signed bytes, so a stored 0xC8 reads as -56. Clamping to
                    // 1 keeps the array sizes positive; the largest image is 127 by 127 with 4
                    // bytes per pixel, 64516 bytes.
                    if (pixelWidth <= 0) pixelWidth = 1;
                    if (pixelHeight <= 0) pixelHeight = 1;
                    if (maskPixelWidth <= 0) maskPixelWidth = 1;
                    if (maskPixelHeight <= 0) maskPixelHeight = 1;

                    // Four bytes per pixel for the image and for the mask, read back to back.
                    byte[] pixelData = new byte[pixelWidth * pixelHeight * 4];
                    byte[] symbolData = new byte[maskPixelWidth * maskPixelHeight * 4];
                    stream.read(pixelData, 0, pixelData.length);
                    stream.read(symbolData, 0, symbolData.length);

                    boolean hasMask = (symbolEnum & 0x1000) == 0x1000;
                    Drawable symbol = createIcon(pixelData,symbolData,pixelWidth,pixelHeight,maskPixelWidth,maskPixelHeight,refX,refY,hasMask);

                    String description = "";
                    dataLength = stream.read() * 2;
                    if (dataLength > 0) {
                        if (stream.read(dataRead,0,dataLength) > 0) {
                            description = DisplayUtils.decodeUtf16(dataRead,dataLength);
                        }
                    }
                    int label = Color.BLACK;
                    int symbol_color = Color.BLACK;
                    int point = Color.BLACK;

                    // The colours are read in the order label, symbol, point, and only those whose
                    // bit is set. This order must match the file because the stream is sequential.
                    // A colour that is absent stays black.
                    if ((symbolEnum & 0x200) == 0x200) {
                        if (stream.read(quadRead,0,4) > 0) {
                            label = parseColor(DisplayUtils.reverseBytes(quadRead));
                        }
                    }
                    if ((symbolEnum & 0x400) == 0x400) {
                        if (stream.read(quadRead,0,4) > 0) {
                            symbol_color = parseColor(DisplayUtils.reverseBytes(quadRead));
                        }
                    }
                    if ((symbolEnum & 0x800) == 0x800) {
                        if (stream.read(quadRead,0,4) > 0) {
                            point = parseColor(DisplayUtils.reverseBytes(quadRead));
                        }
                    }

                    WaypointSymbol wp = new WaypointSymbol(guid, description,
                            created, modified, symbol,
                            refX, refY, pointStyle, label, dotStyle,
                            symbol_color, labelStyle, point, pointVisible);

                    this.addSymbol(wp);
                } else {
                    return false;
                }
            }

            // The header's getCount value is the number of waypoint records. Each starts with 42
            // fixed bytes: GUID 0-15, created 16-19, modified 20-23, double latitude 24-31, double
            // longitude 32-39, and a 16-bit option word 40-41. A name follows.
            for (int i=0; i < dbHeader.getCount(); i++) {
                int len = 42;
                if (stream.read(lineData,0, len) == len) {
                    int idx = 0;
                    String tm = DisplayUtils.formatGuid(DisplayUtils.copyRange(lineData,idx,idx+16));
                    UUID guid = UUID.fromString(tm.substring(1,tm.length()-1));
                    Date created = parseDate(DisplayUtils.copyRange(lineData,16,20));
                    Date modified = parseDate(DisplayUtils.copyRange(lineData,20,24));
                    byte[] tmp = DisplayUtils.copyRange(lineData,24,32);
                    final Double latitude = DisplayUtils.readDouble(DisplayUtils.reverseBytes(tmp));
                    tmp = DisplayUtils.copyRange(lineData,32,40);
                    final Double longitude = DisplayUtils.readDouble(DisplayUtils.reverseBytes(tmp));
                    tmp = DisplayUtils.copyRange(lineData,40,42);
                    int optionFields = DisplayUtils.unsignedShort(DisplayUtils.readShort(DisplayUtils.reverseBytes(tmp)));

                    dataLength = stream.read() * 2;
                    String wpName = "";
                    if (dataLength > 0) {
                        if (stream.read(dataRead, 0, dataLength) > 0) {
                            wpName = DisplayUtils.decodeUtf16(dataRead, dataLength);
                        }
                    }
                    Double depth = 0.0;
                    // The optional parts follow in a fixed stream order that differs from bit
                    // order: 0x1, 0x2, 0x400, 0x4, 0x800, 0x4000, 0x8, 0x1000, 0x2000, 0x10, 0x20,
                    // 0x40, 0x80, 0x100, 0x200. Reordering these reads would misalign every later
                    // field.
                    if (((optionFields & 0x1) == 0x1) && (stream.read(doubleRead,0,8) > 0)) {
                        depth = DisplayUtils.readDouble(DisplayUtils.reverseBytes(doubleRead));
                    }
                    String comment = "";
                    if ((optionFields & 0x2) == 0x2) {
                        dataLength = stream.read() * 2;
                        if (dataLength > 0) {
                            if (stream.read(dataRead, 0, dataLength) > 0) {
                                comment = DisplayUtils.decodeUtf16(dataRead, dataLength);
                            }
                        }
                    }
                    // Stays 5 unless bit 0x400 supplies a one-byte value.
                    byte wpSymbolEnum = 5;
                    if ((optionFields & 0x400) == 0x400) {
                        stream.read(fieldRead, 0, 1);
                        wpSymbolEnum = fieldRead[0];
                    }
                    if ((optionFields & 0x4) == 0x4) {
                        // These 4 bytes are read and discarded only to keep the stream aligned;
                        // the same holds for bits 0x800 and 0x8 below.
                        stream.read(quadRead,0,4);
                    }
                    if ((optionFields & 0x800) == 0x800) {
                        stream.read(quadRead,0,4);
                    }
                    float wpElevation = 0f;
                    if ((optionFields & 0x4000) == 0x4000) {
                        if (stream.read(quadRead,0,4) > 0) {
                            wpElevation = DisplayUtils.readFloat(DisplayUtils.reverseBytes(quadRead));
                        }
                    }
                    if ((optionFields & 0x8) == 0x8) {
                        stream.read(quadRead,0,4);
                    }
                    float wpRotation = 0f;
                    if ((optionFields & 0x1000) == 0x1000) {
                        if (stream.read(quadRead,0,4) > 0) {
                            wpRotation = DisplayUtils.readFloat(DisplayUtils.reverseBytes(quadRead));
                        }
                    }
                    String wpImage = null;
                    if ((optionFields & 0x2000) == 0x2000) {
                        dataLength = stream.read() * 2;
                        if (dataLength > 0) {
                            if (stream.read(dataRead, 0, dataLength) > 0) {
                                wpImage = DisplayUtils.decodeUtf16(dataRead, dataLength);
                            }
                        }
                    }
                    // A 4-byte count of UTF-16 units is followed by text that is skipped. It is
                    // read in chunks because one read may return fewer bytes than asked. For
                    // example, a count of 300 means 600 bytes, read as 512 and then 88. End of
                    // stream stops the loop.
                    if ((optionFields & 0x10) == 0x10) {
                        stream.read(quadRead, 0, 4);
                        int stringLength = DisplayUtils.readInt(DisplayUtils.reverseBytes(quadRead));
                        dataLength = stringLength * 2;
                        int remaining = dataLength;
                        while (remaining > 0) {
                            int count = stream.read(dataRead, 0, Math.min(remaining, dataRead.length));
                            if (count <= 0) {
                                break;
                            }
                            remaining -= count;
                        }
                    }
                    // Bit 0x20 picks a style by index into the symbols loaded above; an
                    // out-of-range index leaves none. If bit 0x40 is also set, the GUID lookup
                    // that follows replaces that result, and it can yield null.
                    WaypointSymbol wpStyle = null;
                    if ((optionFields & 0x20) == 0x20) {
                        if (stream.read(quadRead, 0, 4) > 0) {
                            int index = DisplayUtils.readInt(DisplayUtils.reverseBytes(quadRead));
                            // Style referenced by its index in the symbol list
                            if (index >= 0 && index < this.symbols.size()) {
                                wpStyle = this.symbols.get(index);
                            }
                        }
                    }
                    if ((optionFields & 0x40) == 0x40) {
                        if (stream.read(lineData,0, 16) > 0) {
                            String guidText = DisplayUtils.formatGuid(lineData);
                            wpStyle = this.findSymbol(UUID.fromString(guidText.substring(1,guidText.length()-1)));
                        }
                    }
                    Waypoint2 wayPoint = new Waypoint2(parent,guid,created, modified, latitude,longitude,wpName,comment,wpImage,
                            wpSymbolEnum,wpRotation, wpElevation,false,false);

                    // If no style was resolved, the parent's default type is used.
                    if (wpStyle != null) {
                        wayPoint.setSymbol(wpStyle);
                    } else {
                        wayPoint.setSymbol(this.parent.getDefaultType());
                    }
                    // The waypoint is stored before its tags are read, so the tags attach to the
                    // stored object.
                    this.addGeocache(wayPoint);

                    // The tag count is one signed byte, so a stored value above 127 is negative
                    // and no tags are read. Each tag is a key and then a value, each given as a
                    // 4-byte unit count plus data.
                    if ((optionFields & 0x80) == 0x80) {
                        int tagCount = 0;
                        if (stream.read(fieldRead, 0, 1) > 0) {
                            tagCount = fieldRead[0];
                        }
                        for (int ii=0; ii < tagCount; ii++) {
                            byte[] rr = new byte[0];
                            byte[] vv = new byte[0];

                            stream.read(quadRead, 0, 4);
                            int stringLength = DisplayUtils.readInt(DisplayUtils.reverseBytes(quadRead));
                            dataLength = stringLength * 2;
                            if (dataLength > 0) {
                                // A string over 5000 bytes prints the waypoint index i and ends
                                // tag reading for this waypoint; the bytes that remain are not
                                // consumed.
                                if (dataLength <= 5000) {
                                    rr = new byte[dataLength];
                                    stream.read(rr, 0, dataLength);
                                } else {
                                    DisplayUtils.print("Error! " + "stringLength: " + dataLength + " at index: " + i);
                                    break;
                                }
                            }
                            stream.read(quadRead, 0, 4);
                            stringLength = DisplayUtils.readInt(DisplayUtils.reverseBytes(quadRead));
                            dataLength = stringLength * 2;
                            if (dataLength > 0) {
                                if (dataLength <= 5000) {
                                    vv = new byte[dataLength];
                                    stream.read(vv, 0, dataLength);
                                } else {
                                    DisplayUtils.print("Error! " + "stringLength: " + dataLength + " at index: " + i);
                                    break;
                                }
                            }
                            // A key or value with a count of zero or less decodes from an empty
                            // array.
                            wayPoint.addAttribute(DisplayUtils.decodeUtf16(rr), DisplayUtils.decodeUtf16(vv));
                        }
                    }
                    // Bits 0x100 and 0x200 each mark one byte, which is read and discarded.
                    if ((optionFields & 0x100) == 0x100) {
                        stream.read(fieldRead, 0, 1);
                    }
                    if ((optionFields & 0x200) == 0x200) {
                        stream.read(fieldRead, 0, 1);
                    }
                } else {
                    return false;
                }

            }

            // The header's getPixelHeight value is the number of categories. The waypoints must
            // already be loaded, because categories refer to them either by list index, rank
            // times, or by 16-byte GUID, level times. References that do not resolve are ignored.
            for (int i=0; i < dbHeader.getPixelHeight(); i++) {
                Category category = new Category(this);

                if (stream.read(lineData,0, 32) > 0) {
                    category.readHeader(lineData);
                }
                dataLength = stream.read() * 2;
                if (dataLength > 0) {
                    if (stream.read(dataRead, 0, dataLength) > 0) {
                        category.setDescription(dataRead, dataLength);
                    }
                }
                int dataRank = category.getRank();
                for (int ii = 0; ii < dataRank; ii++) {
                    if (stream.read(quadRead,0,4) > 0) {
                        int r = DisplayUtils.readInt(DisplayUtils.reverseBytes(quadRead));
                        if (r >= 0 && r < this.geocaches.size()) {
                            category.addGeocache(this.geocaches.get(r));
                        }
                    }
                }
                dataRank = category.getLevel();
                for (int ii = 0; ii < dataRank; ii++) {
                    if (stream.read(lineData,0,16) > 0) {
                        String waypointId = DisplayUtils.formatGuid(lineData);
                        for (Waypoint2 geocache: this.geocaches) {
                            // formatGuid yields braced text, so braces are added around the
                            // waypoint's GUID before the case-insensitive compare. Only the first
                            // match is added.
                            if (waypointId.equalsIgnoreCase("{" + geocache.getGuid() + "}")) {
                                category.addGeocache(geocache);
                                break;
                            }
                        }
                    }
                }
                this.addCategory(category);
            }

            // The header's getPixelDepth value is the number of routes. Each route has a 52-byte
            // GroupHeader and a comment, then getGroupCount records, each with an 8-byte base part
            // and optional parts chosen by the bits of getIndex.
            for (int i=0; i < dbHeader.getPixelDepth(); i++) {
                GroupHeader route = new GroupHeader();
                if (stream.read(lineData,0,52) > 0) {
                    route.load(lineData);
                }
                dataLength = stream.read() * 2;
                if (dataLength > 0) {
                    if (stream.read(dataRead,0,dataLength) > 0) {
                        route.setComment(dataRead,dataLength);
                    }
                }
                int rcds = route.getGroupCount();
                for (int rr=0; rr < rcds; rr++) {
                    WaypointRecord record = new WaypointRecord();
                    if (stream.read(doubleRead,0,8) > 0) {
                        record.load(doubleRead);
                    }
                    dataLength = stream.read() * 2;
                    if (dataLength > 0) {
                        if (stream.read(dataRead,0,dataLength) > 0) {
                            record.setText(dataRead,dataLength);
                        }
                    }
                    // The optional record parts are read in this order: 0x1 gives 8 bytes of
                    // distance, 0x2 gives 4 bytes of level, 0x4 gives a 16-byte symbol, 0x8 gives
                    // 24 bytes of name and depth, 0x10 gives 16 bytes of description and 0x20
                    // gives 16 bytes of note.
                    if ((record.getIndex() & 0x1) == 0x1) {
                        if (stream.read(doubleRead,0,8) > 0) {
                            record.setDistance(DisplayUtils.reverseBytes(doubleRead));
                        }
                    }
                    if ((record.getIndex() & 0x2) == 0x2) {
                        if (stream.read(quadRead,0,4) > 0) {
                            record.setLevel(DisplayUtils.reverseBytes(quadRead));
                        }
                    }
                    if ((record.getIndex() & 0x4) == 0x4) {
                        if (stream.read(lineData,0,16) > 0) {
                            record.setSymbol(lineData);
                        }
                    }
                    if ((record.getIndex() & 0x8) == 0x8) {
                        if (stream.read(lineData,0,24) > 0) {
                            record.setNameAndDepth(lineData);
                        }
                    }
                    if ((record.getIndex() & 0x10) == 0x10) {
                        if (stream.read(lineData,0,16) > 0) {
                            record.setDescription(lineData);
                        }
                    }
                    if ((record.getIndex() & 0x20) == 0x20) {
                        if (stream.read(lineData,0,16) > 0) {
                            record.setNoteText(lineData);
                        }
                    }
                    // The two bits under 0x600 act as a selector: 0x200 reads a 12-byte range and
                    // 0x400 reads 4 bytes of flags. 0x000 and 0x600 read neither; for example, an
                    // index of 0x603 reads the distance and level only.
                    if ((record.getIndex() & 0x600) == 0x200) {
                        if (stream.read(lineData,0,12) > 0) {
                            record.setRange(lineData);
                        }
                    }
                    else if ((record.getIndex() & 0x600) == 0x400) {
                        if (stream.read(quadRead,0,4) > 0) {
                            record.setFlags(quadRead);
                        }
                    }
                    route.addItem(record);
                }
                this.addRoute(route);
            }
        } catch (final FileNotFoundException e) {
            DisplayUtils.print("File not found.");
            return false;
        } catch (final IOException e) {
            DisplayUtils.print(e);
            return false;
        } finally {
            // A return inside finally takes priority, so a failure to close the stream turns an
            // otherwise successful load into false.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (final IOException e) {
                DisplayUtils.print(e);
                return false;
            }
        }

        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean flag) { this.visible = flag; }

    /**
     * Returns false unless the array has exactly 12 bytes and each byte equals the matching byte
     * of MAGIC. Comparison stops at the first mismatch.
     */
    private static Boolean isValidHeader(byte[] header) {
        boolean retVal = false;
        byte[] buffer = new byte[12];
        byte[] magic = MAGIC.getBytes();
        if (header.length == 12) {
            retVal = true;
            String temp = "";
            for (int i=0; (i < 12) && retVal; i++) {
                if (header[i] == magic[i]) {
                    temp = temp + Byte.toString(header[i]);
                    buffer[i] = header[i];
                }
                else {
                    retVal = false;
                }
            }
        }
        return retVal;
    }

    private Date parseDate(byte[] date) {
        return DisplayUtils.fromEpochSeconds(DisplayUtils.unsignedInt(ByteBuffer.wrap(DisplayUtils.reverseBytes(date)).getInt()));
    }

    /**
     * After the caller's reversal, the four bytes are taken as alpha, red, green and blue. For
     * example, 80 FF 00 00 gives alpha 0x80 with full red. A null array gives black.
     */
    private int parseColor(byte[] data) {
        int retVal = Color.BLACK;
        if (data != null) {
            retVal = Color.argb(DisplayUtils.unsignedByte(data[0]), DisplayUtils.unsignedByte(data[1]), DisplayUtils.unsignedByte(data[2]), DisplayUtils.unsignedByte(data[3]));
        }
        return retVal;
    }

    /**
     * Without a mask the decoded image is returned as it is. With a mask, an overlay centred on
     * (refX, refY) is drawn over the image. Half the mask size is added as padding on each side
     * where the overlay would cross the image edge, and the image is shifted right and down by the
     * left and top padding.
     */
    private Drawable createIcon(byte[] pixels, byte[] setPixels, int width, int height, int maskWidth, int maskHeight, float refX, float refY, boolean useMask) {
        // Decode pixel data
        Bitmap bitmap = Bitmap.createBitmap(DisplayUtils.toArgbColors(pixels), width, height, Bitmap.Config.ARGB_8888);
        if (useMask) {
            int ml = maskWidth / 2;
            int mt = maskHeight / 2;
            int pl = 0;
            int pr = 0;
            int pt = 0;
            int pb = 0;

            // Example: width 16 with mask width 8 gives ml = 4. refX = 2 is at most 4, so pl = 4
            // and the canvas is 20 wide. The overlay starts at 2 + 4 - 4 = 2. A refX of 12 or more
            // would add pr = 4 instead.
            if (refY <= mt) {
                pt = mt;
            }
            if (refY >= (height - mt)) {
                pb = mt;
            }
            if (refX <= ml) {
                pl = ml;
            }
            if (refX >= (width - ml)) {
                pr = ml;
            }

            Bitmap composed = Bitmap.createBitmap(width + pl + pr,height+pt+pb,bitmap.getConfig());
            Canvas canvas = new Canvas(composed);
            canvas.drawBitmap(bitmap, pl, pt, null);
            // The int array is drawn with offset 0 and stride maskWidth, so each row of the
            // overlay is maskWidth colours long. Its alpha is honoured.
            canvas.drawBitmap(DisplayUtils.toArgbColors(setPixels), 0, maskWidth, refX + pl - ml, refY + pt - mt, maskWidth, maskHeight, true, null);
            return new BitmapDrawable(this.context.getResources(), composed);
        } else {
            return new BitmapDrawable(this.context.getResources(), bitmap);
        }
    }
}
