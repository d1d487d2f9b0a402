/*
 * Opens a DKW2 chart file, checks its header, and loads the tile layout, index tables, release
 * dates, border polygon and descriptive metadata into fields that the getters expose. The public
 * constructor calls load, which resets state and hands the work to readFile; when the result code
 * comes back nonzero, load clears the border and section fields again. readFile reads the tag, the
 * version and a fixed header of section offsets and lengths, bounds-checks them against the
 * channel size, then reads each section in turn. The key, text and metadata sections pass through
 * readDecrypted, which verifies a trailing checksum and XOR-decodes the bytes before they are
 * parsed.
 */
package com.seltefen.chart;

import android.content.Context;

import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Ipv4Address;
import com.seltefen.util.LinkRegistry;
import com.seltefen.util.MediaFile;
import com.seltefen.util.ResultCode;
import com.seltefen.util.Vec2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Reader for DKW2 chart files
 */
public class Dkw2Reader {
    /**
     * One 20-byte record of the block table, read in this order by readBlockIndex: a 4-byte page
     * index, an 8-byte data offset, a 4-byte length and 4-byte flags.
     */
    private class BlockEntry {
        public int pageIndex = 0;
        public long dataOffset = 0;
        public int dataLength = 0;
        public int flags = 0;
    }

    /**
     * One 16-byte record of the page or link table: an 8-byte offset, a 4-byte length and a 4-byte
     * key.
     */
    private class IndexEntry {
        public long offset = 0;
        public int length = 0;
        public int key = 0;
    }

    // ************************************************************************************************
    // Public enumerated types
    // ************************************************************************************************
    public enum Dkw2Version {
        /**
         * Returned by parseVersion for any tag that matches none of the version constants;
         * readFile rejects it with a result code separate from the one used for the 1.x versions.
         */
        DKW2VERUNKNOWN,
        DKW2VER1_0_0_0,
        DKW2VER1_0_0_1,
        DKW2VER1_0_0_2,
        DKW2VER2_0_0_0,
        DKW2VER2_1_0_0,
        DKW2VER2_1_0_1
    }

    public enum Codec {
        DKW2CodecBlock,    // Block encoded
        DKW2CodecJPG,        // JPG compressed
        DKW2CodecPNG        // PNG compressed
    }

    // ************************************************************************************************
    // Public Constants
    // ************************************************************************************************
    public static final Ipv4Address VERSION_1_0_0_0 = new Ipv4Address(0, 0, 0, 1);
    /**
     * parseVersion compares the tag built from the header's version int against each of these
     * constants, so each constant must stay paired with its enum value.
     */
    public static final Ipv4Address VERSION_1_0_0_1 = new Ipv4Address(1, 0, 0, 1);
    public static final Ipv4Address VERSION_1_0_0_2 = new Ipv4Address(2, 0, 0, 1);

    public static final Ipv4Address VERSION_2_0_0_0 = new Ipv4Address(0, 0, 0, 2);
    public static final Ipv4Address VERSION_2_1_0_0 = new Ipv4Address(0, 0, 1, 2);
    public static final Ipv4Address VERSION_2_1_0_1 = new Ipv4Address(1, 0, 1, 2);

    // ************************************************************************************************
    // Private member variables
    // ************************************************************************************************
    private Codec codec;

    /**
     * readFile replaces this with a fresh polygon, and load fills in the four image corners when
     * the file gives no usable outline.
     */
    private Polygon borderPoints = new Polygon();
    private TileLevels tileGrid;
    private ReleaseInfo georef;

    private RecordIndex pageTable;
    private Context context = null;
    private MediaFile source = null;
    private long fileLength = 0;
    /**
     * Channel position at the moment the file was opened; every section offset from the header is
     * added to it before seeking.
     */
    private long baseOffset = 0;
    private long fileModified = 0;
    /**
     * Section offsets, lengths and record counts read from the header; they stay zero until
     * readFile reaches them and are zeroed again by resetFields after a failed load.
     */
    private long tileTableOffset, tileTableLength, pageIndexOffset, pageIndexLength, pageCount;
    private long layerOffset, layerCount, blockTableOffset, blockTableLength, blockCount;
    private long linkOffset, linkLength, linkCount, textOffset, textLength, keyOffset, keyLength;
    private long metaOffset, metaLength;
    private int width;
    private int height;
    private int tileSize;
    private ChartInfo info;
    private boolean loaded;
    private Ipv4Address versionTag;
    private Dkw2Version format;

