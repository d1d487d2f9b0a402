package com.seltefen.stnmea;

import android.util.Log;

public class GllSentence
{
	/**
	 * Both stay GpsFix.UNSET when the coordinate fields are empty or parsing fails.
	 */
	private double latitude = GpsFix.UNSET;
	private double longitude = GpsFix.UNSET;
	private String time = "";
	private String status = "";

	private boolean valid = false;
	final private String[] fields;

	/**
	 * Constructor that parses the fields of an NMEA GLL sentence
	 * 
	 * @param fields
	 *            the fields of the gnss message that were filled
	 */
	public GllSentence(String[] fields)
	{
		this.fields = fields;
		// check for correct field count
		if (this.fields.length >= 6)
		{
			// variable to store the latitude and longitude fields
			String latitudeStr;
			String longitudeStr;

			try
			{
				latitudeStr = fields[1];
				longitudeStr = fields[3];

				// Check if the fields are not empty
				if (latitudeStr.length() > 0)
				{
					// The hemisphere sign is prefixed before parsing; longitude is parsed only
					// when latitude is present.
					if (fields[2].equals("S"))
						latitudeStr = "-" + latitudeStr;
					latitude = GpsFix.parseCoordinate(latitudeStr);

					if (longitudeStr.length() > 0)
					{
						if (this.fields[4].equals("W"))
							longitudeStr = "-" + longitudeStr;
						longitude = GpsFix.parseCoordinate(longitudeStr);
					}
				} // end first if
				this.time = fields[5];
				if (this.fields.length > 6)
					this.status = fields[6];
			} // end Try
			catch (Exception e)
			{
				// Values set before the failure are kept.
				Log.d("GPGLL", "Parsing GPGLL failed. \n" + e.getMessage());
			}
		} // end if for correct field count

	}
}
