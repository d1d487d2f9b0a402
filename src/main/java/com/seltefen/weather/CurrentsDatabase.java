/*
 * Loads a binary currents database from external storage into memory and answers which current
 * vector applies at a stored point and instant. loadDatabase must run before any query. It reads
 * the whole file into one buffer, and the header step sets the section offsets and format flags
 * that the later station, moon-phase, point and polygon steps depend on. A query on a CurrentPoint
 * finds the reference-station event window around the instant and turns the instant's place in
 * that window into an hour offset. It then blends the stored ebb and flood vectors of the
 * neighbouring hours by the moon-phase fraction and interpolates between those hours. Time windows
 * are cached per station in one list, which every reader and writer locks.
 */
package com.seltefen.weather;

import android.os.Environment;

import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Ipv4Address;

import org.osmdroid.util.GeoPoint;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CurrentsDatabase {

    /**
     * loadHeader2 accepts only these three values and rejects any value that compareOctets ranks
     * above currentVersion.
     */
    private final static Ipv4Address versionZero = new Ipv4Address(0, 0, 0, 1);
    private final static Ipv4Address versionOne = new Ipv4Address(1, 0, 0, 1);
    private final static Ipv4Address versionTwo = new Ipv4Address(2, 0, 0, 1);
    private final static Ipv4Address currentVersion = versionTwo;


    /**
     * An east/north component pair. setHourVectors and setPeakVectors fill it from a magnitude and
     * an angle.
     */
    class Vector2 {
        float east;
        float north;
        public Vector2(float east, float north) {
            this.east = east;
            this.north = north;
        }
    }

    /**
     * One record from the moon-phase section. getPhaseFraction reads phase codes 0 and 2 as one
     * kind and 1 and 3 as the other.
     */
    public class MoonPhase {
        public short phase;
        public Calendar time;
    }

    /**
     * Holds a station's header fields and the event times kept by loadStationEvents. updateWindow
     * scans events in list order, so it relies on them being in file order.
     */
    class ReferenceStation extends Station {

        int eventCount;
        short stationType;
        public ArrayList<Calendar> events = new ArrayList<>();
    }

    /**
     * The vector for the flood case and the vector for the ebb case at one hour slot.
     * interpolateVector blends the two by the moon-phase fraction.
     */
    public class VectorPair {
        Vector2 floodVector, ebbVector;
    }

    /**
     * tisBegin marks an instant before the first usable event, tisEnd marks one at or after the
     * last, and tisInRange marks one between two events. updateWindow uses the first two to skip a
     * rescan.
     */
    enum RangeState {
        tisBegin,
        tisInRange,
        tisEnd
    }

    /**
     * A cached span between two reference events for one station. windowStart and windowEnd are
     * equal when updateWindow collapses the window at the first or last event.
     */
    public class TimeWindow {

        long secondsFromEvent;
        Calendar eventTime, windowStart, windowEnd;
        RangeState rangeState;
        UUID stationId;

    }

    /**
     * Set only for version two, where the header carries a polygon offset and loadDatabase reads
     * the polygon section.
     */
    private boolean hasPolygon;

    public class CurrentPoint {

        /**
         * Set to 22350 for the extended format only.
         */
        long spanSeconds;

        // vectors for the hours -6 to +6, stored at index hour + 6
        VectorPair hourVectors[] = new VectorPair[13];
        /**
         * Compared by E6 coordinates in findPointIndex and sorted by latitude after loading.
         */
        public final GeoPoint position;
        final UUID stationId;
        /**
         * Filled only in the extended format. It is read through the offset value 99 in
         * interpolateVector.
         */
        VectorPair peakVectors;

        public CurrentPoint(GeoPoint point, UUID stationId) {
            position = point;
            this.stationId = stationId;
        }

        /**
         * The angle is taken in radians: the east component uses cos and the north component uses
         * sin, with both magnitudes sharing one direction. For example, maxFlood 2 at theta 0
         * gives (2, 0). hour must be in -6..6, or the array index falls outside 0..12.
         */
        public void setHourVectors(int hour, float maxFlood, float maxEbb, float theta) {
            float sinVal = (float) Math.sin(theta), cosVal = (float) Math.cos(theta);
            if (hourVectors[hour + 6] == null) hourVectors[hour + 6] = new VectorPair();
            hourVectors[hour + 6].floodVector = new Vector2(maxFlood * cosVal, maxFlood * sinVal);
            hourVectors[hour + 6].ebbVector = new Vector2(maxEbb * cosVal, maxEbb * sinVal);
        }

        public void setPeakVectors(float maxFlood, float maxEbb, float theta) {
            float cosVal = (float) Math.cos(theta), sinVal = (float) Math.sin(theta);
            peakVectors = new VectorPair();
            peakVectors.floodVector = new Vector2(maxFlood * cosVal, maxFlood * sinVal);
            peakVectors.ebbVector = new Vector2(maxEbb * cosVal, maxEbb * sinVal);
        }

        /**
         * Returns {east, north}, or null outside the database's overall time span, when no window
         * can be built, or when the window is collapsed to zero length.
         */
        public float[] getCurrentAt(Calendar instant) {
            if (instant.getTimeInMillis() < startTime || instant.getTimeInMillis() > endTime)
                return null;
            TimeWindow event = findWindow(stationId, instant);
            if (event == null)
                return null;
            Long sfe = secondsBetween(instant, event.eventTime);

            boolean instantBeforeEvent = instant.before(event.eventTime);
            Calendar endTime = event.windowEnd, startTime = event.windowStart;
            // Both values are whole seconds from secondsBetween, so their ratio is a plain
            // fraction of the window.
            long millisFromStart = secondsBetween(startTime, instant);
            long durationMillis = secondsBetween(startTime, endTime);
            if (durationMillis == 0)
                return null;

            // Maps the window fraction onto a 12.41666666-hour scale and wraps the second half to
            // negative values. The result lies in about -6.21..6.21. For example, fraction 0.25
            // gives 3.104, and fraction 0.75 gives 9.3125, which becomes -3.104.
            float offsetHours = ((float) millisFromStart / durationMillis * 12.41666666f);
            if (offsetHours > 6.20833333f)
                offsetHours -= 12.416667f;
            int offsetTrunc = (int) offsetHours;
            // The neighbouring whole hour away from zero. For example, 3.104 gives 3 and 4, and
            // -3.104 gives -3 and -4. At an exact whole hour both values are equal and no
            // interpolation happens.
            int offsetAnc = (int) ((offsetHours < 0.0f ? Math.floor(offsetHours) : Math.ceil(offsetHours)));
            // In the extended format, offsets beyond ±6 use the peak vectors (code 99) as the
            // second sample. The later assignments override the earlier ones for the same sign.
            if (extendedFormat) {
                if (offsetHours > 6.21)
                    offsetAnc = -6;
                if (offsetHours > 6)
                    offsetAnc = 99;
                if (offsetHours < -6.21)
                    offsetAnc = 6;
                if (offsetHours < -6)
                    offsetAnc = 99;
            } else {
                // Without peak vectors, the step past +6 wraps to the -6 slot and the step past -6
                // wraps to +6. For example, 6.1 interpolates between slots +6 and -6.
                if (offsetAnc >= 7)
                    offsetAnc = -6;
                if (offsetAnc <= -7)
                    offsetAnc = 6;

            }
            float moon_phase = getPhaseFraction(instant);

            float[] current0 = interpolateVector(offsetTrunc, moon_phase);
            if (offsetTrunc == offsetAnc)
                return current0;
            else {
                float[] current1 = interpolateVector(offsetAnc, moon_phase);
                float[] returnValue = new float[2];
                // Java's % keeps the dividend's sign, so abs gives the distance past the truncated
                // hour for negative offsets too. For example, -3.104 gives 0.104.
                float localInterpolator = (float) Math.abs(offsetHours % 1.0);
                // Stretches the 0..0.21 hour past ±6 onto 0..1. For example, 6.105 gives 0.105 /
                // 0.21 = 0.5 between slot +6 and the peak vectors.
                if (offsetAnc == 99)
                    localInterpolator = localInterpolator / 0.21f;

                returnValue[0] = current0[0] + (current1[0] - current0[0]) * localInterpolator;
                returnValue[1] = current0[1] + localInterpolator * (current1[1] - current0[1]);
                return returnValue;
            }
        }


        /**
         * Returns ebb + (flood - ebb) * moon_phase per component, so phase 0 yields the ebb vector
         * and phase 1 the flood vector. The hour slot, or peakVectors for code 99, must already be
         * filled, which loadPoints2 does.
         */
        private float[] interpolateVector(int offsetHours, float moon_phase) {
            Vector2 floodVector, ebbVector;
            if (offsetHours == 99) {
                floodVector = peakVectors.floodVector;
                ebbVector = peakVectors.ebbVector;
            } else {
                floodVector = hourVectors[offsetHours + 6].floodVector;
                ebbVector = hourVectors[offsetHours + 6].ebbVector;
            }
            float _floodEast = floodVector.east, _floodNorth = floodVector.north;
            float _ebbEast = ebbVector.east, _ebbNorth = ebbVector.north;
            float _east = (_ebbEast + ((_floodEast - _ebbEast) * moon_phase)), _north = (_ebbNorth + (moon_phase * (_floodNorth - _ebbNorth)));

            return new float[]{_east, _north};
        }

        private TimeWindow findWindow(UUID stationId, Calendar instant) {

            TimeWindow event = null;
            try {
                List<TimeWindow> cached;
                synchronized (windowCache) {
                    // Iterates a copy so the lock is not held during the search. Any exception
                    // here is printed and treated as a cache miss.
                    cached = (List<TimeWindow>) windowCache.clone();
                }
                for (TimeWindow e : cached) {
                    if (e.stationId == stationId) {
                        event = e;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (event != null) {
                synchronized (windowCache) {
                    // A cached window is updated in place, under the lock, only when the instant
                    // has left it.
                    if (instant.before(event.windowStart) || instant.after(event.windowEnd)) {
                        if (updateWindow(event, instant) == false) {
                            return null;
                        }
                    }
                }
            } else {
                event = new TimeWindow();
                event.stationId = stationId;
                // Starting as tisInRange keeps updateWindow's two early returns from firing on a
                // window with no bounds yet.
                event.rangeState = RangeState.tisInRange;
                if (updateWindow(event, instant) == false)
                    return null;

                synchronized (windowCache) {
                    windowCache.add(event);
                }
            }

            return event;
        }

        private boolean updateWindow(TimeWindow event, Calendar instant) {
            // A collapsed window still fits while the instant stays before the first event, or at
            // or after the last one. In those cases the stored window is reused without scanning.
            if (event.rangeState == RangeState.tisBegin && !instant.after(event.windowStart))
                return true;
            if (event.rangeState == RangeState.tisEnd && !instant.before(event.windowStart))
                return true;

            // Epoch zero is the initial value for all three. As a result, a window opened before
            // the first event starts at epoch zero, and bestCandidate initially lies farther away
            // than any real event.
            Calendar newEvent = Calendar.getInstance(), bestCandidate = Calendar.getInstance(), prevEvent = Calendar.getInstance();
            newEvent.setTimeInMillis(0);
            bestCandidate.setTimeInMillis(0);
            prevEvent.setTimeInMillis(0);

            // maximum distance in seconds between the instant and a matching event
            long Threshold;
            if (extendedFormat)
                Threshold = 22350;
            else
                Threshold = 21600;

            ReferenceStation refStation = findRefStation(event.stationId);
            if (refStation != null) {
                for (int i = 0; i < refStation.events.size(); i++) {
                    newEvent = refStation.events.get(i);
                    // The first event within Threshold seconds on either side wins. For example,
                    // with Threshold 21600, events at 10:00 and 16:12 and an instant at 12:00, the
                    // 10:00 event is 7200 s away and the window runs from 10:00 to 16:12.
                    if (secondsBetween(newEvent, instant) <= Threshold) {
                        event.eventTime = newEvent;
                        event.secondsFromEvent = secondsBetween(instant, event.eventTime);
                        // At or after the event, the window runs forward to the next event. At the
                        // last event the window is collapsed and marked tisEnd.
                        if (!instant.before(event.eventTime)) {
                            event.windowStart = event.eventTime;
                            if (i + 1 == refStation.events.size()) {
                                event.windowEnd = event.eventTime;
                                event.rangeState = RangeState.tisEnd;
                            } else {
                                event.windowEnd = refStation.events.get(i + 1);
                                event.rangeState = RangeState.tisInRange;
                            }
                        } else {
                            event.windowEnd = event.eventTime;
                            event.windowStart = prevEvent;
                            event.rangeState = RangeState.tisInRange;
                        }
                        return true;
                    } else {
                        // Tracks the nearest event seen so far, to use if no event falls within
                        // the threshold.
                        if (secondsBetween(newEvent, instant) < secondsBetween(bestCandidate, instant)) {
                            bestCandidate = newEvent;
                        }
                    }
                    // Reaching an event after the instant without a match ends the scan. The
                    // window collapses on that event as tisBegin, and the zero-length window makes
                    // getCurrentAt return null.
                    if (instant.before(newEvent)) {
                        event.eventTime = bestCandidate;
                        event.secondsFromEvent = secondsBetween(instant, event.eventTime);
                        event.windowEnd = newEvent;
                        event.windowStart = newEvent;
                        event.rangeState = RangeState.tisBegin;
                        return true;
                    }
                    prevEvent = newEvent;
                }
                // The instant lies past every event, or the list was empty and newEvent is still
                // epoch zero. Either way the window collapses there as tisEnd.
                if (!instant.before(newEvent)) {
                    event.eventTime = newEvent;
                    event.secondsFromEvent = secondsBetween(instant, event.eventTime);
                    event.windowEnd = newEvent;
                    event.windowStart = newEvent;
                    event.rangeState = RangeState.tisEnd;
                }
                return true;
            } else {
                System.out.println("Error in file format");
                return false;
            }
        }
    }

    // --------- DATABASE VARIABLES ----------//

    private int refStationsOffset, polygonOffset, moonPhasesOffset, pointsOffset;
    /**
     * Set from the header. It changes the record layout in loadPoints2, the match threshold in
     * updateWindow and the hour wrapping in getCurrentAt.
     */
    private boolean extendedFormat; // set for database versions 1 and 2
    public ArrayList<CurrentPoint> points;
    private ArrayList<GeoPoint> polygon = new ArrayList<>();
    private GeoPoint polygonMin, polygonMax; // bounds set while loading the polygon


    /**
     * Milliseconds, taken as the earliest station start and the latest station end while the
     * stations load. Zero means not yet set.
     */
    private long startTime, endTime;
    /**
     * Shared by all points. Every access goes through synchronized (windowCache).
     */
    private ArrayList<TimeWindow> windowCache = new ArrayList<>();
    private ArrayList<ReferenceStation> refStations = new ArrayList<>();
    private ArrayList<MoonPhase> moonPhases = new ArrayList<>();

    public CurrentsDatabase() {
        points = new ArrayList<>();
    }

    /**
     * Returns false when storage is not mounted, when any section step fails or when an exception
     * is thrown. Data loaded by earlier steps stays in the lists. The stream is closed in every
     * case.
     */
    public boolean loadDatabase() {
        // First make sure we can read.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("No acces to datastorage");
            return false;
        } else {
            String dbpath = DisplayUtils.getExternalFilesDir() + "/seltefen/tides/currents.db";
            FileInputStream in = null;

            try {
                in = new FileInputStream(dbpath);
                FileChannel chan = in.getChannel();
                ByteBuffer bb = DisplayUtils.readLeBuffer(chan, (int) chan.size());

                // The header must come first because it sets the offsets and flags that the later
                // steps read.
                if (loadHeader2(bb) == false) {
                    return false;
                }
                if (loadRefStations2(bb) == false)
                    return false;
                if (loadMoonPhases2(bb) == false)
                    return false;
                if (loadPoints2(bb) == false)
                    return false;
                if (hasPolygon && loadPolygon2(bb) == false)
                    return false;

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            return true;
        }
    }

    private boolean loadHeader2(ByteBuffer bb) {
        System.out.println("loadHeader()");
        DisplayUtils.matchesAsciiTag("WinGPS_Currents_DB", bb);

        // The version is read right after the tag, followed by a file size that must equal the
        // buffer limit.
        int dbVers = bb.getInt();
        Ipv4Address dbVersion = new Ipv4Address(dbVers);
        if (dbVersion.compareOctets(currentVersion) > 0) {
            System.out.println("Version newer than current.");
            return false;
        } else if (!dbVersion.equals(versionZero) && !dbVersion.equals(versionOne) && !dbVersion.equals(versionTwo)) {
            System.out.println("Version unknown");
            return false;
        }

        int fileSize = bb.getInt();
        if (fileSize != bb.limit()) {
            System.out.println();
            return false;
        }

        // Versions one and two use the extended layout, and only version two adds a fifth header
        // int holding the polygon offset.
        if (dbVersion.equals(versionOne) || dbVersion.equals(versionTwo))
            this.extendedFormat = true;
        if (dbVersion.equals(versionTwo))
            this.hasPolygon = true;
        this.refStationsOffset = bb.getInt();
        this.moonPhasesOffset = bb.getInt();
        this.pointsOffset = bb.getInt();
        if (hasPolygon)
            this.polygonOffset = bb.getInt();
        return true;
    }

    /**
     * The station count is read straight after the header rather than through refStationsOffset.
     * Each record holds a UUID, a name, a position, a one-byte type, an event count and two
     * Excel-style dates.
     */
    private boolean loadRefStations2(ByteBuffer bb) {
        System.out.println("loadRefStations()");
        int stationCount = bb.getInt();
        int eventCount = 0;
        short stationType;
        Date currentStart, currentEnd;
        GeoPoint stationLocation = null;
        UUID stationCode;
        String stationName;

        for (int i = 0; i < stationCount; i++) {
            stationCode = DisplayUtils.readUuid(bb);
            stationName = DisplayUtils.readCharString(bb);
            stationLocation = DisplayUtils.readLatLng(bb);
            stationType = (short) (bb.get() & 0xFF);
            eventCount = bb.getInt();
            currentStart = DisplayUtils.fromExcelDate(bb.getDouble());
            currentEnd = DisplayUtils.fromExcelDate(bb.getDouble());

            if (currentStart.getTime() < startTime || startTime == 0)
                startTime = currentStart.getTime();
            if (currentEnd.getTime() > endTime || endTime == 0)
                endTime = currentEnd.getTime();

            ReferenceStation refStation = new ReferenceStation();
            refStation.eventCount = eventCount;
            refStation.uuid = stationCode;
            refStation.name = stationName;
            refStation.location = stationLocation;
            refStation.stationType = stationType;
            refStation.start.setTime(currentStart);
            refStation.end.setTime(currentEnd);
            refStations.add(refStation);
        }
        // Events are loaded only after all headers, because skipping other stations' event blocks
        // needs their eventCount from findRefStation.
        for (int i = 0; i < refStations.size(); i++)
            loadStationEvents(bb, refStations.get(i));

        return true;
    }

    private void loadStationEvents(ByteBuffer buffer, ReferenceStation station) {

        // Starts four bytes past refStationsOffset and scans from there again for each station, so
        // load time grows with the square of the station count.
        buffer.position(refStationsOffset + 4);

        // Skip the event records of other stations (25 bytes each, minus the 16-byte UUID
        // already read) until the UUID of this station is found.
        UUID currUuid = null;
        while (!station.uuid.equals(currUuid)) {
            currUuid = DisplayUtils.readUuid(buffer);
            if (!currUuid.equals(station.uuid))
                buffer.position(buffer.position() + ((findRefStation(currUuid).eventCount) * 25) - 16);
        }
        short stationType = station.stationType;
        int eventCount = findRefStation(currUuid).eventCount; //get ref stn event count

        Calendar tideTime = null;
        for (int j = 0; j < eventCount; j++) {

            tideTime = Calendar.getInstance();
            tideTime.setTime(DisplayUtils.fromExcelDate(buffer.getDouble()));
            short currentPhase = (short) (buffer.get() & 0xFF);

            // Only events whose phase byte matches the station type (0 with 0, 1 with 1) are kept,
            // so events can hold fewer entries than eventCount.
            if ((currentPhase == 0 && stationType == 0) || (currentPhase == 1 && stationType == 1))
                station.events.add(tideTime);
            // Each event record is 25 bytes: an 8-byte date, a 1-byte phase and 16 bytes that are
            // skipped.
            buffer.position(buffer.position() + 16);
        }
    }

    /**
     * Linear search that returns null when no station has the UUID.
     */
    private ReferenceStation findRefStation(UUID currUuid) {
        for (ReferenceStation station : refStations)
            if (station.uuid.equals(currUuid))
                return station;
        return null;
    }

    /**
     * Each record is a one-byte phase code followed by an 8-byte date. getPhaseFraction's forward
     * scan expects these in ascending time order.
     */
    private boolean loadMoonPhases2(ByteBuffer bb) {

        System.out.println("loadMoonPhases()");

        bb.position(moonPhasesOffset);
        int moonPhaseCount = bb.getInt();

        short phase;
        Calendar tstamp;
        MoonPhase moonPhase = null;
        for (int i = 0; i < moonPhaseCount; i++) {
            phase = (short) (bb.get() & 0xFF);
            tstamp = Calendar.getInstance();
            tstamp.setTime(DisplayUtils.fromExcelDate(bb.getDouble()));

            moonPhase = new MoonPhase();
            moonPhase.phase = phase;
            moonPhase.time = tstamp;
            moonPhases.add(moonPhase);
        }

        return true;
    }

    /**
     * Each record holds a UUID, a position and 13 float triples (flood, ebb, angle) for hours
     * -6..6. The extended format adds one more triple for the peak vectors.
     */
    private boolean loadPoints2(ByteBuffer bb) {

        System.out.println("loadPoints()");

        bb.position(pointsOffset);
        int pointsCount = bb.getInt();
        int stationIndex;

        UUID stationId;
        GeoPoint position;
        CurrentPoint currPoint;

        for (int i = 0; i < pointsCount; i++) {
            stationId = DisplayUtils.readUuid(bb);
            position = DisplayUtils.readLatLng(bb);

            // findPointIndex is a linear scan, so loading a large number of points takes quadratic
            // time.
            stationIndex = findPointIndex(stationId, position);
            if (stationIndex != -1)
                currPoint = points.get(stationIndex); // repeated points get the data of the last record
            else {
                currPoint = new CurrentPoint(position, stationId);
                points.add(currPoint);
            }
            for (int hour = -6; hour <= 6; hour++) {
                currPoint.setHourVectors(hour, bb.getFloat(), bb.getFloat(), bb.getFloat());
            }
            if (extendedFormat) {
                currPoint.setPeakVectors(bb.getFloat(), bb.getFloat(), bb.getFloat());
                currPoint.spanSeconds = 22350L;
            }
        }

        // Sorted ascending by position.getLatitude(); Collections.sort is stable, so equal values keep load
        // order.
        Collections.sort(points, new Comparator() {
            @Override
            public int compare(Object t1, Object t2) {
                return comparePoints((CurrentPoint) t1, (CurrentPoint) t2);
            }

            public int comparePoints(CurrentPoint argLhs, CurrentPoint argRhs) {
                if (argLhs.position.getLatitude() > argRhs.position.getLatitude())
                    return 1;
                if (argLhs.position.getLatitude() < argRhs.position.getLatitude())
                    return -1;
                return 0;
            }
        });

        return true;
    }

    /**
     * Collects vertices in file order and keeps a bounding box in E6 units. For zero vertices,
     * polygonMin and polygonMax stay null.
     */
    private boolean loadPolygon2(ByteBuffer buffer) {
        System.out.println("loadPolygon()");
        buffer.position(polygonOffset);
        int vertexCount = buffer.getInt();

        for (int i = 0; i < vertexCount; i++) {
            GeoPoint vertex = DisplayUtils.readLatLng(buffer);
            if (i == 0)
            {
                // Clones are taken so that widening the bounds does not change the stored first
                // vertex.
                polygonMax = vertex.clone();
                polygonMin = vertex.clone();
            }
            else {
                polygonMax.setLatitudeE6(Math.max(vertex.getLatitudeE6(), polygonMax.getLatitudeE6()));
                polygonMax.setLongitudeE6(Math.max(vertex.getLongitudeE6(), polygonMax.getLongitudeE6()));
                polygonMin.setLatitudeE6(Math.min(vertex.getLatitudeE6(), polygonMin.getLatitudeE6()));
                polygonMin.setLongitudeE6(Math.min(vertex.getLongitudeE6(), polygonMin.getLongitudeE6()));
            }
            polygon.add(vertex);

        }
        return true;
    }

    /**
     * A match needs the same station UUID and exactly equal E6 latitude and longitude. Returns -1
     * otherwise.
     */
    private int findPointIndex(UUID stationId, GeoPoint position) {
        for (int i = 0; i < points.size(); i++) {
            CurrentPoint point = points.get(i);
            if (point.stationId.equals(stationId)
                    && point.position.getLongitudeE6() == position.getLongitudeE6()
                    && point.position.getLatitudeE6() == position.getLatitudeE6())
                return i;
        }

        return -1;
    }

    /**
     * Absolute difference truncated to whole seconds, so argument order does not matter.
     */
    private long secondsBetween(Calendar l, Calendar r) {
        return Math.abs(l.getTimeInMillis() - r.getTimeInMillis()) / 1000;
    }

    /**
     * Returns 0 when the target is not past the first shifted phase, or when fewer than two phases
     * exist. The result is not clamped to 0..1 when the target lies past the last phase.
     */
    public float getPhaseFraction(Calendar targetDate) {

        int forward = 0;
        // Stops at the first phase whose listed time plus two days (172800000 ms) is not before
        // the target, and never goes past the last index.
        while (forward < (moonPhases.size() - 1) && ((moonPhases.get(forward).time.getTimeInMillis() + 172800000) < targetDate.getTimeInMillis()))
            forward++;

        if (forward == 0)
            return 0;

        float phaseFraction = 0;
        // phases are counted from two days after their listed time
        Calendar prevPhase = (Calendar) moonPhases.get(forward - 1).time.clone();
        prevPhase.add(Calendar.DATE, 2);
        Calendar nextPhase = (Calendar) moonPhases.get(forward).time.clone();
        nextPhase.add(Calendar.DATE, 2);
        long secsSinceLastPhase = secondsBetween(targetDate, prevPhase);
        long secsPhaseToPhase = secondsBetween(prevPhase, nextPhase);

        // After a phase coded 0 or 2, the fraction falls from 1 toward 0. For example, with phases
        // 7.4 days apart and the target 1.85 days past the previous one, the result is 1 - 0.25 =
        // 0.75.
        if ((moonPhases.get(forward - 1).phase == 0) || (moonPhases.get(forward - 1).phase == 2)) {
            phaseFraction = 1 - (secsSinceLastPhase / (float) secsPhaseToPhase);
        }

        // After a phase coded 1 or 3, the fraction rises from 0 toward 1. Any other code leaves it
        // at 0.
        if ((moonPhases.get(forward - 1).phase == 1) || (moonPhases.get(forward - 1).phase == 3)) {
            phaseFraction = secsSinceLastPhase / (float) secsPhaseToPhase;
        }
        return phaseFraction;
    }
}