    /**
     * Builds an unloaded reader with empty metadata, an empty page table and an unknown format;
     * only the other constructor loads a file.
     */
    public Dkw2Reader() {
        super();
        resetFields();
        info = new ChartInfo();
        pageTable = new RecordIndex();
        loaded = false;
        versionTag = null;
        format = Dkw2Version.DKW2VERUNKNOWN;
    }

    /**
     * Loads the file at once; the caller must check rc afterwards, because a failed load still
     * returns an object whose dimensions and section fields are zero.
     */
    public Dkw2Reader(MediaFile source, Context context, int options, ResultCode rc) {
        this();
        this.context = context;
        load(source, 0, rc);
    }

    public Polygon getBorderPoints() {
        return borderPoints;
    }

    public long getFileModified() {
        return fileModified;
    }

    public MediaFile getSource() {
        return source;
    }

    public long getFileLength() {
        return fileLength;
    }

    public int getHeight() {
        return height;
    }

    public int getTileSize() {
        return tileSize;
    }

    public TileLevels getTileGrid() {
        return tileGrid;
    }

    public RecordIndex getPageTable() {
        return pageTable;
    }

    /**
     * Access to all the chart metadata
     *
     * @return ChartInfo
     */
    public ChartInfo getInfo() {
        return info;
    }

    public ReleaseInfo getGeoref() {
        return georef;
    }

    public int getWidth() {
        return width;
    }

    /**
     * String representation of chart metadata
     *
     * @return String readable identifier
     */
    @Override
    public String toString() {
        // With a title the text is "Title - Subtitle (source)"; with an empty title it is just
        // "Subtitle (source)".
        String str = info.getTitle().length() > 0 ? info.getTitle() + " - " : "";
        str += info.getSubtitle();
        str += " (" + source + ")";
        return str;
    }

    /**
     * Called both before loading and after a failed load, so no partly read header values survive;
     * the codec falls back to the block codec.
     */
    private void resetFields() {
        // Clear field values to guaranteed unloaded state
        tileTableOffset = tileTableLength = 0;
        pageIndexOffset = pageIndexLength = pageCount = 0;
        layerOffset = layerCount = 0;

        blockTableOffset = blockTableLength = blockCount = 0;
        linkOffset = linkLength = linkCount = 0;
        textOffset = textLength = 0;
        keyOffset = keyLength = 0;
        metaOffset = metaLength = 0;

        width = height = tileSize = 0;
        codec = Codec.DKW2CodecBlock;
    }

    /**
     * Load the given chart file
     *
     * @param source  Source file
     * @param options Load options
     * @param rc      Result code
     */
    private void load(MediaFile source, int options, ResultCode rc) {
        // Clear any previous state and information
        rc.setCode(0);
        // Empties the polygon left from a previous load; readFile later assigns a new Polygon
        // object, so callers that kept the old one from getBorderPoints see it emptied.
        borderPoints.clear();

        this.source = source;
        fileLength = 0;
        fileModified = 0;

        resetFields();
        loaded = false;
        format = Dkw2Version.DKW2VERUNKNOWN;

        // Determine the file properties
        try {
            // Length and modification time are taken before the header is read, so they stay set
            // even when parsing then fails.
            fileLength = source.length2();
            fileModified = source.lastModified();

            // Read the chart header and indices
            readFile(0, rc);
        } catch (IOException ioex) {
            // Any IOException that escapes readFile, such as one from closing the stream, ends
            // here with 65567, the same code readFile sets for an unsuccessful header read.
            rc.setCode(65567);
        }

        // Any nonzero code from readFile, whatever its cause, undoes the partial load.
        if (rc.getCode() != 0) {
            borderPoints.clear();
            resetFields();
            return;
        }

        // Handle bounding polygon
        if (borderPoints.getPointCount() == 0) {
            // Default to the image corners
            borderPoints.addPoint(Vec2.of(-0.5, -0.5));
            // Without an outline, the border runs around the pixel edges, using the same
            // half-pixel shift as readBorderPoints; for a width of 100 the x range is -0.5 to
            // 99.5.
            borderPoints.addPoint(Vec2.of(width - 0.5, -0.5));
            borderPoints.addPoint(Vec2.of(width - 0.5, height - 0.5));
            borderPoints.addPoint(Vec2.of(-0.5, height - 0.5));
        }
    }

