/*
 * Parses GRIB edition 1 records from a byte stream, section by section, into a product header, a
 * latitude/longitude grid definition, an optional bitmap and packed grid values. Each reader
 * consumes the next bytes of the stream, so they must run in file order: identification, product,
 * grid definition, bitmap, then data. readBounds stops after the grid definition to collect times,
 * parameters and extent. parseRecord reads a full record, keeping the packed bits until getValues
 * first unpacks them into floats. A one-element BitSet array passed by the caller lets successive
 * records share one bitmap object.
 */
package com.seltefen.weather;

import com.seltefen.util.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.TimeZone;

public class GribRecord {
    /**
     * Record length from the identification section; read but not used for skipping.
     */
    int totalLength;
    public ProductSection productSection;
    public GridDefinition gridDefinition;
    public GridData gridData;
    public BitSet bitmap;
    /**
     * Set only when parseRecord has read every section.
     */
    boolean loaded;
    int bitmapSize;

    public GribRecord() {
        productSection = new ProductSection();
        gridDefinition = new GridDefinition();
        gridData = new GridData();
    }

    /**
     * Reads a record only through its grid definition, leaving the stream inside the record. It
     * adds the parameter to parameterlist if not already there and widens tLim to cover the valid
     * time. bounds receives first longitude, larger latitude, last longitude, smaller latitude.
     */
    public static boolean readBounds(InputStream stream, int[] tLim, double[] bounds, ArrayList<Integer> parameterlist) {
        GribRecord rec = new GribRecord();

        if(!checkMagic(stream)) return false;
        if(!rec.readIdentification(stream)) return false;
        if(!rec.readProductSection(stream)) return false;
        if(parameterlist != null) {
            boolean found = false;
            for(int i: parameterlist)
                if(i == rec.productSection.parameterIndex)
                    found = true;
            if(!found)
                parameterlist.add(rec.productSection.parameterIndex);
        }

        // Valid time in whole minutes since the epoch; a tLim slot of -1 counts as unset and takes
        // the first time seen.
        int time = (int) Math.round(rec.productSection.validTime.getTimeInMillis() / 60000.0);
        tLim[0] = (tLim[0] == -1 ? time : Math.min(tLim[0], time));
        tLim[1] = (tLim[1] == -1 ? time : Math.max(tLim[1], time));

        if(rec.productSection.hasGridDefinition && !rec.readGridDefinition(stream)) return false;
        double[] coords = rec.gridDefinition.getCoordinates();
        // coords holds lon,lat pairs, so fewer than 2 entries means an empty grid or no grid
        // definition.
        if(coords.length < 2) return false;

        bounds[0] = coords[0];
        // coords[1] is the first point's latitude and the final entry the last point's latitude;
        // the larger becomes bounds[1].
        if(coords[1] > coords[coords.length - 1]) {
            bounds[1] = coords[1];
            bounds[3] = coords[coords.length - 1];
        } else {
            bounds[1] = coords[coords.length - 1];
            bounds[3] = coords[1];
        }
        bounds[2] = coords[coords.length - 2];
        return true;
    }


    /**
     * sharedBitmap[0] starts null; the first record with a bitmap stores its bitmap there for
     * later records to compare with and reuse.
     */
    public static GribRecord parseRecord(InputStream stream, BitSet[] sharedBitmap) {
        System.out.println("loadGribRecord()");
        GribRecord rec = new GribRecord();

        if(!checkMagic(stream)) return null;
        if(!rec.readIdentification(stream)) return null;
        if(!rec.readProductSection(stream)) return null;
        if(rec.productSection.hasGridDefinition && !rec.readGridDefinition(stream)) return null;
        if(rec.productSection.hasBitmap && !rec.readBitmap(stream, sharedBitmap)) return null;
        if(!rec.readDataSection(stream)) return null;
        rec.loaded = true;

        return rec;
    }

    private boolean readIdentification(InputStream stream) {
        int[] data = new int[4];

        switch(readInts(stream, data)) {
            case -1: return false;
        }

        totalLength = Codec.combine24(data[0], data[1], data[2]);
        // Only edition byte 1 is accepted.
        return data[3] == 1;
    }

