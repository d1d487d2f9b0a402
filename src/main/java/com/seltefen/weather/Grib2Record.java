/*
 * Parses GRIB edition 2 messages from an InputStream into records that hold grid geometry,
 * reference and valid times, a mapped parameter ID and the packed data, and unpacks the values
 * only when first asked for. Every read method consumes an exact number of bytes from the shared
 * stream, so each one relies on the previous one having stopped at the start of its field.
 * readQuickInfo reads the indicator, the identification and then sections 3 and 4 to widen the
 * caller's time and area ranges. loadFromStream2 reads a whole message through readSections, which
 * dispatches on section numbers and hands each further product definition to a copy of the record
 * that continues reading recursively. getValues and getBitmap unpack the data using the scan mode
 * and bitmap, and halve the grid when detectThinning found alternate empty rows or columns.
 */
package com.seltefen.weather;

import ucar.jpeg.jj2000.j2k.decoder.Grib2JpegDecoder;
import com.seltefen.util.DisplayUtils;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.TimeZone;
import org.osmdroid.util.GeoPoint;

public class Grib2Record {

    /**
     * An ID indicating what parameter this object is storing data for.
     */
    public int parameter;

    /**
     * The time for which this record is valid.
     */
    public Calendar validTime;

    /**
     * The reference time from which the forecast was generated.
     */
    public Calendar referenceTime;

    /**
     * The number of points of the grid in x direction.
     */
    public int nx;

    /**
     * The number of points of the grid in y direction.
     */
    public int ny;

    /**
     * The first grid point. Unit is degree * 1000000
     */
    private int mFirstLatitude, mFirstLongitude;
    
    /**
     * The last grid point. Unit is degree * 1000000
     */
    private int mLastLatitude, mLastLongitude;

    /**
     * The total number of grid points.
     */
    private int mPointCount;

    /**
     * Raw bytes of the data section after its five-byte header, kept until decodeValues unpacks
     * them; stays null when the section holds no bytes beyond its header.
     */
    private byte[] mData;

    /**
     * The length of the section read most recently in bytes.
     */
    private int mSectionLength;

    /**
     * Stream that all read methods advance; copies made by the copy constructor share it, so a
     * copy continues exactly where the source stopped.
     */
    InputStream mInput;

    /**
     * Edition byte from the indicator section; readIndicator rejects every value other than 2.
     */
    private int mGribEdition;

    /**
     * Set by readBitmap: true after a section 6 with indicator 0, false for indicator 255; when
     * true, hasValueAt consults mBitmap instead of treating every point as present.
     */
    public boolean mHasBitmap;

    /**
     * Discipline byte from the indicator section; readProductDefinition uses it to choose which
     * category and number pairs map to a parameter ID.
     */
    private int mDiscipline;

    /**
     * Category byte of the product definition, combined with the discipline and mParameterNumber
     * to pick the parameter ID.
     */
    private int mParameterCategory;

    /**
     * Number byte of the product definition, read right after the category.
     */
    private int mParameterNumber;

    /**
     * Set by detectThinning: mThinnedX is true when row 0 of the bitmap is empty and mThinnedY
     * when column 0 is empty, and subsampleGrid then keeps the odd rows or columns instead of the
     * even ones.
     */
    private boolean mThinnedX, mThinnedY;
    
    /**
     * When true, decodeValues calls subsampleGrid, which halves nx and ny and replaces mValues and
     * mBitmap.
     */
    private boolean mThinned;

    /**
     * A temporary buffer for read operations.
     */
    int[] mVar = new int[8];

    /**
     * The length of the forecast time offset in seconds.
     */
    public long mForecastTimeOffset;

    /**
     * Unit code read from the product definition; it chooses the multiplier that turns the
     * forecast time into seconds.
     */
    private int mTimeUnit;

    /**
     * Byte read after the forecast time in readProductDefinition and stored as it is.
     */
    private int mTimeRangeType;

    /**
     * Value of the first fixed surface divided by ten to the power of its scale factor, held as a
     * boxed Double.
     */
    private Object mValueOfFirstFixedSurface;

    /**
     * Data representation template number; only 0 (simple packing) and 40 (JPEG 2000) get past
     * readDataRepresentation and readDataSection.
     */
    private long mDataTemplate;

    /**
     * Reference value R of the packing formula, decoded from four big-endian bytes as an IEEE
     * float.
     */
    private float mReferenceValue;

    /**
     * Binary scale E in sign and magnitude form, applied as a factor of 2 to the power of E to
     * each packed integer.
     */
    private int mBinaryScale;

    /**
     * Decimal scale D; every unpacked value is divided by 10 to the power of D.
     */
    private int mDecimalScale;

    /**
     * Width of each packed value in bits for simple packing; also passed as the rate option to the
     * JPEG 2000 decoder.
     */
    private int mBitsPerValue;

    /**
     * Both this and mMinValue start at R divided by 10 to the power of D in
     * readDataRepresentation; decodeValues only raises this one when a larger value is unpacked.
     */
    private double mMaxValue;

    private double mMinValue;

    /**
     * Scan mode flag byte: when bit 0x80 is set the x order is mirrored, and when bit 0x40 is set
     * the y order is mirrored, in bitmap, values and coordinates alike.
     */
    private int mScanMode;

    /**
     * Presence bits indexed y * nx + x in output order, that is after the scan mode mirroring;
     * null when the message has no bitmap.
     */
    private BitSet mBitmap = null;

    /**
     * Unpacked values in the same output order as mBitmap; null until getValues or getBitmap
     * triggers decodeValues.
     */
    private float[] mValues = null;
    
    public Calendar cachedTime = null;

    /**
     * Marks that this record already read a product definition, so readSections sends a second
     * section 4 to a new copy instead of overwriting this record's parameter and time.
     */
    private boolean mSeenSection4 = false;

    /**
     * Fields stay at their defaults until readQuickInfo or loadFromStream2 fills them from a
     * stream.
     */
    public Grib2Record() {
    }