    // Read the setup table from the beginning of the file
    private void readFile(int options, ResultCode rc) throws IOException {
        // Declared outside the try so the finally block can close the stream on every path,
        // including the early returns for a bad tag or version.
        FileInputStream in = null;
        try {
            rc.setCode(0);

            // Read the .dki blob from the file source
            try {
                assert source.file != null;
                in = new FileInputStream(source.file);
                FileChannel ch = in.getChannel();
                // Taken before anything is read, so all header offsets are measured from where
                // this channel started.
                baseOffset = ch.position();

                // Read the setup table
                ByteBuffer hdr = DisplayUtils.readLeBuffer(ch, 12);
                // The first 12 bytes hold the ASCII tag and the version int; a tag mismatch stops
                // with its own code before the version is looked at.
                if (!DisplayUtils.matchesAsciiTag("Stc DKW2", hdr)) {
                    // Not a DKW2 file
                    rc.setCode(65568);
                    return;
                }
                // Read and validate the version code
                int magic = hdr.getInt();
                // The version int is wrapped as an Ipv4Address so it can be compared octet by
                // octet with the version constants.
                versionTag = new Ipv4Address(magic);
                Dkw2Version newformat = parseVersion(versionTag);
                // Only the 2.x versions go on: the three 1.x versions and unknown tags return with
                // different codes, and format is assigned only on success.
                switch (newformat) {
                    case DKW2VER1_0_0_0:
                    case DKW2VER1_0_0_1:
                    case DKW2VER1_0_0_2:
                        // Unsupported version
                        rc.setCode(65571);
                        return;
                    case DKW2VERUNKNOWN:
                        // Handle incorrect / incompatible file format
                        rc.setCode(65569);
                        return;
                    default:
                        // Format recognized...
                        format = newformat;
                        break;
                }

                // The header holds 19 longs and 3 ints, 152 + 12 = 164 bytes; versions comparing
                // above VERSION_2_0_0_0 add a 4-byte codec id, giving 168.
                hdr = DisplayUtils.readLeBuffer(ch,
                        versionTag.compareOctets(VERSION_2_0_0_0) > 0 ? 168 : 164);
                // The buffer is consumed sequentially, so these reads must follow the file's field
                // order exactly.
                tileTableOffset = hdr.getLong();
                tileTableLength = hdr.getLong();
                pageIndexOffset = hdr.getLong();
                pageIndexLength = hdr.getLong();
                pageCount = hdr.getLong();
                layerOffset = hdr.getLong();
                layerCount = hdr.getLong();
                blockTableOffset = hdr.getLong();
                blockTableLength = hdr.getLong();
                blockCount = hdr.getLong();
                linkOffset = hdr.getLong();
                linkLength = hdr.getLong();
                linkCount = hdr.getLong();

                textOffset = hdr.getLong();
                textLength = hdr.getLong();
                keyOffset = hdr.getLong();
                keyLength = hdr.getLong();
                metaOffset = hdr.getLong();
                metaLength = hdr.getLong();

                width = hdr.getInt();
                height = hdr.getInt();
                tileSize = hdr.getInt();
                // Must use the same version test as the buffer size above; otherwise the codec int
                // would be read past the buffer or left unread.
                if (versionTag.compareOctets(VERSION_2_0_0_0) > 0) {
                    codec = parseCodec(hdr.getInt());
                } else {
                    codec = Codec.DKW2CodecBlock;
                }

                // Every table and record must lie within the file
                long available = ch.size() - baseOffset;
                // fitsIn rejects negative values and any table that runs past the end of the data.
                // The sum check keeps link entries, indexed as ints from pageCount upward, from
                // overflowing. Each decrypted section must hold at least its 4 checksum bytes.
                if (!fitsIn(pageIndexOffset, pageCount, 16, available)
                        || !fitsIn(blockTableOffset, blockCount, 20, available)
                        || !fitsIn(linkOffset, linkCount, 16, available)
                        || pageCount + linkCount > Integer.MAX_VALUE
                        || keyLength < 4 || !fitsIn(keyOffset, keyLength, 1, available)
                        || textLength < 4 || !fitsIn(textOffset, textLength, 1, available)
                        || metaLength < 4 || !fitsIn(metaOffset, metaLength, 1, available)) {
                    rc.setCode(65567);
                    return;
                }

                // Fill in the layout info
                tileGrid = new TileLevels();
                // The tile size and image dimensions give the number of zoom levels, which sizes
                // the tile index.
                int zooms = tileGrid.layout(tileSize, width, height);

                // Initialize the tile indices
                TileIndex tiles = new TileIndex();
                tiles.loadLayout(zooms, tileGrid);

                // Read the page index
                ch.position(baseOffset + pageIndexOffset);
                // Each table read continues from the position set just before it. The block table
                // must follow the page table so that its Y entries overwrite those from the page
                // table.
                readPageIndex(ch, tiles);

                // Read the block index
                ch.position(baseOffset + blockTableOffset);
                readBlockIndex(ch, tiles);

                // Read the link index
                ch.position(baseOffset + linkOffset);
                // Link entries go after the page entries in the tile index, at positions pageCount
                // onward.
                readTileIndex(ch, tiles);

                // Read the release info
                georef = new ReleaseInfo();
                // The georef, border and metadata readers each seek on their own through
                // readDecrypted, so the channel position left by the index reads does not matter.
                readGeoref(ch, georef);

                // Get the bounding polygon
                borderPoints = new Polygon();
                readBorderPoints(ch, borderPoints);

                // Read the metadata
                info = new ChartInfo();
                readInfo(ch, info, rc);
                // A rejected metadata field leaves the page table unloaded; a checksum failure
                // throws instead and reaches the catch below.
                if (rc.getCode() != 0) {
                    return;
                }

                // Parsed the header record, set up the page index and tile cache
                pageTable.load(tiles);
            }
            catch (FileNotFoundException e) {
                // A file that cannot be opened gets its own code; the broader catch below turns
                // every other failure, including checksum mismatches and buffer underflows while
                // parsing, into 65567.
                rc.setCode(65536);
            }
            // Handle unsuccessful chart header read
            catch (Exception ex) {
                rc.setCode(65567);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    // Read the chart border polygon
    private void readBorderPoints(FileChannel ch, Polygon pts) throws IOException {
        // The buffer is sized for the whole section, but only the data before the 4 checksum bytes
        // is copied into it.
        ByteBuffer buf = ByteBuffer.allocate((int) keyLength);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        readDecrypted(ch, keyOffset, (int) keyLength, buf);

        // Negative counts and counts of one or two give no polygon
        int count = buf.getInt();
        // A count of zero also adds nothing, so in each of these cases load falls back to the
        // image corners.
        if (count < 0 || count == 1 || count == 2) {
            return;
        }

        // Append all the points to the polygon
        Vec2 pos;
        // Starts far from any real pixel coordinate, so the first point never counts as a repeat.
        Vec2 lastPos = new Vec2(-1E12, -1E12);
        boolean dupFlag = false;
        for (int ix = 0; ix < count; ix++) {
            int x = buf.getInt();
            int y = buf.getInt();
            // Shifts integer pixel coordinates by half a pixel, so (10, 20) becomes (9.5, 19.5),
            // matching the default corners in load.
            pos = new Vec2(x - 0.5, y - 0.5);

            // Flag duplicate successive points
            if (lastPos.equals(pos) && !dupFlag) {
                dupFlag = true;
            }
            pts.addPoint(pos);
            lastPos = pos;
        }
    }

    /**
     * Reads a 4-byte date: a 2-byte year, a month byte and a day byte. A year of 1899 means no
     * date and yields the epoch instant; any other value becomes midnight GMT of that day.
     */
    private Date readDate(ByteBuffer buf) {
        short shortAns = buf.getShort();
        int month = buf.get();
        byte day = buf.get();
        if (shortAns == 1899) return new Date(0);
        {
            // The calendar is cleared so the time fields are zero rather than the current time;
            // the month byte counts from 1, while Calendar months count from 0.
            GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            gc.clear();
            gc.set(((int) shortAns), month - 1, day);
            return gc.getTime();
        }
    }

    /**
     * Reads a 9-byte GMT timestamp: a 2-byte year, one byte each for month, day, hour, minute and
     * second, then a 2-byte millisecond count.
     */
    private Date readDateTime(ByteBuffer buf) {
        short year = buf.getShort();
        byte month = buf.get();
        byte day = buf.get();
        byte hour = buf.get();
        byte min = buf.get();
        byte sec = buf.get();
        short ms = buf.getShort();

        // Create the date and time fields
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        gc.clear();
        gc.set((int) year, (int) month - 1, (int) day, (int) hour, (int) min, (int) sec);
        // Adding the milliseconds instead of setting them lets a value of 1000 or more carry into
        // the seconds.
        gc.add(GregorianCalendar.MILLISECOND, (int) ms);
        return gc.getTime();
    }

    /**
     * Parses the decrypted metadata section field by field in file order. An out-of-range value
     * sets rc and returns, leaving the later ChartInfo fields unset; readFile checks rc right
     * after this call.
     */
    private void readInfo(FileChannel ch, ChartInfo info, ResultCode rc) throws IOException {
        rc.setCode(0);

        ByteBuffer buf = ByteBuffer.allocate((int) metaLength);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        readDecrypted(ch, metaOffset, (int) metaLength, buf);

        // Attempt to read header format fields
        info.setUuid(DisplayUtils.readUuid(buf));
        // The file size is stored as a 4-byte int widened to long; values above 0x000FFFFF, that
        // is 1048575, are rejected.
        long newlen = buf.getInt();

        if (newlen > 0x000FFFFF) {
            rc.setCode(65567);
            return;
        } else {
            info.setFileSize(newlen);
        }
        int newqual = buf.getInt();
        // Accepted quality values run from -1 to 47 inclusive.
        if (newqual < -1 || newqual >= 48) {
            rc.setCode(65567);
            return;
        } else {
            info.setQuality(newqual);
        }
        // These strings use the length-prefixed layout read by DisplayUtils.readPrefixedString and
        // must be read strictly in this order.
        info.setKapPath(DisplayUtils.readPrefixedString(buf));
        info.setFileHash(DisplayUtils.readPrefixedString(buf));
        info.setFileName(DisplayUtils.readPrefixedString(buf));
        info.setFilePath(DisplayUtils.readPrefixedString(buf));
        info.setTitle(DisplayUtils.readPrefixedString(buf));
        info.setSubtitle(DisplayUtils.readPrefixedString(buf));
        // The scale is a 2-byte short between the subtitle and the image URL.
        info.setScale(buf.getShort());
        info.setImageUrl(DisplayUtils.readPrefixedString(buf));
        info.setUpdated(readDate(buf));
        info.setEdition(DisplayUtils.readPrefixedString(buf));
        info.setPublisher(DisplayUtils.readPrefixedString(buf));
        info.setCopyright(DisplayUtils.readPrefixedString(buf));
        info.setTileUrl(DisplayUtils.readPrefixedString(buf));
        info.setSourceUrl(DisplayUtils.readPrefixedString(buf));
        info.setDownloadUrl(DisplayUtils.readPrefixedString(buf));
        info.setThumbnailUrl(DisplayUtils.readPrefixedString(buf));
        info.setLegend(DisplayUtils.readPrefixedString(buf));
        info.setNotes(DisplayUtils.readPrefixedString(buf));

        // Read the validity range
        boolean isValid = buf.get() > 0;
        Date validityFrom;
        double validityLatitude, validityLongitude;
        // The validity fields exist in the file only when the flag byte is positive; otherwise
        // nothing is consumed, and zeros and a null date are stored. The file order is latitude,
        // date, longitude.
        if (isValid) {
            validityLatitude = buf.getDouble();
            validityFrom = readDate(buf);
            validityLongitude = buf.getDouble();
        } else {
            validityLatitude = 0.0;
            validityLongitude = 0.0;
            validityFrom = null;
        }
        info.setValidity(isValid, validityLatitude, validityLongitude, validityFrom);
        info.setAuthor(DisplayUtils.readPrefixedString(buf));

        // Consumes the linked-file list, so the geometry byte below is read from wherever that
        // list leaves the buffer.
        readFileNames(buf, info);

        // Read the geometry field
        byte newgeom = buf.get();
        // Only geometry types 2 and 3 are valid; type 3 adds a third point to each set below.
        if (newgeom < 2 || newgeom > 3) {
            // Corrupt geometry
            rc.setCode(589867);
            return;
        }

        // Two sets of reference points; the third point of each set only for geometry type 3
        double a1x = buf.getDouble();
        double a1y = buf.getDouble();
        Vec2 pointA1 = new Vec2(a1x, a1y);

        double a2x = buf.getDouble();
        double a2y = buf.getDouble();
        Vec2 pointA2 = new Vec2(a2x, a2y);

        Vec2 pointA3;
        // For type 2 the third points are absent from the file and stored as (0, 0), so each set
        // takes 32 bytes instead of 48.
        if (newgeom == 3) {
            double a3x = buf.getDouble();
            double a3y = buf.getDouble();
            pointA3 = new Vec2(a3x, a3y);
        } else pointA3 = new Vec2(0.0, 0.0);

        double b1x = buf.getDouble();
        double b1y = buf.getDouble();
        Vec2 pointB1 = new Vec2(b1x, b1y);

        double b2x = buf.getDouble();
        double b2y = buf.getDouble();
        Vec2 pointB2 = new Vec2(b2x, b2y);

        Vec2 pointB3;
        if (newgeom == 3) {
            double b3x = buf.getDouble();
            double b3y = buf.getDouble();
            pointB3 = new Vec2(b3x, b3y);
        } else pointB3 = new Vec2(0.0, 0.0);
        info.setGeometry(newgeom, pointA1, pointA2, pointA3, pointB1, pointB2, pointB3);

        Projection projInfo = new Projection();
        // Id 0 is plain Mercator with no extra bytes. Id 2 is Transverse Mercator followed by two
        // doubles, the central meridian and then the origin latitude. Any other id sets an error
        // code and leaves the region info unset.
        byte projId = buf.get();
        if (projId == 0) {
            // Simple Mercator projection
            projInfo.projectionType = Projection.ProjectionType.MERCATOR;
            projInfo.originLatitude = 0.0;
        } else if (projId == 2) {
            // Transverse Mercator projection
            projInfo.projectionType = Projection.ProjectionType.TRANSVERSEMERCATOR;
            projInfo.centralMeridian = buf.getDouble();
            projInfo.originLatitude = buf.getDouble();
            // The file holds no scale factor; 1.0 keeps projected distances true on the central
            // meridian (0.0 would map every point to the origin).
            projInfo.scaleFactor = 1.0;
        } else {
            // Unknown projection type
            rc.setCode(589854);
            return;
        }
        info.setRegionInfo(projInfo);
    }

    /**
     * Reads a counted list whose entries are a type byte followed by title and name strings, and
     * passes each entry to info.logEvent. Type 0 is a file and type 1 a URL; any other type byte
     * ends the list at once, after that byte has been consumed.
     */
    private void readFileNames(ByteBuffer buf, ChartInfo info) {
        int count = buf.getInt();
        for (int ix = 0; ix < count; ix++) {
            LinkRegistry.LinkType linkType;
            switch (buf.get()) {
                case 0:
                    linkType = LinkRegistry.LinkType.FILE;
                    break;
                case 1:
                    linkType = LinkRegistry.LinkType.URL;
                    break;
                default:
                    return;
            }
            String title = DisplayUtils.readPrefixedString(buf);
            String name = DisplayUtils.readPrefixedString(buf);
            info.logEvent(linkType, title, name);
        }
    }

    // Read the link entries into the tile index
    private void readTileIndex(FileChannel ch, TileIndex tidx) throws IOException {
        // fitsIn bounded linkCount, so 16 bytes per entry cannot overflow an int here.
        int count = (int) linkCount * 16;
        ByteBuffer buf = DisplayUtils.readLeBuffer(ch, count);

        // Read the raw data
        IndexEntry[] toc = new IndexEntry[(int) linkCount];
        for (int ix = 0; ix < linkCount; ix++) {
            toc[ix] = new IndexEntry();
            toc[ix].offset = buf.getLong();
            toc[ix].length = buf.getInt();
            toc[ix].key = buf.getInt();
        }

        // Copy the raw data into the tile table
        for (int ix = 0; ix < linkCount; ix++) {
            // Each link entry goes into both the X and Y tables at index pageCount + ix; with 10
            // pages, the first link lands at slot 10.
            tidx.setEntryX((int) pageCount + ix, toc[ix].offset, toc[ix].length, toc[ix].key);
            tidx.setEntryY((int) pageCount + ix, toc[ix].offset, toc[ix].length, toc[ix].key);
        }
    }

    // Read the page entries into the tile index
    private void readPageIndex(FileChannel ch, TileIndex tidx) throws IOException {
        // Same 16-byte layout as the link table; page entries occupy tile index slots 0 to
        // pageCount - 1.
        int count = (int) pageCount * 16;
        ByteBuffer buf = DisplayUtils.readLeBuffer(ch, count);

        // Read the raw data
        IndexEntry[] toc = new IndexEntry[(int) pageCount];
        for (int ix = 0; ix < pageCount; ix++) {
            toc[ix] = new IndexEntry();
            toc[ix].offset = buf.getLong();
            toc[ix].length = buf.getInt();
            toc[ix].key = buf.getInt();
        }

        // Copy the raw data into the tile table
        for (int ix = 0; ix < pageCount; ix++) {
            // readBlockIndex runs afterwards and may overwrite Y entries set here.
            tidx.setEntryX(ix, toc[ix].offset, toc[ix].length, toc[ix].key);
            tidx.setEntryY(ix, toc[ix].offset, toc[ix].length, toc[ix].key);
        }
    }

    /**
     * Seeks to the section, reads sz - 4 data bytes into buf, then reads the trailing 4-byte
     * checksum and compares it with DisplayUtils.xorFold over the still-encoded data. Only then
     * does it decode buf in place. A mismatch throws IOException, which readFile turns into an
     * error code. buf must hold at least sz - 4 bytes and be little-endian for the parsers that
     * follow.
     */
    private void readDecrypted(FileChannel ch, long offset, int sz, ByteBuffer buf) throws IOException {
        ch.position(baseOffset + offset);

        // Read the data into the buffer
        int dataSize = sz - 4;
        ByteBuffer data = DisplayUtils.readLeBuffer(ch, dataSize);
        buf.put(data);
        ((Buffer) buf).flip();

        // The last 4 bytes are the checksum
        ByteBuffer checkRaw = DisplayUtils.readLeBuffer(ch, 4);
        int checksum = checkRaw.getInt();

        // Immediately verify the checksum
        int crc = (int) DisplayUtils.xorFold(buf, sz - 4);
        if (checksum != crc) {
            throw new IOException("Block checksum mismatch");
        }
        ((Buffer) buf).rewind();

        // Decrypt the buffer by XOR'ing all data with an incrementing key
        int key = 0xA6;
        for (int ix = 0; ix < dataSize; ix++) {
            // Only the low 8 bits of key survive the byte cast, so the key runs 0xA6, 0xA7 and on,
            // and wraps to 0x00 at data index 90. Absolute get and put leave buf's position at 0
            // for the caller's parsing.
            byte code = (byte) ((int) buf.get(ix) ^ (int) key);
            buf.put(ix, code);
            key++;
        }
    }

    /**
     * Reads the text section: a label string followed by three 9-byte timestamps for start, end
     * and update.
     */
    private void readGeoref(FileChannel ch, ReleaseInfo georef) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate((int) textLength);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        // Read the release info into the record
        readDecrypted(ch, textOffset, (int) textLength, buf);
        georef.setLabel(DisplayUtils.readPrefixedString(buf));
        georef.setStartDate(readDateTime(buf));
        georef.setEndDate(readDateTime(buf));
        georef.setUpdateDate(readDateTime(buf));
    }

    /**
     * Each block entry overwrites the Y entry of the page it names, storing its flags where the
     * page table stored its key.
     */
    private void readBlockIndex(FileChannel ch, TileIndex tileIndex) throws IOException {
        int count = (int) blockCount * 20;
        ByteBuffer buf = DisplayUtils.readLeBuffer(ch, count);

        BlockEntry[] toc = new BlockEntry[(int) blockCount];
        for (int ix = 0; ix < blockCount; ix++) {
            toc[ix] = new BlockEntry();
            toc[ix].pageIndex = buf.getInt();
            toc[ix].dataOffset = buf.getLong();
            toc[ix].dataLength = buf.getInt();
            toc[ix].flags = buf.getInt();
        }

        // Copy the raw data into the tile table
        for (int ix = 0; ix < blockCount; ix++) {
            // Stop at the first entry beyond the page count
            if (toc[ix].pageIndex >= pageCount) {
                // Returning instead of continuing means every entry after the first out-of-range
                // one is ignored as well.
                return;
            }
            tileIndex.setEntryY(toc[ix].pageIndex, toc[ix].dataOffset, toc[ix].dataLength, toc[ix].flags);
        }
    }

    /**
     * True when count records of entrySize bytes start at offset, end within available bytes, and
     * have a total size that fits in an int. With available 1000, offset 900 and 16-byte entries,
     * at most (1000 - 900) / 16 = 6 records pass; dividing instead of multiplying avoids long
     * overflow.
     */
    private static boolean fitsIn(long offset, long count, int entrySize, long available) {
        return offset >= 0 && count >= 0 && offset <= available
                && count <= Integer.MAX_VALUE / entrySize
                && count <= (available - offset) / entrySize;
    }

    /**
     * Requires an exact match against each constant in turn; any other tag maps to DKW2VERUNKNOWN.
     */
    private Dkw2Version parseVersion(Ipv4Address addr) {
        if (addr.equals(VERSION_1_0_0_0)) return Dkw2Version.DKW2VER1_0_0_0;
        else if (addr.equals(VERSION_1_0_0_1)) return Dkw2Version.DKW2VER1_0_0_1;
        else if (addr.equals(VERSION_1_0_0_2)) return Dkw2Version.DKW2VER1_0_0_2;
        else if (addr.equals(VERSION_2_0_0_0)) return Dkw2Version.DKW2VER2_0_0_0;
        else if (addr.equals(VERSION_2_1_0_0)) return Dkw2Version.DKW2VER2_1_0_0;
        else if (addr.equals(VERSION_2_1_0_1)) return Dkw2Version.DKW2VER2_1_0_1;
        else return Dkw2Version.DKW2VERUNKNOWN;
    }

    /**
     * Ids other than 1 and 2, including 0, select the block codec.
     */
    private Codec parseCodec(int id) {
        switch (id) {
            case 1:
                return Codec.DKW2CodecJPG;
            case 2:
                return Codec.DKW2CodecPNG;
            default:
                return Codec.DKW2CodecBlock; // Default to block codec
        }
    }

}