    /**
     * The section is read as a 3-byte length plus 25 fixed bytes (28 in all), and any extra bytes
     * are skipped so the next section starts on its own first byte.
     */
    private boolean readProductSection(InputStream stream) {
        int[] data = new int[3];

        if(readInts(stream, data, 3) == -1) return false;
        productSection.sectionLength = Codec.combine24(data[0], data[1], data[2]);

        data = new int[25];
        if(readInts(stream, data) == -1) return false;
        if(productSection.sectionLength > 28 && readInts(stream, new int[productSection.sectionLength - 28]) == -1) return false;

        productSection.tableVersion = data[0];
        productSection.centre = data[3];
        productSection.hasGridDefinition = (data[4] & 128) == 128;
        productSection.hasBitmap = (data[4] & 64) == 64;
        productSection.parameterIndex = data[5];
        productSection.levelType = data[6];
        // For level types of 101 and above outside the listed set, the two level bytes are kept as
        // separate values. Otherwise they form one 16-bit value.
        if(productSection.levelType >= 101 && productSection.levelType != 102 && productSection.levelType != 103 && productSection.levelType != 105 &&
                productSection.levelType != 107 && productSection.levelType != 109 && productSection.levelType != 111 && productSection.levelType != 113 &&
                productSection.levelType != 115 && productSection.levelType != 117 && productSection.levelType != 119 && productSection.levelType != 125 &&
                productSection.levelType != 160 && productSection.levelType != 200 && productSection.levelType != 201) {
            productSection.levelValue2 = data[7];
            productSection.levelValue3 = data[8];
            productSection.levelValue = 0;
        } else {
            // Bytes 3 and 232 give 3 × 256 + 232 = 1000.
            productSection.levelValue = (data[7] << 8) | (data[8]);
            productSection.levelValue2 = productSection.levelValue3 = 0;
        }
        productSection.year = data[9];
        productSection.month = data[10];
        productSection.day = data[11];
        productSection.hour = data[12];
        productSection.minute = data[13];
        productSection.timeUnit = data[14];
        productSection.forecastTime = data[15];
        productSection.rangeTime = data[16];
        productSection.timeRangeIndicator = data[17];
        productSection.century = data[21];
        productSection.decimalScale = Codec.decodeInt16(data[23], data[24]);

        productSection.baseTime.clear();
        productSection.validTime.clear();
        // The year byte counts within the century, hence (century - 1) * 100 + year; Calendar
        // months are zero-based, hence month - 1.
        productSection.baseTime.set((productSection.century - 1) * 100 + productSection.year, productSection.month - 1, productSection.day, productSection.hour, productSection.minute);
        productSection.validTime.set((productSection.century - 1) * 100 + productSection.year, productSection.month - 1, productSection.day, productSection.hour, productSection.minute);
        // Indicator 0 uses the first time field and 4 the second; 10 joins both bytes into one
        // 16-bit offset. Any other indicator adds nothing.
        int offset = 0;
        if(productSection.timeRangeIndicator == 0)
            offset = productSection.forecastTime;
        else if(productSection.timeRangeIndicator == 4)
            offset = productSection.rangeTime;
        else if(productSection.timeRangeIndicator == 10)
            offset = productSection.forecastTime << 8 | productSection.rangeTime;
        // Units 10, 11 and 12 are multiples of hours: unit 10 with offset 4 adds 12 hours. An
        // unlisted unit leaves validTime equal to baseTime.
        switch(productSection.timeUnit) {
            case 0: productSection.validTime.add(Calendar.MINUTE, offset); break;
            case 1: productSection.validTime.add(Calendar.HOUR, offset); break;
            case 2: productSection.validTime.add(Calendar.DAY_OF_MONTH, offset); break;
            case 10: productSection.validTime.add(Calendar.HOUR, offset * 3); break;
            case 11: productSection.validTime.add(Calendar.HOUR, offset * 6); break;
            case 12: productSection.validTime.add(Calendar.HOUR, offset * 12); break;
            case 254: productSection.validTime.add(Calendar.SECOND, offset); break;
        }

        return true;
    }