    /**
     * Creates a copy of the record sharing the stream and the grid metadata,
     * but not the data section.
     */
    public Grib2Record(Grib2Record source) {
        // Sharing the stream lets the copy read the sections that follow the current position; the
        // data template, scales and data bytes are left for the copy to read from its own sections
        // 5 to 7.
        mInput = source.mInput;
        mDiscipline = source.mDiscipline;
        referenceTime = (Calendar) source.referenceTime.clone();
        // The valid time restarts from the reference time because readProductDefinition adds the
        // forecast offset to validTime; starting from the source's valid time would add a second
        // offset.
        validTime = (Calendar) source.referenceTime.clone();
        mScanMode = source.mScanMode;
        nx = source.nx;
        ny = source.ny;
        mFirstLatitude = source.mFirstLatitude;
        mFirstLongitude = source.mFirstLongitude;
        mLastLatitude = source.mLastLatitude;
        mLastLongitude = source.mLastLongitude;
        mPointCount = source.mPointCount;
        // The bitmap is cloned so that subsampleGrid on one record cannot change the bitmap seen
        // by the other.
        BitSet bitmap = source.mBitmap;
        if(bitmap != null) {
            mBitmap = (BitSet)bitmap.clone();
        }
    }
    

    /**
     * Reads the sections of a record up to the data representation section
     * and widens the given time and position ranges by this record.
     * 
     * @param input
     *            the stream containing the grib message
     * @param timeminmax
     *            minimum and maximum valid time in minutes since the epoch,
     *            -1 if not set yet
     * @param latLonMinMax
     *            receives the first longitude, the larger latitude, the last
     *            longitude and the smaller latitude of the grid
     * @return <code>false</code> if the record could not be read
     * @throws IOException
     */
    public boolean readQuickInfo(InputStream input, int[] timeminmax,
            double[] latLonMinMax) throws IOException {

        // Debug output on standard out on every call.
        System.out.println("Grib2: getQuickInfo()");
        // The stream has to be set before any read method runs, since all of them read through
        // mInput.
        mInput = input;
        int sectionNr;

        // The indicator and identification sections must be consumed first, because
        // readSectionNumber expects the stream to sit at a section header.
        if (!readIndicator())
            return false;

        if (!readIdentification())
            return false;

        sectionNr = readSectionNumber();
        // The loop stops once the header of section 5 is read, so the stream is left at the body
        // of the data representation section and the record has no data.
        while (sectionNr != 5) {

            switch (sectionNr) {
            case 3:
                if (!readGridDefinition())
                    return false;
                break;

            case 4:
                if (!readProductDefinition())
                    return false;
                break;

            // Any section other than 3 or 4 ends the quick read with false, including -1 for the
            // end of the stream or a section 2, and the end or bitmap sections.
            default:
                System.err.println("Section ID invalid");
                return false;
            }

            sectionNr = readSectionNumber();
        }

        // Records mapped to parameter 61 return success without widening the time or position
        // ranges.
        if (parameter == 61)
            return true;

        // Minutes since the epoch, rounded: for example 90,000 ms gives 1.5 minutes, which rounds
        // to 2.
        int time = (int) Math.round(validTime.getTimeInMillis() / 60000.0);
        // -1 in either slot means no time recorded yet, so the first record sets both slots and
        // later records only widen them.
        timeminmax[0] = timeminmax[0] == -1 ? time : Math.min(time,
                timeminmax[0]);
        timeminmax[1] = timeminmax[1] != -1 ? Math.max(time, timeminmax[1])
                : time;

        // getLatLonPoints returns one longitude and latitude pair per grid point in output order,
        // so the first pair and the last pair give the two corners; for a grid one point wide or
        // high the array is all zeros and the ranges get zeros.
        double[] pointEdges = getLatLonPoints();
        latLonMinMax[0] = pointEdges[0]; // longitude of the first point
        double firstLatitude = pointEdges[1];
        latLonMinMax[2] = pointEdges[pointEdges.length - 2]; // longitude of the last point
        double lastLatitude = pointEdges[pointEdges.length - 1];
        // The larger latitude goes to slot 1 and the smaller to slot 3 whatever the scan
        // direction: first 60 and last 40 give 60 and 40, and first 40 and last 60 give the same.
        if (firstLatitude > lastLatitude) {
            latLonMinMax[1] = firstLatitude;
            latLonMinMax[3] = lastLatitude;
        } else {
            latLonMinMax[1] = lastLatitude;
            latLonMinMax[3] = firstLatitude;
        }

        return true;
    }
    
    /**
     * Loads the records of a grib message from the stream and adds them to
     * the given list.
     * 
     * @param input
     *            the stream to read the message from
     * @return <code>false</code> if the message could not be read
     * @throws IOException
     */
    public boolean loadFromStream2(ArrayList<Grib2Record> records, InputStream input, BitSet[] bitmaps)
            throws IOException {
        // Debug output on standard out on every call.
        System.out.println("Grib2: loadFromStream()");
        mInput = input;

        if( !readIndicator() ) {
            return false;
        }
        
        if( !readIdentification() ) {
            return false;
        }
        
        // readSections adds this record and any copies made for later product definitions to the
        // list.
        return readSections( records, bitmaps);
    }
    
