/*
 * Converts numeric values between units and formats them for display. Each Unit carries an integer
 * code that selects a group of compatible quantities and either an SI prefix or a registered
 * entry. convertValue maps the input into the group's base unit by a prefix power, a linear factor
 * or a ValueConverter, applies an extra factor only between frequency and rotational speed, then
 * maps out of the base into the target. The static group table is filled by the private
 * constructor, which convertValue and unitSymbol create lazily before their lookups. formatScaled
 * and format build on convertValue, while formatDuration stands apart.
 */
package com.seltefen.util;

import android.annotation.SuppressLint;

public class UnitConverter {
    /**
     * Scale multipliers indexed by the low byte of a prefixed unit code; index 11 is 1.0 for the
     * plain base unit, and fillFactors raises the entry to the group's power, e.g. index 14 (1000)
     * in an area group gives 1e6.
     */
    private static final double[] powersOfTen = {
            0.0,
            1.0E-24d,       //yocto
            1.0E-21d,       //zepto
            1.0E-18d,       //atto
            1.0E-15d,       //femto
            1.0E-12d,       //pico
            1.0E-9d,        //nano
            1.0E-6d,        //micro
            0.001d,         //milli
            0.01d,          //centi
            0.1d,           //deci
            1.0d,
            10.0d,          //deca
            100.0d,         //hecto
            1000.0d,        //kilo
            1000000.0d,     //mega
            1.0E9d,         //giga
            1.0E12d,        //tera
            1.0E15d,        //peta
            1.0E18d,        //exa
            1.0E21d,        //zetta
            1.0E24d,        //yotta
    };
    /**
     * Prefix strings sharing the indexes of powersOfTen; unitSymbol puts the entry in front of the
     * group symbol, so index 14 with the length group gives "k" plus "m".
     */
    private static final String[] prefixSymbols = {
            "",
            "y",    //yocto
            "z",    //zepto
            "a",    //atto
            "f",    //femto
            "p",    //pico
            "n",    //nano
            "\u00c2\u00b5", //micro
            "m",    //milli
            "c",    //centi
            "d",    //deci
            "",
            "da",   //deca
            "h",    //hecto
            "k",    //kilo
            "M",    //mega
            "G",    //giga
            "T",    //tera
            "P",    //peta
            "E",    //exa
            "Z",    //zetta
            "Y"     //yotta
    };

    /**
     * Created on first use by convertValue or unitSymbol; its construction is what fills the
     * static groups table.
     */
    private static UnitConverter instance = null;

    /**
     * Indexed by the bits from 16 up of a unit code; entries are filled by initUnits, so any
     * lookup needs the instance to exist first.
     */
    private static UnitGroup[] groups = new UnitGroup[22];