    private boolean readGridDefinition(InputStream stream) {
        int[] data = new int[6];

        if(readInts(stream, data) == -1) return false;
        int sectionLength = Codec.combine24(data[0], data[1], data[2]);
        int gridType = data[3];
        // Only representation type 0 is accepted, matching the evenly spaced lon/lat grid
        // getCoordinates assumes.
        if(data[5] != 0) return false;
        // The 28-byte minimum guarantees data[21], the scan mode, exists.
        if(sectionLength < data.length + 22) return false;

        data = new int[sectionLength - data.length];
        if(readInts(stream, data) == -1) return false;

        gridDefinition.columns = Codec.combine16(data[0], data[1]);
        gridDefinition.rows = Codec.combine16(data[2], data[3]);
        // The limit keeps columns * rows * 2, the size getCoordinates allocates, within int range.
        if(gridDefinition.columns < 0 || gridDefinition.rows < 0 ||
                (long) gridDefinition.columns * gridDefinition.rows * 2 > Integer.MAX_VALUE) return false;
        // Corner coordinates are stored in thousandths of a degree; data[10] and data[17..20] are
        // not used.
        gridDefinition.lat1 = Codec.decodeInt24(data[4], data[5], data[6]) / 1000d;
        gridDefinition.lon1 = Codec.decodeInt24(data[7], data[8], data[9]) / 1000d;
        gridDefinition.lat2 = Codec.decodeInt24(data[11], data[12], data[13]) / 1000d;
        gridDefinition.lon2 = Codec.decodeInt24(data[14], data[15], data[16]) / 1000d;
        gridDefinition.scanMode = data[21];

        return true;
    }

    /**
     * Reads the bit-per-point presence map into storage order. It then reuses sharedBitmap[0] when
     * every bit matches, so identical bitmaps across records share one object.
     */
    private boolean readBitmap(InputStream stream, BitSet[] sharedBitmap) {
        int[] data = new int[6];

        if(readInts(stream, data) == -1) return false;
        int sectionLength = Codec.combine24(data[0], data[1], data[2]);
        int bitmapType = data[3];
        int tableReference = Codec.combine16(data[4], data[5]);

        bitmapSize  = gridDefinition.columns * gridDefinition.rows;
        // data[3] counts padding bits at the section end, so a 10×10 grid with 4 padding bits
        // reads 13 bytes.
        data = new int[(bitmapSize + bitmapType) / 8];
        if(data.length * 8L < bitmapSize) return false;
        if(readInts(stream, data) == -1) return false;
        BitSet bitmap = new BitSet(bitmapSize);
        boolean uniqueBitmap = false;
        for(int y=0; y<gridDefinition.rows; y++) {
            for(int x=0; x<gridDefinition.columns; x++) {
                int index = gridDefinition.columns * y + x;
                // Bits are taken most significant first within each byte.
                boolean definedAt = ((data[index / 8] >>> (7 - index % 8)) & 1) == 1;
                //determine x and y based on scanMode
                int myx = (gridDefinition.scanMode & 128) != 128 ? x : gridDefinition.columns - 1 - x;
                int myy = (gridDefinition.scanMode & 64) != 64 ? y : gridDefinition.rows - 1 - y;
                int bitIndex = myy * gridDefinition.columns + myx;
                bitmap.set(bitIndex, definedAt);
                if(sharedBitmap[0] == null) continue;
                BitSet parent = sharedBitmap[0];
                if(parent.get(bitIndex) != definedAt && !uniqueBitmap) {
                    uniqueBitmap = true;
                }
            }
        }
        if(sharedBitmap[0] == null) {
            sharedBitmap[0] = bitmap;
            this.bitmap = bitmap;
        } else if(uniqueBitmap) {
            this.bitmap = bitmap;
        } else {
            this.bitmap = sharedBitmap[0];
        }
        return true;
    }

