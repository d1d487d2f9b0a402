/*
 * Holds one navigation state: course in radians, speed in m/s, latitude and longitude in radians,
 * time and satellite count, built from an Android Location, an RMC sentence or raw values.
 * Constructors and copy pass through update, which skips NaN values and writes coordinates through
 * updatePosition, the method that also drops the cached geomagnetic field. updateFromGprmc wraps a
 * new RMC sample in a temporary fix and hands it to filterFix, which either copies it in or
 * smooths course, speed and position against the current state using the elapsed time. setRelative
 * combines the own velocity with a tracked target's range and bearing.
 */
package com.seltefen.stnmea;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.util.Log;

import com.seltefen.util.DisplayUtils;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import org.osmdroid.util.GeoPoint;

public class GpsFix {
    /**
     * Course in radians and speed in m/s; -1 marks a value never set, which filterFix treats as
     * absent.
     */
    private float course = -1;
    private float speed = -1;
    /**
     * Radians, mirrored into position by updatePosition.
     */
    private double latitude = UNSET;
    private double longitude = UNSET;
    private LatLong position = new LatLong();
    private String source = "";
    private int satellites = 0;
    private long timeMillis = 0;
    private String prefix = "";
    private String suffix = "";
    private String label = "";
    private String comment = "";
    private String note = "";

    private String extraText = "";
    private boolean flagged = false;
    private float accuracy = 0.0f;

    /**
     * Set through withAccuracy; -1 when never set.
     */
    public double hdop = -1.0;

    /**
     * Radians; a negative value means unset, so getBearing returns NaN and getHeading falls back
     * to course.
     */
    private float bearing = -1.0f;

    private double fixTime = Double.MIN_VALUE;

    /**
     * Returns the stored value that DisplayUtils.toExcelDate derives from timeMillis, recomputing
     * it only when the stored value is not positive and a time exists; setTime keeps it current
     * otherwise.
     */
    public double getFixTime() {
        if (fixTime <= 0) {
            if (timeMillis > 0) {
                fixTime = DisplayUtils.toExcelDate(timeMillis);
            }
        }
        return fixTime;
    }

        /**
         * Sentinel for an absent coordinate: updatePosition skips a coordinate equal to it, and
         * fromSentence treats it as no position.
         */
        public static double UNSET;


        /**
         * Values of the last sample passed to filterFix, before any smoothing.
         */
        public double rawLatitude = 0;
        public double rawLongitude = 0;
        public float rawCourse = 0;
        public float rawSpeed = 0;

        @Override
        public Object clone() {
            // Delegates to copy, so only the fields copy passes on reach the clone.
            return copy();
        }

        public void setAccuracy(float accuracy){
            this.accuracy = accuracy;
        }

        public void setFlagged(boolean flagged){
            this.flagged = flagged;
        }

        /**
         * Passes -2 as the satellite count, which update stores, since only -1 means keep the
         * current count.
         */
        public GpsFix(float course, float speed, double latitude, double longitude, long time) {
            update(course, speed, latitude, longitude, time, -2);
        }

        public GpsFix(float course, float speed, double latitude, double longitude, long time, int satellites) {
            update(course, speed, latitude, longitude, time, satellites);
        }

        /**
         * Location reports bearing and coordinates in degrees, converted here to radians;
         * satellites come from the extras bundle and stay 0 without one. A null location leaves
         * every field at its default except source.
         */
        public GpsFix(Location location) {
            source = "V";
            if (location != null) {
                int satellites = 0;
                if (location.getExtras() != null)
                    satellites = location.getExtras().getInt("satellites");

                update(
                        (float) (location.getBearing() * DEG_TO_RAD),
                        location.getSpeed(),
                        location.getLatitude() * DEG_TO_RAD,
                        location.getLongitude() * DEG_TO_RAD,
                        location.getTime(),
                        satellites);
            }
        }

