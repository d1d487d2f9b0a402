package com.seltefen.util;

import com.seltefen.doc.values.IntValue;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Contains utility methods for several different date/time oriented operations.
 *
 */
public class CalendarUtils {

    /**
     * 'Days of the week' enum.
     */
    public enum DayOfWeek {
        /**
         * Order matters: ordinal 0 (Sunday) to 6 matches the bit positions in formatDays and
         * Calendar.DAY_OF_WEEK minus one.
         */
        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY
    };

    /**
     * Calculates the summer time range day and month for a given year.
     * @param month Output month.
     * @param day Output day of month.
     * @param year Year to base calculation on.
     * @return Success flag.
     */
    public static boolean setSummerTimeRange(IntValue month, IntValue day, int year) {

        // Not defined before 1949
        if(year < 1949) {
            // On false, month and day are left untouched.
            return false;
        }

        // The output months are one-based, as HolidayRule reads them: Calendar.MAY (4) is April
        // and Calendar.JUNE (5) is May. Before 2014: April 30, but if that is a Sunday, April 29
        // from 1980 or May 1 before.
        if(year < 2014) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.set(year, Calendar.APRIL, 30);
            Date d = cal.getTime();
            DayOfWeek dow = CalendarUtils.dayOfWeek(d);
            if(dow == DayOfWeek.SUNDAY) {
                if(year < 1980) {
                    month.setValue(Calendar.JUNE);
                    day.setValue(1);
                } else {
                    month.setValue(Calendar.MAY);
                    day.setValue(29);
                }
            } else {
                month.setValue(Calendar.MAY);
                day.setValue(30);
            }
        } else {
            // From 2014 on the date is April 27, or April 26 when April 27 is a Sunday.
            GregorianCalendar cal = new GregorianCalendar();
            cal.set(year, Calendar.APRIL, 27);
            Date d = cal.getTime();
            DayOfWeek dow = CalendarUtils.dayOfWeek(d);
            if(dow == DayOfWeek.SUNDAY) {
                month.setValue(Calendar.MAY);
                day.setValue(26);
            } else {
                month.setValue(Calendar.MAY);
                day.setValue(27);
            }
        }