    /**
     * Each code packs a group index in bits 16 and up; if bit 0x8000 is set the low byte indexes
     * powersOfTen and prefixSymbols, otherwise the low 16 bits are a slot in that group's entries.
     * E.g. KM is 425998 = 6·65536 + 0x8000 + 14, group 6 with prefix 14 (1000), while MINUTES is
     * 65536, group 1 slot 0.
     */
    public enum Unit {
        DIMENSIONLESS(0),
        PICOS(98309),
        NANOS(98310),
        MICROS(98311),
        MILLIS(98312),
        S(98315),
        KS(98318),
        MS(98319),
        GS(98320),
        TS(98321),
        MINUTES(65536),
        HOURS(65537),
        DAYS(65538),
        YEARS(65539),
        PICOHZ(163845),
        NANOHZ(163846),
        MICROHZ(163847),
        MILLIHZ(163848),
        HZ(163851),
        KHZ(163854),
        MHZ(163855),
        GHZ(163856),
        THZ(163857),
        RPM(131072),
        RAD(229387),
        DEG(196608),
        ARCMIN(196609),
        ARCSEC(196610),
        RADPS(294923),
        DEGPS(262144),
        DEGPM(262145),
        RADPS2(360459),
        PICOM(425989),
        NANOM(425990),
        MICROM(425991),
        MILLIM(425992),
        CM(425993),
        DM(425994),
        M(425995),
        DAM(425996),
        HM(425997),
        KM(425998),
        MM(425999),
        GM(426000),
        TM(426001),
        MIL(393216),
        INCH(393217),
        FOOT(393218),
        YARD(393219),
        FATHOM(393220),
        SMILE(393221),
        NMILE(393222),
        PICOMPS(491525),
        NANOMPS(491526),
        MICROMPS(491527),
        MILLIMPS(491528),
        CMPS(491529),
        DMPS(491530),
        MPS(491531),
        DAMPS(491532),
        HMPS(491533),
        KMPS(491534),
        MMPS(491535),
        GMPS(491536),
        TMPS(491537),
        KMPH(458752),
        INPS(458753),
        FTPS(458754),
        MPH(458755),
        KNOT(458756),
        BFT(458757),
        PICOMPS2(557061),
        NANOMPS2(557062),
        MICROMPS2(557063),
        MILLIMPS2(557064),
        CMPS2(557065),
        DMPS2(557066),
        MPS2(557067),
        DAMPS2(557068),
        HMPS2(557069),
        KMPS2(557070),
        MMPS2(557071),
        GMPS2(557072),
        TMPS2(557073),
        INPS2(524288),
        FTPS2(524289),
        PICOM2(622597),
        NANOM2(622598),
        MICROM2(622599),
        MILLIM2(622600),
        CM2(622601),
        DM2(622602),
        M2(622603),
        DAM2(622604),
        HM2(622605),
        KM2(622606),
        MM2(622607),
        GM2(622608),
        TM2(622609),
        HA(589824),
        INCH2(589825),
        FOOT2(589826),
        YARD2(589827),
        SMILE2(589828),
        ACRE(589829),
        PICOM3(688133),
        NANOM3(688134),
        MICROM3(688135),
        MILLIM3(688136),
        CM3(688137),
        DM3(688138),
        M3(688139),
        DAM3(688140),
        HM3(688141),
        KM3(688142),
        MM3(688143),
        GM3(688144),
        TM3(688145),
        MILLIL(655360),
        CL(655361),
        DL(655362),
        L(655363),
        INCH3(655364),
        FOOT3(655365),
        YARD3(655366),
        US_FLOZ(655367),
        US_GILL(655368),
        US_CUP(655369),
        US_PINT(655370),
        US_QUART(655371),
        US_GALLON(655372),
        PICOM3PS(753669),
        NANOM3PS(753670),
        MICROM3PS(753671),
        MILLIM3PS(753672),
        CM3PS(753673),
        DM3PS(753674),
        M3PS(753675),
        DAM3PS(753676),
        HM3PS(753677),
        KM3PS(753678),
        MM3PS(753679),
        GM3PS(753680),
        TM3PS(753681),
        LPS(720896),
        LPMIN(720897),
        LPH(720898),
        INCH3PS(720899),
        INCH3PMIN(720900),
        INCH3PH(720901),
        FOOT3PS(720902),
        FOOT3PMIN(720903),
        FOOT3PH(720904),
        US_GALLONPS(720905),
        US_GALLONPMIN(720906),
        US_GALLONPH(720907),
        PICOG(819205),
        NANOG(819206),
        MICROG(819207),
        MILLIG(819208),
        CG(819209),
        DG(819210),
        G(819211),
        DAG(819212),
        HG(819213),
        KG(819214),
        MG(819215),
        GG(819216),
        TG(819217),
        TONNE(786432),
        OZ(786433),
        LB(786434),
        SHORTTON(786435),
        LONGTON(786436),
        PICON(884741),
        NANON(884742),
        MICRON(884743),
        MILLIN(884744),
        CN(884745),
        DN(884746),
        N(884747),
        DAN(884748),
        HN(884749),
        KN(884750),
        MN(884751),
        GN(884752),
        TN(884753),
        LBF(851968),
        PICONM(950277),
        NANONM(950278),
        MICRONM(950279),
        MILLINM(950280),
        CNM(950281),
        DNM(950282),
        NM(950283),
        DANM(950284),
        HNM(950285),
        KNM(950286),
        MNM(950287),
        GNM(950288),
        TNM(950289),
        LBFT(917504),
        PICOPA(1015813),
        NANOPA(1015814),
        MICROPA(1015815),
        MILLIPA(1015816),
        CPA(1015817),
        DPA(1015818),
        PA(1015819),
        DAPA(1015820),
        HPA(1015821),
        KPA(1015822),
        MPA(1015823),
        GPA(1015824),
        TPA(1015825),
        MILLIBAR(983040),
        CBAR(983041),
        DBAR(983042),
        BAR(983043),
        MMHG(983044),
        INHG(983045),
        PSI(983046),
        PICOJ(1081349),
        NANOJ(1081350),
        MICROJ(1081351),
        MILLIJ(1081352),
        CJ(1081353),
        DJ(1081354),
        J(1081355),
        DAJ(1081356),
        HJ(1081357),
        KJ(1081358),
        MJ(1081359),
        GJ(1081360),
        TJ(1081361),
        KWH(1048576),
        CAL(1048577),
        KCAL(1048578),
        FTLBF(1048579),
        PICOW(1146885),
        NANOW(1146886),
        MICROW(1146887),
        MILLIW(1146888),
        CW(1146889),
        DW(1146890),
        W(1146891),
        DAW(1146892),
        HW(1146893),
        KW(1146894),
        MW(1146895),
        GW(1146896),
        TW(1146897),
        FTLBFPS(1114112),
        FTLBFPM(1114113),
        K(1212427),
        CELCIUS(1179648),
        FAHRENHEIT(1179649),
        PICOA(1277957),
        NANOA(1277958),
        MICROA(1277959),
        MILLIA(1277960),
        A(1277963),
        KA(1277966),
        MA(1277967),
        GA(1277968),
        TA(1277969),
        PICOV(1343493),
        NANOV(1343494),
        MICROV(1343495),
        MILLIV(1343496),
        V(1343499),
        KV(1343502),
        MV(1343503),
        GV(1343504),
        TV(1343505),
        PICOOHM(1409029),
        NANOOHM(1409030),
        MICROOHM(1409031),
        MILLIOHM(1409032),
        OHM(1409035),
        KOHM(1409038),
        MOHM(1409039),
        GOHM(1409040),
        TOHM(1409041);