        /**
         * Only status A leads to update; any other status leaves the coordinates at UNSET, which
         * fromSentence turns into null. Speed goes from knots to m/s and course from degrees to
         * radians, the time is the arrival time rather than the sentence's own date and time, and
         * -1 satellites leaves the count at 0.
         */
        public GpsFix(GprmcSentence sentence) {
            this.source = sentence.getStatus();
            if (this.source.equals("A")) {
                update(
                        (float) (sentence.getCourse() * DEG_TO_RAD),
                        (float) (sentence.getSpeed() * KNOTS_TO_M),
                        sentence.getLatitude(),
                        sentence.getLongitude(),
                        this.timeMillis = System.currentTimeMillis(),
                        -1
                );
            }
        }

        /**
         * Treats the sentence's speed as a range and its course in degrees as a relative bearing:
         * adding pi reverses it and adding the own course makes it absolute. The range vector is
         * added to the own velocity vector (speed along course), and the sum's length and
         * direction go to distance and angleRad.
         */
        public void setRelative(TrackedTargetSentence sentence) {
            if (sentence != null) {
                range = sentence.getSpeed();
                bearingRad = GeometryUtils.wrapAngle(sentence.getCourse() * 0.017453292F + (float) Math.PI);
                bearingRad = GeometryUtils.wrapAngle(bearingRad + course);
                float x1 = range * (float) Math.cos(bearingRad);
                float y1 = range * (float) Math.sin(bearingRad);

                float sp = speed * (float) Math.cos(course);
                float sq = speed * (float) Math.sin(course);

                sp = sp + x1;
                sq = sq + y1;

                distance = (float) Math.sqrt(sp * sp + sq * sq);
                angleRad = (float) Math.atan2(sq, sp);
            }
        }

        public float getRange(){ return range; }
        /**
         * Takes away the own course and the pi added in setRelative, giving the sentence's
         * relative bearing in radians again.
         */
        public float getTargetBearing(){ return GeometryUtils.wrapAngle(bearingRad - course + (float)Math.PI); }
        public float getDistance(){ return distance; }
        /**
         * Direction of the combined vector from setRelative, turned by pi and passed through
         * GeometryUtils.positiveAngle.
         */
        public float getReverseAngle(){ return (float)GeometryUtils.positiveAngle(angleRad + (float)Math.PI); }

        /**
         * A NaN course, speed or coordinate, a non-positive time and a satellite count of -1 each
         * leave the current value. Each coordinate goes through its own updatePosition call with
         * UNSET for the other, so only one changes per call.
         */
        public void update(float course, float speed, double latitude, double longitude, long time, int satellites) {
            if(!Float.isNaN(course)) setCourse(course);
            if(!Float.isNaN(speed)) setSpeed(speed);
            if(!Double.isNaN(latitude)) updatePosition(latitude, UNSET);
            if(!Double.isNaN(longitude)) updatePosition(UNSET, longitude);
            if(time > 0) setTime(time);
            if(satellites != -1) this.satellites = satellites;
        }

        /**
         * Sets the millisecond time and the derived fixTime together so they stay consistent.
         */
        public void setTime(long time){

            timeMillis = time;
            fixTime = DisplayUtils.toExcelDate(timeMillis);
        }

        /**
         * Only course, speed, coordinates, time and satellites are passed on; source, hdop,
         * bearing, accuracy, labels, raw values and relative-target values start fresh. Going
         * through the constructor means the update rules apply: a time of 0 is not stored and a
         * count of -1 becomes 0.
         */
        public GpsFix copy() {
            return new GpsFix(
                this.course,
                this.speed,
                this.latitude,
                this.longitude,
                this.timeMillis,
                this.satellites
            );
        }

        /**
         * The temporary fix carries time -1, so filterFix stamps the sample with the current time;
         * a status other than A changes only source.
         */
        public void updateFromGprmc(GprmcSentence sentence, boolean filter) {
            this.source = sentence.getStatus();
            if (this.source.equals("A")) {
                this.filterFix(
                        new GpsFix(
                            (float) (sentence.getCourse() * DEG_TO_RAD),
                            (float) (sentence.getSpeed() * KNOTS_TO_M),
                            sentence.getLatitude(),
                            sentence.getLongitude(),
                                -1L,
                                -1
                        ), filter);
            }
        }

