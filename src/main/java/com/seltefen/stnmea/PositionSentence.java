/*
 * Parses a fourteen-field position sentence into radians, speed, course, variation, status and
 * mode; a parse failure leaves the remaining fields at their defaults.
 */
package com.seltefen.stnmea;

import android.location.Location;

public class PositionSentence
{
	private final String[] fields;
	private String mode;
	private String fixStatus;
	private float course;
	private boolean valid = false;
	private double longitude;
	private double latitude;
	private float speed;
	private float variation;
	
	public PositionSentence(String[] fields)
	{
		this.fields = fields;
		if (this.fields.length == 14)
		{
			try
			{
				String latitudeStr = fields[2];
				String longitudeStr = fields[4];
				
				if (latitudeStr.length() == 9)
				{
					// Reshapes ddmm.mmmm for Location.convert, so 4807.0380 becomes 048:07.03800,
					// which is 48.1173 degrees.
					latitudeStr = "0" + latitudeStr.substring(0, 2)+":"+latitudeStr.substring(2)+"0";
					if (fields[3].equals("S"))
						latitudeStr = "-"+latitudeStr;
					latitude = Math.toRadians(Location.convert(latitudeStr));

					// Longitude is read only when the latitude had nine characters; 01131.0000
					// becomes 011:31.00000.
					if (longitudeStr.length() == 10)
					{
						longitudeStr = longitudeStr.substring(0, 3)+":"+longitudeStr.substring(3)+"0";
						if (fields[5].equals("W"))
							longitudeStr = "-"+longitudeStr;
						longitude = Math.toRadians(Location.convert(longitudeStr));
					}
				}
				
				speed = Float.parseFloat(fields[6]);
				course = Float.parseFloat(fields[8]);
				variation = Float.parseFloat(fields[10]);
				fixStatus = fields[12];
				// Only the first character of the mode field is kept.
				mode = fields[13].substring(0, 1);
				
			}
			catch (Exception e)
			{
				
			}
		}
	}
}