        /**
         * Holds the result of values() so fromCode does not build a fresh array on each call.
         */
        private static Unit[] valuesCache = null;

        public int getCode() {
            return code;
        }

        private int code;

        Unit(int code) {
            this.code = code;
        }

        /**
         * Linear search over the constants; a code that matches none yields DIMENSIONLESS rather
         * than null.
         */
        public static Unit fromCode(int code) {
            if (valuesCache == null)
                valuesCache = Unit.values();
            for (Unit unit : valuesCache) {
                if (unit.getCode() == code)
                    return unit;
            }
            return DIMENSIONLESS;
        }
    }

    /**
     * Nonlinear mapping to and from a group's base unit; when an entry has one, convertValue uses
     * it in place of the entry's factor.
     */
    interface ValueConverter {
        double fromBase(double from);

        double toBase(double to);
    }

    /**
     * Result of formatScaled: the number text and the unit it is actually expressed in, which may
     * differ from the requested input unit.
     */
    public static class FormattedValue {
        public String text;
        public Unit unit;
    }

    /**
     * Per-call scratch filled by fillFactors; a converter, when set, takes precedence over the
     * matching factor.
     */
    private static class ConversionFactors {
        ValueConverter outConverter = null;
        ValueConverter inConverter = null;
        double outFactor = 1.0d;
        double inFactor = 1.0d;
    }

    /**
     * power is the exponent applied to prefix scales (2 for area, 3 for volume); size is the
     * length of entries, and with size 0 no array exists, so only prefixed units can be used in
     * that group.
     */
    private class UnitGroup {
        String symbol;
        UnitEntry[] entries;
        int power;
        int size;

        UnitGroup(String symbol, int power, int size) {
            this.symbol = symbol;
            this.power = power;
            this.size = size;
            if (size > 0) {
                entries = new UnitEntry[this.size];
            }
        }
    }

    /**
     * factor multiplies a value in this unit to reach the group's base unit.
     */
    private class UnitEntry {
        public String symbol;
        public double factor;
        ValueConverter converter;
    }

    /**
     * Maps between kelvin as the base and degrees Celsius by a fixed offset.
     */
    private class CelsiusConverter implements ValueConverter{
        @Override
        public double fromBase(double from) {
            return from - 273.15f;
        }

        @Override
        public double toBase(double to) {
            return to + 273.15f;
        }
    }

    /**
     * fromBase scales kelvin by 1.8 and subtracts 459.67, so 300 K becomes 80.33; toBase inverts
     * that.
     */
    private class FahrenheitConverter implements ValueConverter {
        @Override
        public double fromBase(double from) {
            return from * 1.8d - 459.67d;
        }

