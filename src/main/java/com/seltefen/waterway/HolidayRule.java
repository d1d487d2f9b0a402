/*
 * Resolves a holiday rule to a month and day for a given year, writing the month into the high
 * byte and the day into the low byte of a caller-supplied Word. Fixed dates come from the stored
 * Word, Easter-based days from CalendarUtils.computeEaster plus a fixed shift, and the other types
 * from their own rules; offsetDays is then added to the result through GregorianCalendar
 * arithmetic.
 */
package com.seltefen.waterway;

import com.seltefen.util.CalendarUtils;
import com.seltefen.doc.values.IntValue;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class HolidayRule {

	public enum HolidayType {
		FIXEDDATE,
		GOODFRIDAY,
		EASTER,
		EASTERMONDAY,
		ASCENSIONDAY,
		PENTECOST,
		PENTECOSTMONDAY,
		CORPUSCHRISTI,
		NLKONINGINNEDAG,
		NLBEVRIJDINGSDAG5,
		DEBUSSUNDBETTAG;
	};

	private HolidayType type;
	Word date;	// valid for FIXEDDATE
	/**
	 * Extra days added after the holiday is found; as a byte it ranges from -128 to 127.
	 */
	byte offsetDays;

	HolidayRule(HolidayType type, Word date, byte offsetDays) {
		this.type = type;
		this.date = date;
		this.offsetDays = offsetDays;
	}
	
	/**
	 * The parameter date shadows the field: the field holds the rule's fixed date, and the
	 * parameter receives the result with only its high and low bytes written, never value. Returns
	 * false when the holiday does not fall in that year.
	 */
	public boolean resolve(Word date, int year) {
		int offset = offsetDays;
		
		if (type == HolidayType.FIXEDDATE) {
			// 29 February is skipped in non-leap years rather than moved.
			if (this.date.high == 2 && this.date.low == 29 && !CalendarUtils.isLeapYear(year)) {
				return false;
			}
			date.high = this.date.high;
			date.low = this.date.low;
		}
		else if (isEasterBased()) {
			IntValue month = new IntValue();
			IntValue day = new IntValue();
			if (!CalendarUtils.computeEaster(month, day, year)) {
				return false;
			}
			date.high = (byte)month.getValue();
			date.low = (byte)day.getValue();
			
			// Shifts count from Easter Sunday; Easter on 20 April plus 39 gives Ascension on 29
			// May.
			switch (type) {
			case GOODFRIDAY: offset -= 2; break;
			case EASTERMONDAY: offset += 1; break;
			case ASCENSIONDAY: offset += 39; break;
			case PENTECOST: offset += 49; break;
			case PENTECOSTMONDAY: offset += 50; break;
			case CORPUSCHRISTI: offset += 60; break;
			}
		}
		else if (type == HolidayType.NLKONINGINNEDAG) {
			// 27 April from 2014, 30 April before; a Sunday moves to Saturday (Monday before 1980).
			int kingDay = year >= 2014 ? 27 : 30;
			if (new GregorianCalendar(year, Calendar.APRIL, kingDay).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				offset += year < 1980 ? 1 : -1;
			}
			date.high = 4;
			date.low = (byte)kingDay;
		}
		else if (type == HolidayType.NLBEVRIJDINGSDAG5) {
			// Only years after 1945 that are multiples of five resolve, such as 1950; 1948 returns
			// false.
			if (year <= 1945 || year % 5 != 0) {
				return false;
			}
			date.high = 5;
			date.low = 5;
		}
		else if (type == HolidayType.DEBUSSUNDBETTAG) {
			IntValue month = new IntValue();
			IntValue day = new IntValue();
			CalendarUtils.computeThanksgiving(month, day, year);
			date.high = (byte)month.getValue();
			date.low = (byte)day.getValue();
		}
		else {
			return false;
		}

		if (offset != 0) {
			// Word months are one-based, Calendar months zero-based
			GregorianCalendar date2 = new GregorianCalendar();
			// add rolls across month ends, so Easter on 31 March with GOODFRIDAY gives 29 March;
			// the time of day taken at construction does not affect the day result.
			date2.set(year, date.high - 1, date.low);
			date2.add(Calendar.DAY_OF_YEAR, offset);
			date.high = (byte)(date2.get(Calendar.MONTH) + 1);
			date.low = (byte)date2.get(Calendar.DAY_OF_MONTH);
		}
		return true;
	}


	public boolean isEasterBased() {
		return this.type == HolidayType.GOODFRIDAY || 
				this.type == HolidayType.EASTER || 
				this.type == HolidayType.EASTERMONDAY || 
				this.type == HolidayType.ASCENSIONDAY || 
				this.type == HolidayType.PENTECOST ||
				this.type == HolidayType.PENTECOSTMONDAY || 
				this.type == HolidayType.CORPUSCHRISTI;
	}
}