        public float getCourse() {
            return this.course;
        }

        public float getSpeed() {
            return this.speed;
        }

        public double getLatitude() {
            return this.latitude;
        }

        public double getLongitude() {
            return this.longitude;
        }

        public LatLong getPosition() {
            return this.position;
        }

        public long getTime() {
            return this.timeMillis;
        }

        public String getSource() {
            return this.source;
        }

        public double distanceTo(GeoPoint other) {
            // Loads the own position into the shared geoPoint in microdegrees, truncated by the
            // int cast, then measures with osmdroid; a null target yields 0, and angleTo does the
            // same for bearing.
            geoPoint.setCoordsE6((int) (Math.toDegrees(latitude) * 1000000), (int) (Math.toDegrees(longitude) * 1000000));
            return other != null ? geoPoint.distanceTo(other) : 0.0;
        }

        public double angleTo(GeoPoint other) {
            geoPoint.setCoordsE6((int) (Math.toDegrees(latitude) * 1000000), (int) (Math.toDegrees(longitude) * 1000000));
            return other != null ? geoPoint.bearingTo(other) : 0.0;
        }

        public GeoPoint getGeoPoint() {
            // Converts the radian coordinates to degrees for osmdroid.
            return new GeoPoint(Math.toDegrees(latitude), Math.toDegrees(longitude));
        }

        /**
         * Sets the bearing from a value in degrees; it is stored in radians.
         */
        public void setBearing(float bearing) {
            // Example: 90 degrees is stored as about 1.5708; a negative input is stored negative
            // and reads back as unset.
            this.bearing = (float)(Math.PI * bearing / 180);
        }

        public float getBearing(){
            return bearing >= 0 ? bearing : Float.NaN;
        }