    /**
     * Reads the data header and either fills a constant field or keeps the packed bytes for
     * getValues.
     */
    boolean readDataSection(InputStream stream) {
        int[] data = new int[11];

        if(readInts(stream, data) == -1) return false;
        int sectionLength = Codec.combine24(data[0], data[1], data[2]);
        if(sectionLength < data.length) return false;
        int miscFlags = data[3];
        gridData.binaryScale = Codec.combine16(data[4], data[5]);
        // The scale is sign-and-magnitude: 0x8003 gives -3 and 0x0003 gives 3.
        if((gridData.binaryScale & 32768) == 32768)
            gridData.binaryScale = (gridData.binaryScale & 32767) * -1;
        else gridData.binaryScale = gridData.binaryScale & 32767;

        // Records with flag bits 128, 64 or 16 set use packing variants this decoder does not
        // read.
        if(((miscFlags & 128) >> 7) == 1 || ((miscFlags & 64) >> 6) == 1 || (miscFlags & 16) == 16)
            return false;

        gridData.reference = Codec.decodeFloat(data[6], data[7], data[8], data[9]);
        // min and max start at the scaled reference so getValues can widen them.
        gridData.minValue = gridData.maxValue = (float) (gridData.reference / Math.pow(10, productSection.decimalScale));
        gridData.bitWidth = data[10];
        int columns = gridDefinition.columns, rows = gridDefinition.rows;
        // A bit width of 0 means every defined point holds the reference value; undefined points
        // get 9.9999E24F as a missing marker.
        if(gridData.bitWidth == 0) {
            gridData.values = new float[columns * rows];
            for(int y=0; y<rows; y++)
                for(int x=0; x<columns; x++) {
                    if (isDefinedAt(x, y))
                        gridData.values[y * columns + x] = (float) (gridData.reference / Math.pow(10, productSection.decimalScale));
                    else gridData.values[y * columns + x] = 9.9999E24F;
                }
        } else {
            // Bytes are kept in shorts so values 128–255 stay positive for readBits.
            gridData.packed = new short[sectionLength - 11];
            if(readShorts(stream, gridData.packed) == -1) return false;
            long definedCount = 0;
            for(int y=0; y<rows; y++)
                for(int x=0; x<columns; x++)
                    if(isDefinedAt(x, y))
                        definedCount++;
            // Ensures the packed bytes hold enough bits for every defined point, so getValues
            // never reads past the array.
            if(definedCount * gridData.bitWidth > (long) gridData.packed.length * 8) return false;
        }
        return true;
    }

    /**
     * Unpacks lazily on first call and caches the result. Packed values appear in file scan order,
     * one per defined point, and each is stored at its scan-mode-adjusted index.
     */
    public float[] getValues() {
        if(gridData.values != null) return gridData.values;
        int columns = gridDefinition.columns, rows = gridDefinition.rows;
        gridData.values = new float[columns * rows];
        int currentOffset = 0;
        for(int y=0; y<rows; y++)
            for(int x=0; x<columns; x++) {
                //determine x and y based on scanMode
                int myx = (gridDefinition.scanMode & 128) != 128 ? x : gridDefinition.columns - 1 - x;
                int myy = (gridDefinition.scanMode & 64) != 64 ? y : gridDefinition.rows - 1 - y;
                if (isDefinedAt(myx, myy)) {
                    long raw = readBits(gridData.packed, currentOffset, gridData.bitWidth);
                    // value = (R + X·2^E) / 10^D; with R=250, X=6, E=-1, D=1 this is (250 + 3) /
                    // 10 = 25.3.
                    float value = (float) ((gridData.reference + ((double)raw) * Math.pow(2, gridData.binaryScale)) / Math.pow(10, productSection.decimalScale));
                    gridData.values[myy * columns + myx] = value;
                    if(value > gridData.maxValue)
                        gridData.maxValue = value;
                    if(value < gridData.minValue)
                        gridData.minValue = value;
                    currentOffset += gridData.bitWidth;
                } else gridData.values[myy * columns + myx] = 9.9999E24F;
            }
        // The packed bytes are dropped once decoded; later calls return the cached array.
        gridData.packed = null;
        return gridData.values;
    }

    /**
     * Without a bitmap every point counts as defined; x and y are storage positions.
     */
    boolean isDefinedAt(int x, int y) {
        if(productSection.hasBitmap)
            return bitmap.get(y * gridDefinition.columns + x);
        return true;
    }

    /**
     * Reads bitCount bits starting at bitOffset, most significant first, across byte boundaries.
     * With bytes 10110011 01000000, offset 4 and count 6: the first byte gives 0011 shifted left 2
     * (12), and the second byte's top two bits 01 give 13.
     */
    long readBits(short[] data, int bitOffset, int bitCount) {
        if(bitCount == 0 || data == null) return 0;
        int bitOff = bitOffset % 8;
        int start = bitOffset / 8;
        int lastBit = bitOffset + bitCount - 1;
        int end = lastBit / 8;
        long result = 0;
        for(int byteIdx = start; byteIdx <= end; byteIdx++) {
            long b = data[byteIdx];
            int l = byteIdx == start ? bitOff : 0, e = 7;
            if(byteIdx == end) {
                e = lastBit % 8;
                // Shifting right drops the bits past the last one wanted in the final byte.
                b = b >> (7-e);
            }
            int n = e - l + 1;
            bitCount -= n;
            // The mask keeps the n low bits taken from this byte, and the shift places them above
            // the bits still to read.
            result = result | ((b & (255 >> (8 - n))) << bitCount);
        }
        return result;
    }

