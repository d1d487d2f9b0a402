/*
 * Takes an already split RMC field array and pulls out time, status, position, speed, course and
 * date, leaving defaults for anything missing or unparsable. Coordinates become signed radians
 * through GpsFix.parseCoordinate, while speed stays in knots and course in degrees; GpsFix
 * converts those when it builds a fix. The date and time strings are only combined when a caller
 * asks for milliseconds or display strings.
 */
package com.seltefen.stnmea;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GprmcSentence {

    final private String[] m_data;
    private String m_time;
    private String m_status;
    private double m_latitude;
    private double m_longitude;
    private float m_course;
    private float m_speed;
    private String m_date;
    private boolean m_valid;

    public GprmcSentence(String[] data) {
        m_time = "";
        m_status = "";
        m_latitude = GpsFix.UNSET;
        m_longitude = GpsFix.UNSET;
        m_course = 0;
        m_speed = 0;
        m_date = "";
        m_valid = false;
        m_data = data;
        // Fewer than ten fields means index 9 is absent, so every value keeps its default.
        if (m_data.length < 10)
            return;
        try {
            m_time = m_data[1];
            m_status = m_data[2];
            String latitude = m_data[3];
            String longitude = m_data[5];
            // Longitude is only read when latitude is present; an S or W letter puts a minus sign
            // in front of the text before parsing.
            if (latitude.length() > 0) {
                m_latitude = GpsFix.parseCoordinate(m_data[4].equals("S") ? "-" + latitude : latitude);
                if (longitude.length() > 0)
                    m_longitude = GpsFix.parseCoordinate(m_data[6].equals("W") ? "-" + longitude : longitude);
            }
            if (!m_data[7].equals(""))
                m_speed = Float.parseFloat(m_data[7]);
            if (!m_data[8].equals(""))
                m_course = Float.parseFloat(m_data[8]);
            if (!m_data[9].equals(""))
                m_date = m_data[9];
        } catch (Exception ex) {
            // Parsing stops at the field that threw; fields read before it keep their values.
            Log.d("GPRMC", "Parsing GPRMC failed. \n" + ex.getMessage());
        }
    }

    public long getTimeMillis(){
        // Date ddMMyy followed by time HHmmss, read as UTC: date 230394 and time 123519 give 23
        // March 1994 12:35:19 UTC. parse(String) leaves any fraction after the seconds unread, and
        // an empty date or time ends in -1.
        String dateTimeString = m_date + m_time;
        SimpleDateFormat formatter1 = new SimpleDateFormat("ddMMyyHHmmss");
        formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = formatter1.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        return date != null ? date.getTime() : -1L;
    }

    public String getTimeString(){
        // No time zone is set on this formatter, so the UTC instant is shown in the device's
        // default zone; getDateString behaves the same.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
        long millis = getTimeMillis();
        if (millis == -1)
            return "";
        return  timeFormatter.format(new java.util.Date(millis));
    }

    public String getDateString(){
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        long millis = getTimeMillis();
        if (millis == -1)
            return "";
        return  dateFormatter.format(new java.util.Date(millis));
    }


    public String getStatus(){
        return m_status;
    }

    public double getLatitude(){
        return m_latitude;
    }

    public double getLongitude(){
        return m_longitude;
    }

    public float getSpeed(){
        return m_speed;
    }

    public float getCourse(){
        return m_course;
    }

}