        public void setCourse(float course) {
            this.course = course;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        /**
         * Writes latitude, longitude and position; a coordinate equal to UNSET is left as is, so
         * callers can change one coordinate at a time.
         */
        private void updatePosition(double latitude, double longitude) {
            if (latitude != UNSET) {
                this.latitude = latitude;
                this.position.latitude = latitude;
            }

            if (longitude != UNSET) {
                this.longitude = longitude;
                this.position.longitude = longitude;
            }

            // reset geomagField if the position has changed
            if (geomagField != null && (latitude != UNSET || longitude != UNSET))
                geomagField = null;
        }

        private void filterFix(GpsFix newLoc, boolean filter) {
            // A sample without its own time, as from updateFromGprmc, is stamped with the current
            // time.
            long newTime = newLoc.timeMillis;
            if (newTime <= 0)
                newTime = System.currentTimeMillis();

            rawCourse = newLoc.course;
            rawSpeed = newLoc.speed;

            rawLatitude = newLoc.latitude;
            rawLongitude = newLoc.longitude;

            // Smoothing needs a previous course, a non-zero new position and a newer time;
            // otherwise, or when filter is false, the else branch below copies the sample in
            // directly.
            if (filter && rawCourse != -1.0f && rawLatitude != 0 && rawLongitude != 0 && newTime > timeMillis) {

                try {
                    Log.d("StLocation","newLoc.sat " + newLoc.satellites);
                    float dTs = (newTime - timeMillis) / 1000.0f;  //  time delta in seconds
                    float cogRad;
                    float sog;
                    // Below this speed in m/s a sample counts as standing still, and the same
                    // value floors the speed used for the position blend.
                    final double minSpeed = 0.25;

                    // smooth course and speed over ground
                    if (course != Float.NaN && speed != Float.NaN && newLoc.course != Float.NaN && newLoc.speed != Float.NaN) {
                        double timeConstSec = 5.0;  // s Smoothing time
                        // The blend weight grows with elapsed time: 1 s gives 0.2, so the result
                        // is 20 percent new and 80 percent old; 5 s or more takes the new velocity
                        // whole.
                        double p = Math.min(dTs / timeConstSec, 1);
                        // exponentially weighted moving average of the velocity components:
                        // x = alpha * new_input + (1.0 - alpha) * previous_output; where 0 < alpha < 1
                        double qPrevious = Math.sin(course) * speed;
                        // Averaging the cosine and sine components of the velocity, rather than
                        // the angles, keeps courses near 0 and 2pi from averaging to the opposite
                        // direction.
                        double pPrevious = Math.cos(course) * speed;
                        double q = Math.sin(newLoc.course) * newLoc.speed;
                        double p2 = Math.cos(newLoc.course) * newLoc.speed;
                        double qSmoothed = p * q + (1 - p) * qPrevious;
                        double pSmoothed = p * p2 + (1 - p) * pPrevious;

                        sog = (float) Math.sqrt(Math.pow(pSmoothed, 2) + Math.pow(qSmoothed, 2));

                        // A slow new sample zeroes the speed and keeps the previous course, so a
                        // near-standstill sample does not turn the course.
                        if (newLoc.speed < minSpeed) {
                            sog = 0;
                            cogRad = course;
                        } else {
                            // Turns the component pair back into a course: for a course of 0,
                            // cosine 1 and sine 0 give atan2(1, 0) = pi/2, and pi/2 - pi/2 = 0.
                            cogRad = (float) ((Math.atan2(pSmoothed, qSmoothed) * -1) + (Math.PI / 2));
                        }
                        if (cogRad < 0)
                            cogRad += 2 * Math.PI;
                        else if (cogRad >= 2 * Math.PI)
                            cogRad -= 2 * Math.PI;
                    } else {
                        cogRad = 0 ;
                        sog = 0 ;
                    }

                    // Distance from the current, not yet updated, position to the new sample.
                    double dtn = distanceTo(new GeoPoint(Math.toDegrees(newLoc.latitude), Math.toDegrees(newLoc.longitude)));
                    // Accepts the position when the step is short or when more than 5 s have
                    // passed; a rejected sample returns before setTime, so the old time stays and
                    // dTs for later samples keeps growing until it passes 5 s.
                    if (dTs > 5 || dtn < 100) {
                        double v = Math.max(sog, minSpeed);

                        // The weight is dTs * v / 2, capped at 1: at 1 m/s over 1 s it is 0.5,
                        // closing half the gap; at the 0.25 m/s floor it is 0.125 per second.
                        double p = dTs / (2 / v); //  velocity dependent blend factor of the position filter
                        p = Math.min(p, 1);

                        double newLatLpt = latitude + (newLoc.latitude - latitude) * p;
                        double newLonLpt = longitude + (newLoc.longitude - longitude) * p;

                        Log.d("StLocation","StLocation: filter parameters: dTs " + dTs + " old sog " + this.speed + " new sog " + newLoc.speed + " filtered sog " + sog + " old cog " + this.course + " new cog " + newLoc.course + " filtered cog " + cogRad + " v " + v + " Sog-dep time const of latlon filter " + (2/v) + " aP " + p + " old lat " + latitude + " new lat " + newLoc.latitude + " filtered lat " + newLatLpt + " old lon " + longitude + " new lon " + newLoc.longitude + " filtered lon " + newLonLpt);

                        setCourse(cogRad);
                        setSpeed(sog);
                        updatePosition(newLatLpt, newLonLpt);
                    } else {
                        // a large jump within a short time is ignored
                        return;
                    }
                } catch (Exception e) {
                    // latitude and longitude should be set in case of error
                    Log.e("GpsFilter", "Exception in gps filter:");
                    e.printStackTrace();
                    // On any error the sample is applied raw, with a course or speed of -1 treated
                    // as absent.
                    if( newLoc.course != -1 ) setCourse( newLoc.course );
                    if( newLoc.speed != -1 ) setSpeed( newLoc.speed );
                    updatePosition( newLoc.latitude, newLoc.longitude );
                }
            } else {
                if( newLoc.course != -1 ) setCourse( newLoc.course );
                if( newLoc.speed != -1 ) setSpeed( newLoc.speed );
                updatePosition( newLoc.latitude, newLoc.longitude );
            }

            // Time advances to the time of the applied sample.
            setTime( newTime );
            // A negative count in the sample leaves the current count.
            if( newLoc.satellites >= 0 ) satellites = newLoc.satellites;
        }

        /**
         * Converts a string of the form ±DDMM.MM into radians.
         */
        public static double parseCoordinate (String coordsIn){
            // The two characters before the decimal point start the minutes: "4807.038" splits
            // into "48" and "07.038", giving 48 + 7.038/60 = 48.1173 degrees, about 0.8398 rad. A
            // minus sign stays on the degree part, so sign is applied to the minutes as well. A
            // string with no point, or with fewer than two characters before it, makes substring
            // throw outside the try, so that exception reaches the caller.
            double res = UNSET;
            int sign = (coordsIn.charAt(0) == '-' ? -1 : 1);
            int point = coordsIn.indexOf(".") - 2;
            String left = coordsIn.substring(0, point);
            String right = coordsIn.substring(point);

            try {
                double minutes = sign * new Double(right).doubleValue();
                res = (Math.PI / 180.0) * (new Double(left).doubleValue() + minutes / 60);
            } catch (Exception ex) {
                // A number that fails to parse is logged and leaves the result at UNSET.
                Log.d("StLocation", "Parsing RMC coordinates failed. Result = 0 \n" + ex.getLocalizedMessage());
            }
            return res;
        }

    /**
     * Magnetic field for magnetic declination calculation.
     */
    private GeomagneticField geomagField = null;

        public GpsFix withAccuracy(double accuracy) {
            // Stores the value in hdop, not in accuracy, and returns this so calls can be chained.
            this.hdop = accuracy;
            return this;
        }

        public double getHdop() {
            return this.hdop;
        }

        public float getHeading() {
            // Both bearing and course are in radians.
            if (bearing >= 0) {
                return bearing;
            }
            return this.getCourse();
        }

        private float range = -1.0f;

        private float bearingRad = -1.0f;

        private float distance = -1.0f;

        private float angleRad = -1.0f;

        /**
         * Conversion factor from knots to m/s
         */
        private static final double KNOTS_TO_M = 0.514444;

        /**
         * Conversion factor from degrees to radians
         */
        private static final double DEG_TO_RAD = 0.017453292519943295;

        /**
         * An internal point object for calculating distance and angle.
         */
        private GeoPoint geoPoint = new GeoPoint( 0, 0 );

        /**
         * Returns the magnetic declination in degrees at the current position.
         */
        public float getMagneticDeclination()
        {
            // Built from the current position at altitude 0 and the current time, then reused
            // until updatePosition clears it; GeomagneticField gives the declination in degrees.
            if (geomagField == null)
            {
                geomagField = new GeomagneticField((float)Math.toDegrees(getLatitude()), (float)Math.toDegrees(getLongitude()), 0f, System.currentTimeMillis());
            }
            return geomagField != null ? geomagField.getDeclination() : 0;
        }

        /**
         * Create a gps fix from an Android Location object.
         */
        public static GpsFix fromLocation(Location loc)
        {
            if (loc == null)
                return null;
            else
                return new GpsFix(loc);
        }


        /**
         * Create a gps fix from a GPRMC sentence object.
         */
        public static GpsFix fromSentence(GprmcSentence sentence)
        {
            // A fix is rejected when both coordinates look absent (0, UNSET or Double.MIN_VALUE),
            // which covers every sentence whose status is not A.
            GpsFix fix = new GpsFix(sentence);

            if (
                    (fix.getLongitude() == 0 || fix.getLongitude() == GpsFix.UNSET || fix.getLongitude() == Double.MIN_VALUE) &&
                            (fix.getLatitude() == 0 || fix.getLatitude() == GpsFix.UNSET || fix.getLatitude() == Double.MIN_VALUE)
                    )
                return null;
            else
                return fix;
        }
}
