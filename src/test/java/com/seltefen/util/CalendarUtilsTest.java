package com.seltefen.util;

import static org.junit.Assert.assertEquals;

import com.seltefen.doc.values.IntValue;

import org.junit.Test;

/** Holiday dates used by the waterway opening-time rules; months come out one-based. */
public class CalendarUtilsTest {

    private static String kingsDay(int year) {
        IntValue month = new IntValue();
        IntValue day = new IntValue();
        CalendarUtils.setSummerTimeRange(month, day, year);
        return month.getValue() + "/" + day.getValue();
    }

    @Test
    public void kingsDayMovesOffSunday() {
        assertEquals("4/30", kingsDay(2013));
        assertEquals("4/29", kingsDay(2006)); // 30 April 2006 was a Sunday
        assertEquals("5/1", kingsDay(1978));  // before 1980 a Sunday moved it to 1 May
        assertEquals("4/26", kingsDay(2014)); // 27 April 2014 was a Sunday
        assertEquals("4/27", kingsDay(2015));
    }

    @Test
    public void repentanceDayIsWednesdayBefore23November() {
        IntValue month = new IntValue();
        IntValue day = new IntValue();
        CalendarUtils.computeThanksgiving(month, day, 2023);
        assertEquals("11/22", month.getValue() + "/" + day.getValue());
        CalendarUtils.computeThanksgiving(month, day, 2024);
        assertEquals("11/20", month.getValue() + "/" + day.getValue());
    }
}
