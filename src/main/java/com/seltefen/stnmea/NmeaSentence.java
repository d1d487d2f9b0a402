package com.seltefen.stnmea;

/**
 * Represents a NMEA sentence. It should get passed a sentence as a string in the constructor, which then will get parsed.
 * The <code>sentenceType</code> property indicates the actual type to be parsed.
 */
public class NmeaSentence {
	private String sentenceType;
	private AisFragment vdm;
	private GprmcSentence rmc;
	private SatellitesSentence gsv;
	private GllSentence gll;
	private VtgSentence vtg;
	private GsaSentence gsa;
	private VariationSentence hdg;
	private HeadingSentence hdt;
	private TrackedTargetSentence mwv;
	private VhwSentence vhw;
	private MeasurementSentence dbt;
	private VectorSentence dpt;
	private PositionSentence bwc;

	private final String[] fields;
	private long timestamp = 0;

	// *****************************************************************************************************************
	// *****************************************************************************************************************
	/**
	 * The constructor takes a NMEA sentence and sets the properties.
	 *
	 * @param timestamp The time the sentence was received
	 * @param parsable The NMEA sentence to parse
	 */
	public NmeaSentence(long timestamp, String parsable) {
		this.timestamp = timestamp;
		// The checksum ("*hh") and the line end after it are cut off first. The -1 limit keeps
		// trailing empty fields, so the parsers get the sentence's full field count.
		int checksumStart = parsable.indexOf('*');
		fields = (checksumStart >= 0 ? parsable.substring(0, checksumStart) : parsable).split(",", -1);
		String actualSentenceType = "";
		// Skips the start character and the two-character talker ID, so "$GPRMC" gives "RMC". A
		// first field of three characters or fewer makes the type "unknown".
		if (fields[0].length() > 3) {
			actualSentenceType = fields[0].substring(3).toUpperCase();
		}
		if (actualSentenceType.equals("VDM")) {
			// Only the AIS fragment receives the receive timestamp.
			vdm = new AisFragment(this.timestamp, fields);
			// The stored type is a fixed label whatever the talker is, so "$GNRMC" is also
			// reported as "GPRMC".
			sentenceType = "AIVDM";
		} else if (actualSentenceType.equals("RMC")) {
			rmc = new GprmcSentence(fields);
			sentenceType = "GPRMC";
		} else if (actualSentenceType.equals("GSV")) {
			gsv = new SatellitesSentence(fields);
			sentenceType = "GPGSV";
		} else if (actualSentenceType.equals("GLL")) {
			gll = new GllSentence(fields);
			sentenceType = "GPGLL";
		} else if (actualSentenceType.equals("VTG")) {
			vtg = new VtgSentence(fields);
			sentenceType = "GPVTG";
		} else if (actualSentenceType.equals("GSA")) {
			gsa = new GsaSentence(fields);
			sentenceType = "GSA";
		} else if (actualSentenceType.equals("HDG")) {
			hdg = new VariationSentence(fields);
			sentenceType = "HDG";
		} else if (actualSentenceType.equals("HDT")) {
			hdt = new HeadingSentence(fields);
			sentenceType = "HDT";
		} else if (actualSentenceType.equals("MWV")) {
			mwv = new TrackedTargetSentence(fields);
			sentenceType = "MWV";
		} else if (actualSentenceType.equals("VHW")) {
			vhw = new VhwSentence(fields);
			sentenceType = "VHW";
		} else if (actualSentenceType.equals("DBT")) {
			dbt = new MeasurementSentence(fields);
			sentenceType = "DBT";
		} else if (actualSentenceType.equals("DPT")) {
			dpt = new VectorSentence(fields);
			sentenceType = "DPT";
		} else if (actualSentenceType.equals("BWC")) {
			bwc = new PositionSentence(fields);
			sentenceType = "BWC";
		} else {
			sentenceType = "unknown";
		}

	}

	// *****************************************************************************************************************
	/**
	 * @return The type of the sentence, GPRMC, AIVDM or the likes
	 */
	public String getSentenceType() {
		return sentenceType;
	}

	/**
	 * Exactly one parser field is set per instance. Every getter except the one matching
	 * getSentenceType() returns null.
	 */
	public AisFragment getVdm() {

		return vdm;
	}
	public GprmcSentence getRmc() {

		return rmc;
	}

	public SatellitesSentence getGsv(){

		return gsv;
	}

	public GsaSentence getGsa(){

		return gsa;
	}

	public VariationSentence getHdg(){

		return hdg;
	}
	public HeadingSentence getHdt() {
		return hdt;
	}
	public TrackedTargetSentence getMwv() {
		return mwv;
	}
	public VhwSentence getVhw() {
		return vhw;
	}
	public MeasurementSentence getDbt() {
		return dbt;
	}

	public VectorSentence getDpt()
	{
		return dpt;
	}
	public GllSentence getGll() {
		return gll;
	}
	public VtgSentence getVtg() {
		return vtg;
	}
	public PositionSentence getBwc() {
		return bwc;
	}

	/**
	 * Needs a first field of at least three characters; "$GPRMC" gives "GP".
	 */
	public String getTalkerId() {
		return fields[0].substring(1,3);
	}
}
