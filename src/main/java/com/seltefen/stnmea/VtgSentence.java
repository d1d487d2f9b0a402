/*
 * Reads the true course in degrees from field 1 and the speed in knots from field 5 of a split VTG
 * field array, keeping 0 when there are fewer than ten fields or a field is empty.
 */
package com.seltefen.stnmea;

import android.util.Log;

public class VtgSentence {

    final private String[] m_data;

    private float speedKnots;
    private float trueCourse;


    public VtgSentence(String[] data) {
        trueCourse = 0;
        speedKnots = 0;

        m_data = data;
        if (m_data.length < 10)
            return;
        try {
            if (!m_data[1].equals(""))
                trueCourse = Float.parseFloat(m_data[1]);
            if (!m_data[5].equals(""))
                speedKnots = Float.parseFloat(m_data[5]);
        } catch (Exception ex) {
            Log.d("GPVTG", "Parsing GPVTG failed. \n" + ex.getMessage());
        }
    }
}