    /**
     * Reads sections of the record until the end section is reached. When a
     * further product definition section follows, a copy of this record reads
     * it and the remaining sections recursively. The record is added to the
     * list once its sections have been read.
     * 
     * @throws IOException
     */
    boolean readSections(ArrayList<Grib2Record> records, BitSet[] bitmaps) throws IOException {
        int sectionNr;
        boolean finished = false;

        // The first header after the identification section is read before the loop; a -1 here
        // reaches the default case and fails.
        sectionNr = readSectionNumber();
        while (sectionNr != 8) { // check for end section

            switch (sectionNr) {
            case 3:
                if (!readGridDefinition())
                    return false;
                break;

            case 4:
                // A second product definition belongs to a new product on the same grid: the copy
                // takes over the grid, reads its own product definition and then the rest of the
                // message, and this record keeps the data sections it had already read.
                if (mSeenSection4) {
                    Grib2Record temp = new Grib2Record(this);
                    if (!temp.readProductDefinition())
                        return false;
                    temp.mSeenSection4 = true;
                    if (!temp.readSections(records, bitmaps))
                        return false;
                    // The copy consumed the rest of the message, so this record must stop reading
                    // instead of reading another header from the stream.
                    finished = true;
                } else {
                    if (!readProductDefinition())
                        return false;
                    mSeenSection4 = true;
                }
                break;

            case 5:
                if (!readDataRepresentation())
                    return false;
                break;

            case 6:
                if (!readBitmap(bitmaps))
                    return false;
                break;

            case 7:
                if (!readDataSection())
                    return false;
                break;

            default:
                System.err.println("Section ID invalid");
                return false;
            }

            if (finished)
                break;

            // Unlike the first header, a -1 here is treated as the end of the message, so the
            // record read so far is kept and success is returned.
            sectionNr = readSectionNumber();

            if (sectionNr == -1 || sectionNr == 8) {
                // end of the stream or end section reached
                finished = true;
                break;
            }
        }

        // Thinning is looked for only for parameters 49 and 50, and detectThinning does nothing
        // when no bitmap was read.
        if (parameter == 49 || parameter == 50) {
            detectThinning();
        }
        // Records are added after all their sections are read, so copies are added before the
        // record that made them: a message with two product definitions yields the second product
        // first and the first product second.
        records.add(this);
        
        return true;
    }


    boolean readIndicator() throws IOException {
        // GribRecord.checkMagic consumes the leading marker bytes; a false result ends the read
        // before any field is stored.
        boolean checkMagic = GribRecord.checkMagic(mInput);
        if (!checkMagic) {
            return false;
        }
        // The two bytes after the marker are read and discarded.
        if(GribRecord.readInts(mInput, new int[2]) < 0)
            return false;
        mDiscipline = mInput.read();
        if(mDiscipline == -1)
            return false;
        mGribEdition = mInput.read();
        if(mGribEdition == -1)
            return false;
        if (mGribEdition != 2) {
            System.err.println("mGribEdition != 2");
            return false;
        }
        // The remaining eight bytes of the indicator section are read into mVar and not used,
        // which leaves the stream at the identification section.
        if(GribRecord.readInts(mInput, mVar, 8) < 0)
            return false;
        return true;
    }

    boolean readIdentification() throws IOException {
        // Four bytes form the section header: the last three give the length, and the section
        // number follows as a separate byte.
        if(GribRecord.readInts(mInput, mVar, 4) < 0)
            return false;
        int nLength = Codec.combine24(mVar[1], mVar[2], mVar[3]);
        // The identification section must come next; any other section number fails the read.
        int nSectionNr = mInput.read();
        if(nSectionNr == -1)
            return false;
        if(nSectionNr != 1) {
            System.err.println("sectionNr != 1");
            return false;
        }

        // Two two-byte fields are read and discarded.
        if(GribRecord.readInts(mInput, mVar, 2) < 0)
            return false;

        if(GribRecord.readInts(mInput, mVar, 2) < 0)
            return false;

        /* master table version */
        int b6 = mInput.read();
        if(b6 == -1)
            return false;
        if(b6 != 2) {
            System.err.println("masterTableVersion != 2");
            return false;
        }

        // Two single bytes are skipped before the reference time starts.
        if(mInput.read() == -1)
            return false;

        if(mInput.read() == -1)
            return false;

        /*
         * year
         */
        if(GribRecord.readInts(mInput, mVar, 2) == -1)
            return false;
        // The year takes two bytes; month, day, hour, minute and second take one byte each.
        int year = Codec.combine16(mVar[0], mVar[1]);

        /*
         * month
         */
        int month = mInput.read();
        if(month == -1)
            return false;
        /*
         * day
         */
        int day = mInput.read();
        if(day == -1)
            return false;
        /*
         * hour
         */
        int hour = mInput.read();
        if(hour == -1)
            return false;
        /*
         * minute
         */
        int minute = mInput.read();
        if(minute == -1)
            return false;
        /*
         * second
         */
        int second = mInput.read();
        if(second == -1)
            return false;

        // Both calendars use UTC and zero milliseconds so that times from different records
        // compare exactly.
        referenceTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        referenceTime.set(year, month - 1, day, hour, minute, second);
        referenceTime.set(Calendar.MILLISECOND, 0);
        // The valid time starts equal to the reference time; readProductDefinition later adds the
        // forecast offset to it.
        validTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar months are zero based
        validTime.set(year, month - 1, // Same.
                day, hour, minute, second);
        validTime.set(Calendar.MILLISECOND, 0);

        // skip the remaining bytes of the section
        if (mInput.read() == -1)
            return false;
        if (mInput.read() == -1)
            return false;

        // 0x15 is the 21 bytes consumed so far (5 for the header and 16 for the fields), so a
        // section length of 23 makes this read 2 more bytes; a length of 21 or less reads nothing
        // further.
        if (nLength > 0x15
                && GribRecord.readInts(mInput, mVar, nLength - 0x15) == -1)
            return false;

        return true;
    }

    /**
     * Reads the section header up to the section number and returns the
     * section number.
     * 
     * @return 8 for the end section, -1 at the end of the stream or on an
     *         error
     * @throws IOException
     */
    int readSectionNumber() throws IOException {
        // read section head and determine sectionStart
        if(GribRecord.readInts(mInput, mVar, 4) == -1)
            return -1;

        // Four bytes of 0x37 mark the end section, which has no length or number field, so 8 is
        // returned without reading further.
        if (mVar[0] == 0x37 && mVar[1] == 0x37 && mVar[2] == 0x37
                && mVar[3] == 0x37) {
            mSectionLength = 0;
            return 8;
        }

        // The section length is kept in mSectionLength because readBitmap and readDataSection size
        // their buffers from it.
        mSectionLength = Codec.combine24(mVar[1], mVar[2], mVar[3]);
        int sectionNr = mInput.read();
        if(sectionNr == -1)
            return -1;
        // Section 2 is rejected with -1: readQuickInfo and the first header in readSections fail
        // on it, while a later header in readSections treats it as the end of the message.
        if (sectionNr == 2) {
            System.err.println("File version not supported (sectionNr == 2)");
            return -1;
        }

        return sectionNr;
    }