        @Override
        public double toBase(double to) {
            return (to + 459.67d) * (5.0d / 9.0d);
        }
    }

    /**
     * Treats the base as metres per second and maps to Beaufort scale numbers; the mapping is
     * lossy, giving back a band value rather than the exact speed.
     */
    private class BeaufortConverter implements ValueConverter {
        @Override
        public double fromBase(double from) {
            // Each threshold is the exclusive upper bound of a band, e.g. 5.0 m/s is below 5.5 and
            // gives 3; anything from 32.7 up gives 12.
            if (from < 0.3)
                return 0.0;
            else if (from < 1.6)
                return 1.0;
            else if (from < 3.4)
                return 2.0;
            else if (from < 5.5)
                return 3.0;
            else if (from < 8.0)
                return 4.0;
            else if (from < 10.8)
                return 5.0;
            else if (from < 13.9)
                return 6.0;
            else if (from < 17.2)
                return 7.0;
            else if (from < 20.8)
                return 8.0;
            else if (from < 24.5)
                return 9.0;
            else if (from < 28.5)
                return 10.0;
            else if (from < 32.7)
                return 11.0;
            else return 12.0;
        }

        @Override
        public double toBase(double to) {
            // Rounds to the nearest scale number and clamps negatives to 0; each case returns the
            // midpoint of its band, e.g. 3 gives 4.45 between 3.4 and 5.5, and 12 or more gives
            // 35.0.
            int code = (int) Math.round(to);
            if (code < 0)
                code = 0;
            switch (code){
                case 0:
                    return 0.15;
                case 1:
                    return 0.95;
                case 2:
                    return 2.5;
                case 3:
                    return 4.45;
                case 4:
                    return 6.75;
                case 5:
                    return 9.4;
                case 6:
                    return 12.35;
                case 7:
                    return 15.55;
                case 8:
                    return 19.0;
                case 9:
                    return 22.65;
                case 10:
                    return 26.5;
                case 11:
                    return 30.6;
                default:
                    return 35.0;
            }
        }
    }

    /**
     * Expects value in metres and first expresses it in inUnit; the thresholds pick decimals so
     * rounding never spills into an extra digit, e.g. 9.996 takes the one-decimal branch and
     * prints 10.0 instead of 10.00. Small values fall back to a whole number in outUnit.
     */
    @SuppressLint("DefaultLocale")
    public static synchronized FormattedValue formatScaled(double value, Unit inUnit, Unit outUnit) {
        Unit correctUnit = inUnit;
        // convertValue's second argument is the source, so this converts from metres into inUnit,
        // and mValue holds the value in inUnit.
        double mValue = UnitConverter.convertValue(value, Unit.M, inUnit);
        String number;
        if (mValue >= 99.95)
            number = String.format("%6.0f", mValue);
        else if (mValue >= 9.995)
            number = String.format("%5.1f", mValue);
        else if (mValue >= 0.9995)
            number = String.format("%4.2f", mValue);
        else if (inUnit == Unit.KM && outUnit == Unit.M) {
            correctUnit = outUnit;
            number = String.format("%6.0f", UnitConverter.convertValue(value, Unit.M, outUnit));
        }
        else if (mValue >= 0.09995) {
            number = String.format("%3.3f", mValue);
        }
        else {
            // Under 0.09995 of inUnit, the value is reported as a whole number in outUnit instead.
            correctUnit = outUnit;
            number = String.format("%6.0f", (UnitConverter.convertValue(value, Unit.M, outUnit)));
        }
        FormattedValue result = new FormattedValue();
        // Trimming drops the padding the width in each format adds, e.g. %6.0f renders 150 as
        // three spaces then 150.
        result.text = number.trim();
        result.unit = correctUnit;
        return result;
    }

    /**
     * Joins text and symbol with no space between, e.g. 1500 metres with KM in gives 1.50 followed
     * by the kilometre symbol.
     */
    public static synchronized String format(double value, Unit inUnit, Unit outUnit) {
        FormattedValue fmt = formatScaled(value, inUnit, outUnit);
        return fmt.text + unitSymbol(fmt.unit);
    }