        return true;
    }

    /**
     * Easter sunday calculation.
     * @param month Output month, 3 or 4.
     * @param day Output day of month.
     * @param year Year to base calculation on.
     * @return Success flag.
     */
    public static boolean computeEaster(IntValue month, IntValue day, int year) {

        // Not defined for years prior to 1583
        if(year < 1583) {
            // On false, month and day are left untouched.
            return false;
        }

        // Not defined for years above 4099
        if(year > 4099) {
            return false;
        }

        // C is the century
        int C = year / 100;

        // N is the position within the 19 year lunar cycle
        int N = year % 19;

        // H stays positive for every accepted year (N is at most 18), so the remainders below are
        // never negative.
        int H = (C - 15) / 2 + 202 - N * 11;

        // Century corrections
        switch(C) {
            case 21:
            case 24:
            case 25:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 35:
            case 38:
                H--;
                break;

            case 33:
            case 36:
            case 37:
            case 39:
            case 40:
                H -= 2;
                break;

            default:
                break;
        }

        int epact = H % 30;

        // Full moon as a day of March
        int fullMoon = epact + 21;
        // These adjustments keep the full moon within 21 to 49, that is March 21 to April 18.
        if(epact == 29) {
            fullMoon--;
        }
        if(epact == 28 && N > 10) {
            fullMoon--;
        }

        int fullMoonWeekday = (fullMoon - 19) % 7;

        // Output month is 3 or 4 as a plain number, not a zero-based Calendar constant as in
        // setSummerTimeRange.
        int easterMonth = 4;
        int centuryOffset = (40 - C) % 4;
        if(centuryOffset == 3) {
            centuryOffset++;
        }
        // centuryCorrection takes only the values 0, 1, 3 or 5.
        int centuryCorrection = centuryOffset > 1 ? centuryOffset + 1 : centuryOffset;
        int yearOfCentury = year % 100;
        // The added term is 1 to 7, so Easter falls strictly after the full moon, between March 22
        // and April 25. Example 2024: C 20, N 10, H 94, epact 4, full moon 25, weekday 6,
        // correction 0, term (12 % 7) + 1 = 6, so March 31.
        int easterDay = fullMoon + ((20 - fullMoonWeekday - centuryCorrection - (yearOfCentury + yearOfCentury / 4) % 7) % 7 + 1);

        // Days past 31 count into April.
        if(easterDay > 31) {
            easterDay -= 31;
        } else {
            easterMonth = 3;
        }

        day.setValue(easterDay);
        month.setValue(easterMonth);

        return true;
    }

    /**
     * Computes the thanksgiving date for year from the weekday of 23 November (one-based month 11).
     * @param month Output month.
     * @param day Output day of month.
     * @param year Year to base calculation on.
     */
    public static void computeThanksgiving(IntValue month, IntValue day, int year) {

        // Month is always 11 here and day always one of 16 to 22; no flag is returned.
        month.setValue(11);

        Date date;
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(year, Calendar.NOVEMBER, 23);
        date = cal.getTime();

        // Thursday maps to 22 and each following weekday one less, through Wednesday at 16.
        switch (CalendarUtils.dayOfWeek(date)) {
            case SUNDAY:
                day.setValue(19);
                break;

            case MONDAY:
                day.setValue(18);
                break;

            case TUESDAY:
                day.setValue(17);
                break;

            case WEDNESDAY:
                day.setValue(16);
                break;

            case THURSDAY:
                day.setValue(22);
                break;

            case FRIDAY:
                day.setValue(21);
                break;

            case SATURDAY:
            default:
                day.setValue(20);
                break;
        }
    }

    /**
     * Internal utility to get the difference between two days of the week, taking into account the cyclical week.
     * @param begin First day of week to compare with.
     * @param end Last day of week to compare to.
     * @return Difference between begin and end day.
     */
    private static int daysBetween(DayOfWeek begin, DayOfWeek end) {

        // Counts forward from end to begin, wrapping the week; the result is 0 to 6. Example:
        // begin MONDAY (1), end SATURDAY (6) gives 1 + 7 - 6 = 2.
        int beginDayOfWeek = begin.ordinal();
        int endDayOfWeek = end.ordinal();

        int result = 0;
        if(beginDayOfWeek < endDayOfWeek) {
            beginDayOfWeek += 7;
        }
        result = beginDayOfWeek - endDayOfWeek;

        return result;
    }

    /**
     * Utility to static calling of dayOfWeek(date.getTime().getTime()).
     * @param calendar GregorianCalendar time to convert to day of week.
     * @return Active day of week enum.
     */
    public static DayOfWeek dayOfWeek(GregorianCalendar calendar) {
        return dayOfWeek(calendar.getTime().getTime());
    }

    /**
     * Takes date and calculates its day of week enum.
     * @param date Date object to get weekday info from.
     * @return Matching day of week enum.
     */
    public static DayOfWeek dayOfWeek(Date date) {
        return dayOfWeek(date.getTime());
    }

    /**
     * Takes date and calculates its day of week enum using GregorianCalendar::DAY_OF_WEEK getter.
     * @param timeInMilliseconds Time in Java millisecond format to dump into enum value.
     * @return Matching day of week enum.
     */
    public static DayOfWeek dayOfWeek(long timeInMilliseconds) {

        // Weekday is taken in the default time zone, so the same instant can map to different days
        // on different devices.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeInMilliseconds);
        // DAY_OF_WEEK runs 1 (Sunday) to 7; any other value falls to SATURDAY.
        switch(cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY:
                return DayOfWeek.SUNDAY;
            case Calendar.MONDAY:
                return DayOfWeek.MONDAY;
            case Calendar.TUESDAY:
                return DayOfWeek.TUESDAY;
            case Calendar.WEDNESDAY:
                return DayOfWeek.WEDNESDAY;
            case Calendar.THURSDAY:
                return DayOfWeek.THURSDAY;
            case Calendar.FRIDAY:
                return DayOfWeek.FRIDAY;
            case Calendar.SATURDAY:
            default:
                return DayOfWeek.SATURDAY;
        }
    }

    /**
     * Takes day of week and turns into locally defined short abbreviation of day of week.
     * @param dayOfWeek Day of week.
     * @return Short form name of week day.
     */
    public static String formatShortWeekday(DayOfWeek dayOfWeek) {

        // getShortWeekdays is indexed by Calendar constants starting at 1 with an empty slot 0,
        // hence the +1.
        int index = dayOfWeek.ordinal() + 1;
        String[] dayStrings = DateFormatSymbols.getInstance().getShortWeekdays();
        return dayStrings[index];
    }

    /**
     * Advances give index in byte to the next weekday specified by the set bit therein.
     * @param bits Bit field to check for iteration matches.
     * @param index Current value index of field.
     * @return Next set day of week.
     */
    private static DayOfWeek nextSetDay(byte bits, IntValue index) {
        // Precondition: index in 0 to 6; with none of bits 0 to 6 set this loops forever.
        int i = index.getValue();
        while((bits & (1 << i)) == 0) {
            ++i;

            if(i > 6) {
                i = 0;
            }
        }
        DayOfWeek result = DayOfWeek.values()[i];

        // Moves index past the found day, wrapping 6 to 0, so repeated calls walk the week.
        // Example: bits for Monday and Friday, index 2: FRIDAY then MONDAY.
        ++i;
        i = i > 6 ? 0 : i;
        index.setValue(i);
        return result;
    }

    /**
     * Advances give index in byte to the next weekday specified by a lack of bit in bits.
     * @param bits Bit field to check for iteration matches.
     * @param index Current value index of field.
     * @return Next unset day of week.
     */
    private static DayOfWeek nextUnsetDay(byte bits, IntValue index) {
        // Mirror of nextSetDay; loops forever unless one of bits 0 to 6 is clear.
        int i = index.getValue();
        while((bits & (1 << i)) != 0) {
            ++i;

            if(i > 6) {
                i = 0;
            }
        }
        DayOfWeek result = DayOfWeek.values()[i];

        ++i;
        i = i > 6 ? 0 : i;
        index.setValue(i);

        return result;
    }

    /**
     * Gregorian leap year check.
     * @param year Year to check.
     * @return True for a leap year.
     */
    public static boolean isLeapYear(int year) {
        // Example: 1900 is not a leap year, 2000 is.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    /**
     * Month number to name string conversion.
     * @param index Number field.
     * @return String with month name.
     */
    public static String monthName(int index) {
        // Index 0 is January, matching Calendar month constants; names follow the default locale.
        String[] months = DateFormatSymbols.getInstance().getMonths();
        String result = months[index];
        return result;
    }

    /**
     * Formats days of week for display, listing them from the given start day on:
     * 0 set bits      : empty string
     * 1 - 2 set bits  : [day], [day]
     * 3 - 5 set bits  : consecutive days are compacted to ranges, i.e. [day]-[day], [day]
     * 6 set bits      : [everyDayExcept] [day], where day is the one unset day
     * 7 set bits      : [everyDay]
     * @param days Byte with bit 0 for Sunday up to bit 6 for Saturday
     * @param lastDayOfWeek Day of week to start listing from
     * @param everyDay String returned when all seven bits are set
     * @param everyDayExcept String put before the unset day when six bits are set
     * @return String with days of week according to bits set in days
     */
    public static String formatDays(byte days, DayOfWeek lastDayOfWeek, String everyDay, String everyDayExcept) {

        // Count bits
        int bitCount = 0;
        // Only bits 0 to 6 are counted, so bit 7 is ignored and bitCount is 0 to 7.
        for(int i = 0; i < 7; ++i) {
            if((days & (1 << i)) != 0) {
                ++bitCount;
            }
        }

        // Listing starts at lastDayOfWeek and wraps, so days before it come last.
        IntValue index = new IntValue(lastDayOfWeek.ordinal());

        switch (bitCount) {
            case 0: {
                return "";
            }

            case 1: {
                DayOfWeek picked1 = CalendarUtils.nextSetDay(days, index);

                return formatShortWeekday(picked1);
            }

            // Two days are never joined into a range.
            case 2: {
                DayOfWeek picked1 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked2 = CalendarUtils.nextSetDay(days, index);

                return formatShortWeekday(picked1) + ", " + formatShortWeekday(picked2);
            }

            // Ranges need three or more days consecutive in listing order. Example: Monday to
            // Wednesday starting from SUNDAY gives a Mon-Wed range; starting from TUESDAY gives
            // Tue, Wed, Mon.
            case 3: {
                DayOfWeek picked1 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked2 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked3 = CalendarUtils.nextSetDay(days, index);

                if(daysBetween(picked3, picked1) == 2) {
                    return formatShortWeekday(picked1) + "-" + formatShortWeekday(picked3);
                } else {
                    return formatShortWeekday(picked1) + ", " + formatShortWeekday(picked2) + ", " + formatShortWeekday(picked3);
                }
            }

            case 4: {
                DayOfWeek picked1 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked2 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked3 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked4 = CalendarUtils.nextSetDay(days, index);

                // Two separate pairs are never compacted, e.g. Sun, Mon, Wed, Thu stays a plain
                // list.
                if(daysBetween(picked4, picked1) == 3) {
                    // All four days compact to a workable range
                    return formatShortWeekday(picked1) + "-" + formatShortWeekday(picked4);
                }
                else if(daysBetween(picked3, picked1) == 2) {
                    // First three days compact to a workable range
                    return formatShortWeekday(picked1) + "-" + formatShortWeekday(picked3) + ", " + formatShortWeekday(picked4);
                }
                else if(daysBetween(picked4, picked2) == 2) {
                    // Last three days compact to a workable range
                    return formatShortWeekday(picked1) + ", " + formatShortWeekday(picked2) + "-" + formatShortWeekday(picked4);
                }
                else {
                    return formatShortWeekday(picked1) + ", " + formatShortWeekday(picked2) + ", " + formatShortWeekday(picked3) + ", " + formatShortWeekday(picked4);
                }
            }

            case 5: {
                DayOfWeek picked1 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked2 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked3 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked4 = CalendarUtils.nextSetDay(days, index);
                DayOfWeek picked5 = CalendarUtils.nextSetDay(days, index);

                // Checks run from the longest run to the shortest, so the first match wins.
                if(daysBetween(picked5, picked1) == 4) {
                    // All five days compact to a workable range
                    return formatShortWeekday(picked1) + "-" + formatShortWeekday(picked5);
                }
                else if(daysBetween(picked4, picked1) == 3) {
                    // First four days compact to a workable range
                    return formatShortWeekday(picked1) + "-" + formatShortWeekday(picked4) + ", " + formatShortWeekday(picked5);
                }
                else if(daysBetween(picked5, picked2) == 3) {
                    // Final four days compact to a workable range
                    return formatShortWeekday(picked1) + ", " + formatShortWeekday(picked2) + "-" + formatShortWeekday(picked5);
                }
                else if(daysBetween(picked3, picked1) == 2) {
                    // First three days compact to a workable range
                    return formatShortWeekday(picked1) + "-" + formatShortWeekday(picked3) + ", " + formatShortWeekday(picked4) + ", " + formatShortWeekday(picked5);
                }
                else if(daysBetween(picked4, picked2) == 2) {
                    // Middle three days compact to a workable range
                    return formatShortWeekday(picked1) + ", " + formatShortWeekday(picked2) + "-" + formatShortWeekday(picked4) + ", " + formatShortWeekday(picked5);
                }
                else if(daysBetween(picked5, picked3) == 2) {
                    // Last three days compact to a workable range
                    return formatShortWeekday(picked1) + ", " + formatShortWeekday(picked2) + ", " + formatShortWeekday(picked3) + "-" + formatShortWeekday(picked5);
                }
                else {
                    // No compacting applicable
                    return formatShortWeekday(picked1) + ", " + formatShortWeekday(picked2) + ", " + formatShortWeekday(picked3) + ", " + formatShortWeekday(picked4) + ", " + formatShortWeekday(picked5);
                }
            }

            // With exactly one clear bit, the start index does not change which day is found.
            case 6: {
                // 6 days means only the skipped day matters
                DayOfWeek excepted = CalendarUtils.nextUnsetDay(days, index);

                return everyDayExcept + " " + formatShortWeekday(excepted);
            }

            default: {
                // 7 days means all days
                return everyDay;
            }
        }

    }

}