    /**
     * Reads the grid definition information. If the return value is
     * <code>false</code> an error in the grib format occurred. Otherwise the
     * grid information is filled into the record fields.
     * 
     * @return <code>true</code> if the reading was successful,
     *         <code>false</code> if an parser error occurred
     * @throws IOException
     */
    private boolean readGridDefinition() throws IOException {
        // Only grid definition source 0 is accepted.
        int gridDefinition = mInput.read();
        if(gridDefinition == -1)
            return false;
        if (gridDefinition != 0) {
            System.err.println("gridDefinition != 0");
            return false;
        }
        // The four-byte count of data points is read and discarded; the grid size comes from the
        // point counts read below.
        if(GribRecord.readInts(mInput, mVar, 4) == -1)
            return false;
        Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);

        // Both bytes that describe an optional list of points must be zero; any list leads to the
        // unsupported branch.
        int listLength = mInput.read();
        if(listLength == -1)
            return false;
        int listInterpretation = mInput.read();
        if(listInterpretation == -1)
            return false;
        if (listLength == 0 && listInterpretation == 0) { // no optional list at all but that's OK

            if(GribRecord.readInts(mInput, mVar, 2) == -1)
                return false;
            // Only grid template 0 is parsed; its fields below are read in their fixed order.
            int mTemplateNr = Codec.combine16(mVar[0], mVar[1]);
            if (mTemplateNr != 0) {
                System.err.println("erFileVersionUnsupported");
                return false;
            }

            // The following one-byte and four-byte fields are read and discarded up to the point
            // counts.
            if(mInput.read() == -1)
                return false;
            if(mInput.read() == -1)
                return false;

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);