    /**
     * Shows the largest unit that reaches at least one and the next smaller unit only, e.g. 90061
     * seconds splits into 1 d 1 h 1 min 1 s and is shown as 1 d 1 h.
     */
    public static String formatDuration(int totalSeconds) {
        String majorStr = "";
        String majorSep = "";
        String minorStr;
        String minorSep;

        // Zero is handled apart and yields 0s with no space, unlike the other branches.
        if (totalSeconds == 0) {
            minorSep = "s";
            minorStr = "0";
        }
        else {
            // Each step keeps a remainder and passes the quotient on: seconds mod 60, minutes mod
            // 60, hours mod 24, and the rest as whole days.
            int seconds = totalSeconds % 60;
            int totalMinutes = totalSeconds / 60;
            int minutes = totalMinutes % 60;
            int totalHours = totalMinutes / 60;
            int hours = totalHours % 24;
            int days = totalHours / 24;
            if (days >= 1) {
                majorSep = " d ";
                majorStr = Integer.toString(days);
                minorStr = Integer.toString(hours);
                minorSep = " h";
            }
            else if (hours >= 1) {
                majorStr = Integer.toString(hours);
                majorSep = " h ";
                minorStr = Integer.toString(minutes);
                minorSep = " min";
            }
            else if (minutes >= 1) {
                majorStr = Integer.toString(minutes);
                majorSep = " min ";
                minorStr = Integer.toString(seconds);
                minorSep = " s";
            }
            else {
                minorStr = Integer.toString(seconds);
                minorSep = " s";
            }
        }


        return majorStr + majorSep + minorStr + minorSep;
    }

    /**
     * Float wrapper over convertValue; the work happens in double and is narrowed only at the end.
     */
    public static synchronized float convert(float value, Unit fromUnit, Unit toUnit) {
        return (float) convertValue((double) value, fromUnit, toUnit);
    }

    /**
     * Runs the value through three stages: into the source group's base unit, across groups via
     * conversionFactor, then out to the target. E.g. 2 KM to FOOT: inFactor 1000 gives 2000 m,
     * convFactor 1, outFactor 1/0.3048 gives about 6561.7 ft.
     */
    public static synchronized double convertValue(double value, Unit fromUnit, Unit toUnit) {
        // The constructor populates groups, which fillFactors reads, so it must exist before that
        // call.
        if (instance == null)
            instance = new UnitConverter();
        double convFactor = conversionFactor(fromUnit, toUnit);
        ConversionFactors factors = new ConversionFactors();
        fillFactors(fromUnit, toUnit, factors);
        double inResult;
        // A converter replaces the linear factor, as for temperatures and Beaufort.
        if (factors.inConverter != null) {
            inResult = factors.inConverter.toBase(value);
        } else {
            inResult = value * factors.inFactor;
        }
        double result = inResult * convFactor;
        // Same precedence on the way out: e.g. 300 K to FAHRENHEIT passes 300 straight to
        // FahrenheitConverter.fromBase, since K's prefix factor is 1.
        return (factors.outConverter != null ? factors.outConverter.fromBase(result) : result * factors.outFactor);
    }

    /**
     * Builds the display symbol from the code alone: prefix string plus group symbol for prefixed
     * units, otherwise the registered entry's own symbol.
     */
    public static synchronized String unitSymbol(Unit unit) {
        if (instance == null)
            instance = new UnitConverter();
        int unitCode = unit.getCode();
        // The (byte) cast keeps the low eight bits of the code, which hold the prefix index.
        if ((unitCode & 0x8000) != 0) {
            int prefixCode = (byte) unitCode;
            return prefixSymbols[prefixCode] + groups[((unitCode & 0xffff0000)) >> 16].symbol;
        }
        return groups[((unitCode & 0xffff0000)) >> 16].entries[unitCode & 0x0000ffff].symbol;
    }