    /**
     * Skips bytes until the four marker bytes appear in a row, leaving the stream just after them.
     * It returns false at end of stream or on IOException. A byte that breaks a partial match is
     * tested again as a possible first byte.
     */
    static boolean checkMagic(InputStream stream) {
        int[] expected = { 0x47, 0x52, 0x49, 0x42 };
        int current = 0;
        while(current >= 0)
            try {
                if(current == expected[0]) {
                    if((current = stream.read()) == expected[1])
                        if((current = stream.read()) == expected[2])
                            if((current = stream.read()) == expected[3]) return true;
                } else {
                    current = stream.read();
                }
            } catch (IOException e) {
                current = -1;
            }
        return false;
    }

    static int readShorts(InputStream stream, short[] data) {
        return readShorts(stream, data, data.length);
    }

    /**
     * Reads len single bytes into shorts; returns len, or -1 at end of stream or on IOException,
     * with earlier bytes already stored.
     */
    static int readShorts(InputStream stream, short[] data, int len) {
        int index = 0;
        short current = 0;
        while(index < len) {
            try {
                // The cast keeps -1 as -1, so the end-of-stream test still works, and bytes stay
                // 0–255.
                data[index] = current = (short) stream.read();
            } catch(IOException e) {
                e.printStackTrace();
                return -1;
            }
            if(current == -1) return -1;
            index++;
        }
        return len;
    }

    static int readInts(InputStream stream, int[] data) {
        return readInts(stream, data, data.length);
    }

    /**
     * Same contract as readShorts, but stores into ints.
     */
    static int readInts(InputStream stream, int[] data, int len) {
        int index = 0;
        int current = 0;
        while(index < len) {
            try {
                data[index] = current = stream.read();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            if(current == -1) return -1;
            index++;
        }
        return len;
    }


    public class ProductSection {
        int sectionLength, tableVersion, centre;
        boolean hasGridDefinition;
        public boolean hasBitmap;
        public int parameterIndex;
        int levelType, levelValue, levelValue2, levelValue3, year, month, day, hour, minute, timeUnit, forecastTime, rangeTime, timeRangeIndicator, century, decimalScale;
        /**
         * Times are in UTC so validTime in milliseconds is not shifted by the device's zone.
         */
        Calendar baseTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        public Calendar validTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    public class GridDefinition {
        public int columns;
        public int rows;
        int scanMode;
        double lon1, lat1, lon2, lat2;

        /**
         * Returns lon,lat pairs in row-major loop order, stepping evenly from the first corner to
         * the second. Grids with at most one row or column come back all zeros.
         */
        public double[] getCoordinates() {
            double[] coordinates = new double[columns * rows * 2];
            if(columns <= 1 || rows <= 1)
                return coordinates;
            float stepx, stepy;
            // A first longitude east of the last means the grid wraps past 180. With 350 and 10,
            // lon1 becomes -10 and the span is 20. The field is changed in place and keeps that
            // value.
            if(lon1 > lon2)
                lon1 -= 360;
            stepx = (float) (lon2 - lon1) / (columns - 1);
            stepy = (float) (lat2 - lat1) / (rows - 1);
            int currentOffset = 0;
            for(int y=0; y<rows; y++)
                for(int x=0; x<columns; x++) {
                    //determine x and y based on scanMode
                    int myx = (gridDefinition.scanMode & 128) != 128 ? x : gridDefinition.columns - 1 - x;
                    int myy = (gridDefinition.scanMode & 64) != 64 ? y : gridDefinition.rows - 1 - y;
                    // Each longitude passes through DisplayUtils.normalizeLongitude; the latitude
                    // step keeps the sign of lat2 - lat1.
                    coordinates[currentOffset++] = DisplayUtils.normalizeLongitude(lon1 + myx * stepx);
                    coordinates[currentOffset++] = lat1 + myy * stepy;
                }
            return coordinates;
        }

    }

    public class GridData {
        int binaryScale;
        float reference, minValue, maxValue;
        int bitWidth;
        public short[] packed = null;
        /**
         * Null until getValues or a zero bit width fills it.
         */
        private float[] values = null;
    }
}