            if(mInput.read() == -1)
                return false;

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);

            if(mInput.read() == -1)
                return false;

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            // Number of points along x; it is kept in a local and copied to nx only after the size
            // check.
            int pointsX = (int) Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            int pointsY = (int) Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            // The two following four-byte fields are read and discarded before the corner
            // coordinates.
            Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);


            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            // latitude and longitude are stored as sign and magnitude
            long latitude = Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);
            // The top bit is a sign flag and the other 31 bits the magnitude, so 0x80000000
            // combined with 5,000,000 becomes -5,000,000, that is -5 degrees.
            mFirstLatitude = (int) (((latitude & 0x80000000L) == 0x80000000L) ? -1
                    * (latitude & 0x7fffffff)
                    : (latitude & 0x7fffffff));


            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            long longitude = Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);
            mFirstLongitude = (int) (((longitude & 0x80000000L) == 0x80000000L) ? -1
                    * (longitude & 0x7fffffff)
                    : (longitude & 0x7fffffff));

            // One byte between the first and last corners is skipped.
            if(mInput.read() == -1)
                return false;

            /*
             * Last Latitude/Longitude for the grid definition
             */
            GeoPoint lastCorner = new GeoPoint(0, 0);

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            latitude = Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);
            // The last corner uses the same sign and magnitude decoding as the first.
            latitude = (int) (((latitude & 0x80000000L) == 0x80000000L) ? -1
                    * (latitude & 0x7fffffff) : (latitude & 0x7fffffff));
            lastCorner.setLatitudeE6((int) latitude);
            mLastLatitude = (int) latitude;

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            longitude = Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);
            longitude = (int) (((longitude & 0x80000000L) == 0x80000000L) ? -1
                    * (longitude & 0x7fffffff) : (longitude & 0x7fffffff));
            lastCorner.setLongitudeE6((int) longitude);
            mLastLongitude = (int) longitude;

            // The two four-byte step fields are read and discarded; getLatLonPoints derives its
            // steps from the corners and the point counts.
            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);
            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);

            if((mScanMode = mInput.read()) ==-1)
                return false; // scan mode

            // The grid must have at least one point in each direction and nx * ny * 2 must fit in
            // an int, because getLatLonPoints allocates that many doubles: 40,000 by 30,000 points
            // gives 2.4 billion and is rejected.
            if (pointsX <= 0 || pointsY <= 0
                    || (long) pointsX * pointsY * 2 > Integer.MAX_VALUE) {
                System.err.println("grid size invalid");
                return false;
            }

            // nx and ny change only after every check passes, so a failed read leaves the previous
            // grid size in place.
            nx = pointsX;
            ny = pointsY;

        } else {
            System.err.println("erFileVersionUnsupported");
            return false;
        }

        return true;
    }

    /**
     * Reads the product definition information. If the return value is
     * <code>false</code> an error in the grib format occurred.
     * 
     * @return <code>true</code> if the reading was successful
     * @throws IOException
     */
    public boolean readProductDefinition() throws IOException {
        // The two-byte count of coordinate values after the template is read and discarded.
        if(GribRecord.readInts(mInput, mVar, 2) == -1)
            return false;

        int templateNumber;

        if(GribRecord.readInts(mInput, mVar, 2) == -1)
            return false;
        templateNumber = Codec.combine16(mVar[0], mVar[1]);
        // Only product templates 0 and 8 are parsed; template 8 carries the extra block read near
        // the end of this method.
        if (templateNumber != 0 && templateNumber != 8) {
            System.err.println("value of definitionTemplate not supported");
            return false;
        }

        if((mParameterCategory = mInput.read()) == -1)
            return false;
        if((mParameterNumber = mInput.read()) == -1)
            return false;
        // Each matching discipline, category and number combination sets parameter; a combination
        // that matches nothing leaves parameter unchanged, which is 0 for a new or copied record.
        switch (mDiscipline) {
        case 0:
            if (mParameterCategory == 0 && mParameterNumber == 0) {
                parameter = 11;
            }
            if (mParameterCategory == 1 && mParameterNumber == 8) {
                parameter = 61;
            }
            if (mParameterCategory == 2) {
                if (mParameterNumber == 2)
                    parameter = 33;
                if (mParameterNumber == 3)
                    parameter = 34;
            }
            if (mParameterCategory == 3 && mParameterNumber == 1)
                parameter = 2;
            break;
        case 10:
            if (mParameterCategory == 1) {
                if (mParameterNumber == 2)
                    parameter = 49;
                if (mParameterNumber == 3)
                    parameter = 50;
            }
            if (mParameterCategory == 0) {
                if (mParameterNumber == 3)
                    parameter = 100;
                if (mParameterNumber == 10)
                    parameter = 107;
                if (mParameterNumber == 11)
                    parameter = 108;
            }
            break;
        default:
            break;
        }


        // Three one-byte fields, a two-byte field and another byte are read and discarded before
        // the time unit.
        if (mInput.read() == -1)
            return false;
        if (mInput.read() == -1)
            return false;
        if (mInput.read() == -1)
            return false;

        if (GribRecord.readInts(mInput, mVar, 2) == -1)
            return false;
        Codec.combine16(mVar[0], mVar[1]);

        if(mInput.read() == -1)
            return false;

        if((mTimeUnit = mInput.read())==-1) // time unit
            return false;

        if(GribRecord.readInts(mInput, mVar, 4) ==-1)
            return false; // forecast time
        long forecastTime = Codec.combine32(mVar[0], mVar[1], mVar[2],
                mVar[3]);

        // The offset is in seconds: unit 1 with a forecast time of 6 gives 21,600, and unit 11
        // with a forecast time of 2 gives 2 * 6 * 3600 = 43,200; any unit not listed fails the
        // read.
        switch (mTimeUnit) {
        case 0x00: // minute
            mForecastTimeOffset = forecastTime * 60L;
            break;
        case 0x01: // hour
            mForecastTimeOffset = forecastTime * 60L * 60L;
            break;
        case 0x02: // day
            mForecastTimeOffset = forecastTime * 24L * 60L * 60L;
            break;
        case 10:
            mForecastTimeOffset = forecastTime * 3L * 60L * 60L;
            break;
        case 11:
            mForecastTimeOffset = forecastTime * 6L * 60L * 60L;
            break;
        case 12:
            mForecastTimeOffset = forecastTime * 12L * 60L * 60L;
            break;
        case 0x0d: // seconds
            mForecastTimeOffset = forecastTime;
            break;
        default:
            System.err.println("Value of mTimeRangeID not supported");
            return false;
        }

        if((mTimeRangeType = mInput.read()) == -1)
            return false;
        int scaleFactor;
        // The scale factor is read as an unsigned byte, so it ranges from 0 to 255.
        if((scaleFactor = mInput.read()) == -1)
            return false;

        if(GribRecord.readInts(mInput, mVar, 4) == -1)
            return false; // value of first fixed surface
        long temp = Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);
        // The scaled value divides by ten to the scale factor: raw 1000 with scale factor 1 gives
        // 100.0.
        mValueOfFirstFixedSurface = temp / Math.pow(10, scaleFactor);

        int typeOfSecondFixedSurface;
        if((typeOfSecondFixedSurface = mInput.read()) == -1)
            return false;
        // Only a second fixed surface type of 0xff is accepted; its scale byte and four-byte value
        // are then read and discarded.
        if (typeOfSecondFixedSurface != 0xff) {
            System.err.println("no second fixed types supported right now");
            return false;
        }

        if(mInput.read() == -1)
            return false;

        if(GribRecord.readInts(mInput, mVar, 4) == -1)
            return false;
        Codec.combine32(mVar[0], mVar[1], mVar[2],
                mVar[3]);

        // Template 8 adds a block after the common fields: a two-byte field and five single bytes,
        // the number of time ranges, a four-byte field and then the description of one time range.
        if (templateNumber == 0x08) {
            if(GribRecord.readInts(mInput, mVar, 2) == -1)
                return false;
            Codec.combine16(mVar[0], mVar[1]);

            if(mInput.read() == -1)
                return false;
            if(mInput.read() == -1)
                return false;
            if(mInput.read() == -1)
                return false;
            if(mInput.read() == -1)
                return false;
            if(mInput.read() == -1)
                return false;

            int timeRangeNumbers;
            if((timeRangeNumbers = mInput.read()) == -1)
                return false;
            // At most one time range is allowed, so exactly one range description is read below.
            if (timeRangeNumbers > 1) {
                System.err.println("timeRangeNumbers > 1");
                return false;
            }

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            Codec.combine32(mVar[0], mVar[1], mVar[2],
                    mVar[3]);

            int typeOfSpatialProcessing;
            if((typeOfSpatialProcessing = mInput.read()) == -1)
                return false;
            // The processing byte of the time range must be 1; any other value fails the read.
            if (typeOfSpatialProcessing != 1) {
                System.err.println("processType != 1");
                return false;
            }

            if(mInput.read() == -1)
                return false;
            if(mInput.read() == -1)
                return false;

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            Codec.combine32(mVar[0], mVar[1], mVar[2],
                    mVar[3]);

            if(mInput.read() == -1)
                return false;

            if(GribRecord.readInts(mInput, mVar, 4) == -1)
                return false;
            Codec.combine32(mVar[0], mVar[1], mVar[2],
                    mVar[3]);
        }

        // validTime holds the reference time at this point, set by readIdentification or the copy
        // constructor, so adding the offset gives the valid time; the offset is cast to int
        // seconds.
        validTime.add(Calendar.SECOND, (int) mForecastTimeOffset);

        // Debug output of the offset and the resulting valid time on standard out.
        System.out.println("mForecastTimeOffset: " + mForecastTimeOffset);
        System.out.println("mValidTime: "
                + new SimpleDateFormat().format(validTime.getTime()));

        return true;
    }

  /**
     * Reads the data representation information. If the return value is
     * <code>false</code> an error in the grib format occurred. Otherwise the
     * information is filled into the record fields.
     * 
     * @return <code>true</code> for a successful reading,<code>false</code> in
     *         case of a parser error
     * @throws IOException
     */
    private boolean readDataRepresentation() throws IOException {
        // read section 5
        if(GribRecord.readInts(mInput, mVar, 4) == -1)
            return false;
        // The four-byte count of data points is read and discarded.
        Codec.combine32(mVar[0], mVar[1], mVar[2], mVar[3]);

        if(GribRecord.readInts(mInput, mVar, 2) == -1)
            return false;
        mDataTemplate = Codec.combine16(mVar[0], mVar[1]);
        // Only templates 0 and 40 are accepted; readDataSection and decodeValues handle no others.
        if (mDataTemplate != 0 && mDataTemplate != 40) {
            System.err.println("unsupported value of mDataTemplateNumber");
            return false;
        }

        // get float value
        if(GribRecord.readInts(mInput, mVar, 4) == -1)
            return false;
        // The four bytes are assembled big-endian and reinterpreted as an IEEE float, so the bytes
        // 0x43 0x7A 0x00 0x00 give 250.0.
        mReferenceValue = Float
                .intBitsToFloat(((mVar[3] & 0xff)
                        | ((mVar[2] & 0xff) << 8)
                        | ((mVar[1] & 0xff) << 16) | ((mVar[0] & 0xff) << 24)));

        long var;
        if(GribRecord.readInts(mInput, mVar, 2) == -1)
            return false;
        var = Codec.combine16(mVar[0], mVar[1]);
        // The binary scale uses sign and magnitude: 0x8003 gives -3 and 0x0003 gives 3.
        mBinaryScale = ((var & 0x8000) == 0x8000) ? -1 * (int) (((var & 0x7fff)))
                : (int) (((var & 0x7fff)));

        if(GribRecord.readInts(mInput, mVar, 2) == -1)
            return false;
        var = Codec.combine16(mVar[0], mVar[1]);
        mDecimalScale = (int) (((var & 0x8000) == 0x8000) ? -1
                * (int) (((var & 0x7fff))) : (int) (((var & 0x7fff))));

        // Both limits start at the scaled reference value: R of 250 with D of 1 gives 25.0.
        mMinValue = mMaxValue = mReferenceValue / Math.pow(10.0, mDecimalScale);
        
        if((mBitsPerValue = mInput.read()) == -1) // bit per value
            return false;

        // One more byte is read and discarded.
        if(mInput.read() == -1)
            return false;

        // Template 40 (0x28) has two extra one-byte fields, which are read and discarded so the
        // stream ends at the next section.
        if (mDataTemplate == 0x28) {
            if(mInput.read() == -1)
                return false;
            if(mInput.read() == -1)
                return false;
        }
        return true;
    }
    
    /**
     * Reads and decodes the bitmap section into a new bitmap in scan order.
     * 
     * @return <code>false</code> if the section could not be read
     * @throws IOException
     */
    private boolean readBitmap(BitSet[] bitmaps) throws IOException {
        // The indicator byte decides whether bitmap bytes follow in this section.
        int theBitTableID = mInput.read();
        if( theBitTableID == -1 )
            return false;
        // 255 means the section carries no bitmap, so any bitmap inherited from a copied record is
        // dropped.
        if( theBitTableID == 255 ) {
            mHasBitmap = false;
            mBitmap = null;
            return true;
        }
        if( theBitTableID != 0 ) {
            System.err.println("value of BitMapID unsupported");
            return false;
        }
        // Six bytes are the five-byte header plus the indicator byte; the rest of the section is
        // bitmap bits.
        if( mSectionLength < 6 ) {
            System.err.println("bitmap section length invalid");
            return false;
        }
        byte[] bitMap = new byte[mSectionLength - 6];
        
        if( !readFully(bitMap) )
            return false;
        
        // There must be at least one bit per grid point: a 10 by 10 grid needs 100 bits, so 13
        // bytes pass and 12 fail.
        if( (long) nx * ny > bitMap.length * 8L ) {
            System.err.println("bitmap smaller than grid");
            return false;
        }
        
        mPointCount = nx * ny;
        BitSet bitmap = new BitSet(mPointCount);
        
        // Bits arrive in stream order and are stored at the scan-mode mirrored position, so the
        // bitmap uses the same index as mValues: with nx = 4 and flag 0x80 set, stream point 0
        // lands at index 3.
        for (int y = 0; y < ny; y++) {
            for (int x = 0; x < nx; x++) {
                int point = (y * nx) + x;
                // Bits are read most significant first: point 10 is in byte 1 at shift 7 - 2 = 5.
                boolean hasPoint = ((bitMap[point / 8] >>> (7 - point % 8)) & 1) == 1;
                int x2 = ((mScanMode & 0x80) != 0x80) ? x : (nx-1) - x;
                int y2 = ((mScanMode & 0x40) != 0x40) ? y : (ny-1) - y;
                point = y2 * nx + x2; 
                bitmap.set(point, hasPoint ? 1 == 1 : 1 == 0);
                
                if(y >= 6) {
                    int lastRows = ny - 7;
                }
            }
        }
        
        mBitmap = bitmap;
        mHasBitmap = true;

        return true;
    }

    /**
     * Reads the data section after most of the metadata is available.
     * 
     * @return <code>false</code> if the section could not be read
     * @throws IOException
     */
    private boolean readDataSection() throws IOException {
        // read section 7, data
        if (mDataTemplate != 0 && mDataTemplate != 0x28) {
            System.err.println("version unsupported");
            return false;
        }

        // The data bytes follow the five-byte header; a section of five bytes or fewer leaves
        // mData unset.
        if (mSectionLength > 5) {
            mData = new byte[mSectionLength - 5];
            if(!readFully(mData))
                return false;

        }

        // For simple packing there must be enough bits for every present point: 100 points at 12
        // bits each need 1,200 bits, that is 150 bytes; JPEG 2000 data has no such fixed size and
        // is not checked.
        if (mDataTemplate == 0) {
            long valueCount = (mHasBitmap && mBitmap != null) ? mBitmap.cardinality()
                    : (long) nx * ny;
            long dataBits = (mData == null) ? 0 : mData.length * 8L;
            if (valueCount * mBitsPerValue > dataBits) {
                System.err.println("data section smaller than grid");
                return false;
            }
        }

        return true;
    }

    /**
     * Fills the whole buffer or returns false, because a single read call may return fewer bytes
     * than requested.
     */
    private boolean readFully(byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int count = mInput.read(buffer, offset, buffer.length - offset);
            if (count == -1)
                return false;
            offset += count;
        }
        return true;
    }

    private void decodeValues() {

        // The array covers the full grid, and points without a value receive the marker
        // 9.9999E24f.
        mValues = new float[nx * ny];

        Grib2JpegDecoder jasper = null;
        // The JPEG 2000 code stream is decoded in one call; its integers in jasper.data are then
        // taken in order, one for each present point.
        if (mDataTemplate == 40) {
            String rateString = Integer.toString(mBitsPerValue);
            String inputOption[] = { "-rate", rateString, "-verbose", "off" };

            jasper = new Grib2JpegDecoder(inputOption);
            jasper.decode(mData);
        }

        // The bit offset advances only for present points because the packed stream holds no bits
        // for points the bitmap marks as missing.
        int packedBitOffset = 0;
        boolean simplePacking = (mDataTemplate == 0);
        boolean jpeg2000 = (mDataTemplate == 40);
        int jpegIndex = 0;

        // The loops run in stream order and write to the mirrored position; hasValueAt is asked
        // with the mirrored coordinates because mBitmap is stored in that order.
        for (int qy = 0; qy < ny; qy++) {

            for (int qx = 0; qx < nx; qx++) {

                int x2 = ((mScanMode & 0x80) != 0x80) ? qx
                        : (nx - 1) - qx;
                int y2 = ((mScanMode & 0x40) != 0x40) ? qy
                        : (ny - 1) - qy;
                int point2 = y2 * nx + x2;

                if (hasValueAt(x2, y2)) {
                    float result;
                    if (simplePacking) {

                        // Each value follows Y = (R + X * 2^E) / 10^D: with R = 250, X = 5, E = 1
                        // and D = 1 it is (250 + 10) / 10 = 26.
                        float nCookie = readBits(mData, packedBitOffset,
                                mBitsPerValue);
                        double parentMax = mReferenceValue + nCookie
                                * Math.pow(2.0, mBinaryScale);
                        result = (float) (parentMax / Math.pow(10.0,
                                mDecimalScale));
                    } else if (jpeg2000) {

                        // A missing or short decoded array yields 0 for the point, and the index
                        // still advances so later points keep their positions.
                        if (jasper.data == null
                                || jpegIndex >= jasper.data.length) {
                            result = 0;
                        } else {

                            int nCookie = jasper.data[jpegIndex];
                            double parentMax = mReferenceValue + nCookie
                                    * Math.pow(2.0, mBinaryScale);
                            result = (float) (parentMax / Math.pow(10.0,
                                    mDecimalScale));
                        }
                        jpegIndex++;

                    } else {
                        result = 9.9999E24f;
                    }

                    mValues[point2] = result;
                    
                    // Only the maximum is raised here; mMinValue keeps the value set in
                    // readDataRepresentation.
                    if (result > mMaxValue) {
                        mMaxValue = result;
                    }

                    packedBitOffset += mBitsPerValue;
                } else {
                    mValues[point2] = 9.9999E24f;
                }
            }
        }
        // Subsampling happens after all values are placed, and it changes nx, ny, mValues and
        // mBitmap, so callers see the halved grid after the first decode.
        if (mThinned)
            subsampleGrid();
    }

    /**
     * Points are addressed in output order, y * nx + x; without a bitmap every point counts as
     * present.
     */
    boolean hasValueAt(int x, int y) {
        boolean hasValue = true;
        if (mHasBitmap) {
            hasValue = mBitmap.get((y * nx) + x);
        }
        return hasValue;
    }

    /**
     * Returns {@code nu} bits from the {@code data} bytes starting at bit
     * {@code offset}, most significant bit first. The bits are placed at the
     * least significant end of the returned long.
     * 
     * @param data
     *            the packed bytes
     * @param offset
     *            the offset of the first bit
     * @param nu
     *            the number of bits to read
     * @return the bits read
     */
    long readBits(byte[] data, int offset, int nu) {
        
        // Reading zero bits returns 0 without touching the array, which simple packing with zero
        // bits per value relies on.
        if (nu == 0)
            return 0;

        int bit = offset % 8;
        int byteOffsetToLongread = offset / 8;

        int lastByteToRead = (offset + nu - 1) / 8;
        long nCookie = 0;
        // Each byte contributes the bits between startBit and finalBit, shifted left by the bits
        // still to read: offset 6 and nu 4 take two bits of byte 0 shifted by 2 and the top two
        // bits of byte 1 shifted by 0.
        for (int i = byteOffsetToLongread; i <= lastByteToRead; i++) {
            long r = data[i];

            int startBit = 0;
            int finalBit = 7;
            if (i == byteOffsetToLongread)
                startBit = bit;
            if (i == lastByteToRead) {
                finalBit = (offset + nu - 1) % 8;

                // The last byte is shifted right so its final wanted bit becomes the lowest bit
                // before masking.
                r >>= 7 - finalBit;
            }
            int nMask = 0xFF >> 8 - (finalBit - startBit + 1);
            nu -= finalBit - startBit + 1;

            // Masking also removes the sign extension from converting a negative byte to long.
            r &= nMask;

            nCookie |= r << nu;
        }

        return nCookie;
    }

    private void subsampleGrid() {
        // An odd width keeps the extra column only when sampling starts at column 0: nx = 7 gives
        // 4 columns (0, 2, 4, 6) without mThinnedY and 3 columns (1, 3, 5) with it.
        int width2 = nx/2;
        if (nx % 2 == 1 && !mThinnedY)
            width2++;
        // Heights follow the same rule, using mThinnedX to decide whether sampling starts at row
        // 1.
        int height2 = ny/2;
        if (ny % 2 == 1 && !mThinnedX)
            height2++;
        
        float[] stripped = new float[width2 * height2];
        BitSet resampedBitmap = null;
        if(mHasBitmap) {
        	resampedBitmap = new BitSet(width2 * height2);
        }
        
        // Rows and columns step by two from the start chosen by the thinning flags, so each kept
        // point comes from the filled rows and columns.
        for (int y1 = 0, y2 = (mThinnedX) ? 1 : 0; y1 < height2; y1++, y2 += 2) {
            for (int x1 = 0, x2 = (mThinnedY) ? 1 : 0; x1 < width2; x1++, x2 += 2) {
                int index1 = (y1 * width2 + x1);

                if(mHasBitmap) {
                    resampedBitmap.set(index1, mBitmap.get(nx*(y2) + x2));
                }
                
                index1 = y1 * width2 + x1;
                int index2 = nx*(y2) + x2;
                
                // The bounds check keeps a source index past the end of mValues from being read;
                // such target cells stay 0.
                if(index1 < stripped.length && index2 < mValues.length) 
                	stripped[index1] = mValues[index2];
            }
        }

        mValues = stripped;
        nx = width2;
        ny = height2;
        // Without a bitmap this sets mBitmap to null, which matches mHasBitmap being false.
        mBitmap = resampedBitmap;
    }

    
    public float[] getValues() {

        // Values are decoded once; later calls return the same array, which callers can change.
        if (mValues == null)
            decodeValues();

        return mValues;

    }

    private void detectThinning() {
        
        BitSet resampledBitmap = mBitmap;
        // Without a bitmap there is nothing to inspect, so the thinning flags stay false.
        if(resampledBitmap == null) return;
                
        int offset = 0;
        // An empty row 0 means the filled rows are the odd ones, so the next row to test is 2; an
        // empty row 1 means the filled rows are the even ones, so the next row to test is 3.
        boolean newRowDetected = isRowClear(0, nx, resampledBitmap);
        if(newRowDetected) {
        	mThinnedX = true;
        	offset = 2;
        } else if(isRowClear(1, nx, mBitmap)) {
        	mThinnedX = false;
        	offset = 3;
        }
        
        boolean verifyingThinnedX = false;
        
        if(offset > 0) {
        	verifyingThinnedX = true;
        	
            int checksRun = 0;
        	
            int y = offset;
        	// Up to five further rows two apart are tested, for example rows 2, 4, 6, 8 and 10,
        	// stopping early at the first row with a set bit or past the last row; if no row is
        	// left to test the check counts as passed.
        	while(verifyingThinnedX && checksRun++ < 5 && y < ny) {
        		verifyingThinnedX = isRowClear(y, nx, mBitmap);
            	y += 2;
        	}
            
        } else {
        	verifyingThinnedX = false;
        }
        
        // Columns go through the same test as rows, deciding mThinnedY and whether odd or even
        // columns hold the data.
        boolean newColumnDetected = isColumnClear(0, ny, nx, mBitmap);
        if(newColumnDetected) {
        	mThinnedY = true;
        	offset = 2;
        } else if(isColumnClear(1, ny, nx, mBitmap)) {
        	mThinnedY = false;
        	offset = 3;
        } else {
        	offset = 0;
        }
        
        boolean verifyingThinning = false;

        if(offset > 0) {
        	verifyingThinning = true;
        	
            int checksRun = 0;
            
            int x = offset;
        	while(verifyingThinning && checksRun++ < 5 && x < nx) {
        		verifyingThinning = isColumnClear(x, ny, nx, mBitmap);
            	x += 2;
        	}
            
        } else {
        	verifyingThinning = false;
        }

        // Thinning in either direction is enough for decodeValues to subsample the grid.
        mThinned = (verifyingThinning || verifyingThinnedX);
    }
    
    /**
     * Returns true when no point in the column is set, stopping at the first set bit; bits past
     * the end of the BitSet read as false.
     */
    private boolean isColumnClear(int offset, int height, int width, BitSet bits) {
        boolean newColumnDetected = true;
        for(int y = 0; newColumnDetected && y < height; y++) {
            int pointIdx = y * width + offset;
            newColumnDetected = !bits.get(pointIdx); 
        }
        return newColumnDetected;
    }

    /**
     * Returns true when no point in row offset is set, using the same early stop as isColumnClear.
     */
    private boolean isRowClear(int offset, int width, BitSet bits) {
        boolean newRowDetected = true;
        for(int x = 0; newRowDetected && x < width; x++) {
        	int pointIdx = offset * width + x;
            newRowDetected = !bits.get(pointIdx); 
        }
        return newRowDetected;
    }

    /**
     * Returns the longitude and latitude of every grid point as pairs. The
     * array stays zero-filled when the grid has fewer than two points in a
     * direction.
     * 
     * @return longitude and latitude pairs in degrees
     */
    public double[] getLatLonPoints() {

        // The size cannot overflow because readGridDefinition rejects grids where nx * ny * 2
        // exceeds Integer.MAX_VALUE.
        double boundingBox[] = new double[nx*ny*2];
        // calculate only if possible
        if (nx <= 1 || ny <= 1)
            return boundingBox;

        // straighten out the corners if they run accross the date line
        if (mFirstLongitude > mLastLongitude) {
            mFirstLongitude -= 360000000;
        }
        
        // Corners beyond 180 degrees move to the negative range together: 200 and 300 become -160
        // and -60; the fields are changed in place, so later calls and readQuickInfo see the
        // shifted corners.
        if (mFirstLongitude > 180000000) {
            mFirstLongitude -= 360000000;
            mLastLongitude -= 360000000;
        }

        // The steps come from the corners and the point counts: corners 0 and 10,000,000 with nx =
        // 11 give 1,000,000, that is one degree.
        float xStep = (float) (mLastLongitude - mFirstLongitude) / (nx - 1);
        float yStep = (float) (mLastLatitude - mFirstLatitude) / (ny - 1);

        int index = 0;
        for (int y = 0; y < ny; y++) {
            for (int x = 0; x < nx; x++) {

                // The same scan-mode mirroring as in readBitmap and decodeValues is applied, so
                // pair positions line up with value and bitmap positions.
                int x2 = ((mScanMode & 0x80) != 0x80) ? x : (nx - 1) - x;
                int y2 = ((mScanMode & 0x40) != 0x40) ? y : (ny - 1) - y;
                
                boundingBox[index + 0] = DisplayUtils.normalizeLongitude((mFirstLongitude + x2 * xStep) / 1.0E6);
                // Corners are stored in millionths of a degree, so dividing by 1.0E6 gives
                // degrees.
                boundingBox[index + 1] = (mFirstLatitude + y2 * yStep) / 1.0E6;

                index += 2;

            }
        }

        return boundingBox;
    }

	public BitSet getBitmap() {

        // Decoding first matters because decodeValues may subsample and replace mBitmap, and the
        // returned bitmap then matches the size of the returned values.
        if(mValues == null)
            decodeValues();

        return mBitmap;
	}

}