    /**
     * For a prefixed unit the factor is the prefix scale raised to the group's power and no
     * converter applies; otherwise the registered entry supplies both. Output factors are
     * reciprocals, so multiplying by them leaves the base unit. E.g. CM2 to M2: inFactor 0.01² =
     * 1e-4, outFactor 1.
     */
    private static void fillFactors(Unit inUnit, Unit outUnit, ConversionFactors result) {
        if ((inUnit.getCode() & 0x8000) != 0) {
            int prefixCode = (byte) inUnit.getCode();
            result.inConverter = null;
            result.inFactor = powersOfTen[prefixCode];
            UnitGroup unitGroup = groups[((inUnit.getCode() & 0xffff0000)) >> 16];
            // Squares or cubes the scale, since one square kilometre is (1000 m)² rather than 1000
            // m².
            if (unitGroup.power > 1)
                result.inFactor = Math.pow(result.inFactor, unitGroup.power);
        } else {
            // Requires the slot to have been registered by initUnits.
            UnitEntry unitEntry = groups[((inUnit.getCode() & 0xffff0000)) >> 16].entries[inUnit.getCode() & 0x0000ffff];
            result.inConverter = unitEntry.converter;
            result.inFactor = unitEntry.factor;
        }
        if ((outUnit.getCode() & 0x8000) != 0) {
            int prefixCode = (byte) outUnit.getCode();
            result.outConverter = null;
            // Taking the reciprocal before the power gives (1/s)^p, the inverse of the input
            // factor for the same unit.
            result.outFactor = 1.0 / powersOfTen[prefixCode];
            UnitGroup unitGroup = groups[((outUnit.getCode() & 0xffff0000)) >> 16];
            if (unitGroup.power > 1)
                result.outFactor = Math.pow(result.outFactor, unitGroup.power);
        } else {
            UnitEntry unitEntry = groups[((outUnit.getCode() & 0xffff0000)) >> 16].entries[outUnit.getCode() & 0x0000ffff];
            result.outConverter = unitEntry.converter;
            result.outFactor = 1.0f / unitEntry.factor;
        }
    }

    /**
     * Extra multiplier applied between base units when the groups differ: only group 2 to 4 (by
     * 2π) and 4 to 2 (by 1/(2π)) are handled, and other pairs keep 1. E.g. 1 HZ to RADPS gives
     * about 6.283.
     */
    private static double conversionFactor(Unit inUnit, Unit outUnit) {
        double factor = 1.0f;
        if ((inUnit.getCode() & 0xffff0000) >> 16 != (outUnit.getCode() & 0xffff0000) >> 16) {
            //Inter-group conversions
            int inGroup = (inUnit.getCode() & 0xffff0000) >> 16;
            switch (inGroup) {
                case 2:
                    if (((outUnit.getCode() & 0xffff0000) >> 16) == 4)
                        factor = 2 * Math.PI;
                    break;
                case 4:
                    if (((outUnit.getCode() & 0xffff0000) >> 16) == 2)
                        factor = 1 / (2 * Math.PI);
                    break;
            }
        }
        return factor;
    }

    /**
     * Private so the lazy static instance is the only one made here; construction fills the shared
     * groups table.
     */
    private UnitConverter() {
        initUnits();
    }

    /**
     * Register a unit with this unit converter
     *
     * @param unit   the unit to register
     * @param symbol display symbol of the unit
     * @param factor conversion factor to the base unit of the unit group.
     * @param qualityTable table object for nonlinear conversions
     */
    private void registerUnit(Unit unit, String symbol, double factor, ValueConverter qualityTable) {
        UnitGroup unitGroup = groups[((unit.getCode() & 0xffff0000) >> 16)];
        int slot = unit.getCode() & 0x0000ffff;
        UnitEntry entry = new UnitEntry();
        entry.symbol = symbol;
        entry.factor = factor;
        entry.converter = qualityTable;
        // A later registration for the same slot replaces the earlier one; the slot must be below
        // the group's size.
        unitGroup.entries[slot] = entry;
    }

    /**
     * Groups are created before any registerUnit call because registerUnit writes into their
     * entries arrays.
     */
    private void initUnits() {

        //Init unit groups
        groups[0] = new UnitGroup("", 1, 1); //Dimensionless
        // Arguments are symbol, power and entries size; size has to cover every non-prefixed slot
        // in the group, e.g. time uses slots 0 to 3 for minutes through years.
        groups[1] = new UnitGroup("s", 1, 4); //Time
        groups[2] = new UnitGroup("Hz", 1, 1); //Frequency
        groups[3] = new UnitGroup("rad", 1, 3); //Angles
        groups[4] = new UnitGroup("rad/s", 1, 2); //Rotational speed
        groups[5] = new UnitGroup("rad/s\u00c2\u00b2", 1, 0); //Angular acceleration
        groups[6] = new UnitGroup("m", 1, 7); //Length
        groups[7] = new UnitGroup("m/s", 1, 6); //Speed
        groups[8] = new UnitGroup("m/s\u00c2\u00b2", 1, 2); //Acceleration
        // Power 2 makes prefixed area units use squared scales, and volume groups below use 3.
        groups[9] = new UnitGroup("m\u00c2\u00b2", 2, 6); //Area
        groups[10] = new UnitGroup("m\u00c2\u00b3", 3, 13); //Volume
        groups[11] = new UnitGroup("m\u00c2\u00b3/s", 3, 12); //Volume flow
        groups[12] = new UnitGroup("g", 1, 5); //Mass
        groups[13] = new UnitGroup("N", 1, 1); //Force
        groups[14] = new UnitGroup("Nm", 1, 1); //Torque
        groups[15] = new UnitGroup("Pa", 1, 7); //Pressure
        groups[16] = new UnitGroup("J", 1, 4); //Energy
        groups[17] = new UnitGroup("W", 1, 2); //Power
        groups[18] = new UnitGroup("K", 1, 2); //Temperature
        groups[19] = new UnitGroup("A", 1, 0); //Current
        groups[20] = new UnitGroup("V", 1, 0); //Voltage
        groups[21] = new UnitGroup("Ohm", 1, 0); //Resistance

        //Dimensionless
        registerUnit(Unit.DIMENSIONLESS, "", 1.0, null);

        //Time units
        registerUnit(Unit.MINUTES, "min", 60.0, null);
        // Factors give seconds per unit, e.g. 3600 for an hour.
        registerUnit(Unit.HOURS, "h", 60.0 * 60.0, null);
        registerUnit(Unit.DAYS, "d", 60 * 60 * 24.0, null);
        registerUnit(Unit.YEARS, "years", 60 * 60 * 24 * 365.25, null);

        //Frequencies
        registerUnit(Unit.RPM, "rpm", 1.0 / 60.0, null); //Rotational speed stuff

        //Angles
        registerUnit(Unit.DEG, "deg", Math.PI / 180, null);
        registerUnit(Unit.ARCMIN, "arcmin", Math.PI / (180.0 * 60.0), null);
        registerUnit(Unit.ARCSEC, "arcsec", Math.PI / (180.0 * 60.0 * 60.0), null);

        //Rotational speed
        registerUnit(Unit.DEGPS, "deg/s", Math.PI / 180, null);
        registerUnit(Unit.DEGPM, "deg/min", Math.PI / (180.0 * 60.0), null);


        //Length
        registerUnit(Unit.MIL, "mil", 2.54E-05, null);
        registerUnit(Unit.INCH, "in", 0.0254, null);
        registerUnit(Unit.FOOT, "ft", 0.3048, null);
        registerUnit(Unit.YARD, "yd", 0.9144, null);
        registerUnit(Unit.FATHOM, "fath", 1.8288, null);
        registerUnit(Unit.SMILE, "mile", 1609.344, null);
        registerUnit(Unit.NMILE, "nmile", 1852, null);

        //Speed
        registerUnit(Unit.KMPH, "km/h", 0.2777777910232544, null);
        registerUnit(Unit.INPS, "in/s", 0.0254, null);
        registerUnit(Unit.FTPS, "ft/s", 0.3048, null);
        registerUnit(Unit.MPH, "mph", 0.44704, null);
        registerUnit(Unit.KNOT, "kn", 0.5144444704055786, null);
        // The factor 1.0 goes unused because convertValue calls the converter instead whenever one
        // is set.
        registerUnit(Unit.BFT, "bft", 1.0, new BeaufortConverter());

        //Acceleration
        registerUnit(Unit.INPS2, "in/s\u00c2\u00b2", 0.0254, null);
        registerUnit(Unit.FTPS2, "ft/s\u00c2\u00b2", 0.3048, null);

        //Area
        registerUnit(Unit.HA, "ha", 10000.0, null);
        registerUnit(Unit.INCH2, "sq in", 0.00064516, null);
        registerUnit(Unit.FOOT2, "sq ft", 0.092903038976, null);
        registerUnit(Unit.YARD2, "sq yd", 0.836127358976, null);
        registerUnit(Unit.SMILE2, "sq mi", 2589988.149912404, null);
        registerUnit(Unit.ACRE, "acre", 4046.872314453125, null);

        //Volume
        registerUnit(Unit.MILLIL, "ml", 1e-6, null);
        registerUnit(Unit.CL, "cl", 1e-5, null);
        registerUnit(Unit.DL, "dl", 1e-4, null);
        registerUnit(Unit.L, "l", 1e-3, null);
        registerUnit(Unit.INCH3, "cu in", 1.6387063939072E-05, null);
        registerUnit(Unit.FOOT3, "cu ft", 0.028316846084063232, null);
        registerUnit(Unit.YARD3, "cu yd", 0.7645548249423544, null);
        //US volumes
        registerUnit(Unit.US_FLOZ, "fl oz", 2.9573529993216E-05, null);
        registerUnit(Unit.US_GILL, "gi", 0.000118294119972864, null);
        registerUnit(Unit.US_CUP, "cp", 0.000236588239945728, null);
        registerUnit(Unit.US_PINT, "pt", 0.000473176479891456, null);
        registerUnit(Unit.US_QUART, "qt", 0.000946352959782912, null);
        registerUnit(Unit.US_GALLON, "gal", 0.003785411839131648, null);

        //Volume speed
        registerUnit(Unit.LPS, "l/s", 1e-3, null);
        registerUnit(Unit.LPMIN, "l/min", 1.6666666666666667e-05, null);
        registerUnit(Unit.LPH, "l/h", 2.7777777777777776e-07, null);
        registerUnit(Unit.INCH3PS, "cu in/s", 1.6387063939072E-05, null);
        registerUnit(Unit.INCH3PMIN, "cu in/min", 2.7311773231786667E-07, null);
        registerUnit(Unit.INCH3PH, "cu in/h", 4.551962205297778E-09, null);
        registerUnit(Unit.FOOT3PS, "cu ft/s", 0.028316846084063232, null);
        registerUnit(Unit.FOOT3PMIN, "cu ft/min", 0.0004719474347343872, null);
        registerUnit(Unit.FOOT3PH, "cu ft/h", 7.865790578906453E-06, null);
        registerUnit(Unit.US_GALLONPS, "gal/s", 0.003785411839131648, null);
        registerUnit(Unit.US_GALLONPMIN, "gal/min", 6.30901973188608E-05, null);
        registerUnit(Unit.US_GALLONPH, "gal/h", 1.05150328864768E-06, null);

        //Mass
        registerUnit(Unit.TONNE, "t", 1e6, null);
        registerUnit(Unit.OZ, "oz", 453.59235f / 16.0f, null);
        registerUnit(Unit.LB, "lb", 453.59235f, null);
        registerUnit(Unit.SHORTTON, "short ton", 907184.75, null);
        registerUnit(Unit.LONGTON, "long ton", 453.59235f * 2240.0f, null);

        //Force
        registerUnit(Unit.LBF, "lbf", 4.448221683502197, null);

        //Torque
        registerUnit(Unit.LBFT, "lb-ft", 1.355818, null);


        //Pressure
        registerUnit(Unit.MILLIBAR, "mbar", 100.0f, null);
        registerUnit(Unit.CBAR, "cbar", 1000.0f, null);
        registerUnit(Unit.DBAR, "dbar", 10000.0f, null);
        registerUnit(Unit.BAR, "bar", 100000.0f, null);
        registerUnit(Unit.MMHG, "mmHg", 133.322f, null);
        registerUnit(Unit.INHG, "inHg", 3386.37890625, null);
        registerUnit(Unit.PSI, "psi", 6894.759765625, null);

        //Energy
        registerUnit(Unit.KWH, "kWh", 1000.0 * 3600.0, null);
        registerUnit(Unit.CAL, "cal", 4.1868f, null);
        registerUnit(Unit.KCAL, "kcal", 4186.8f, null);
        registerUnit(Unit.FTLBF, "ft-lb", 1.355818, null);

        //Power
        registerUnit(Unit.FTLBFPS, "ft-lb/s", 1.355818, null);
        registerUnit(Unit.FTLBFPM, "ft-lb/min", 1.355818 / 60.0, null);


        //Temperature
        registerUnit(Unit.CELCIUS, "\u00c2\u00b0C", 1.0f, new CelsiusConverter());
        registerUnit(Unit.FAHRENHEIT, "\u00c2\u00b0F", 1.0f, new FahrenheitConverter());

    }
}
