/*
 * Reads the satellite count from the fourth field; a short array or a non-numeric value leaves it
 * at 0.
 */
package com.seltefen.stnmea;

public class SatellitesSentence
{
	private int satelliteCount = 0;
	private boolean valid = false;
	private final String[] fields;
	
	public SatellitesSentence(String[] fields)
	{
		this.fields = fields;
		
		try
		{
			this.satelliteCount = Integer.parseInt(this.fields[3]);
		} catch (Exception e)
		{
			
		}
		
	}

	public int getSatelliteCount()
	{
		return satelliteCount;
	}

}
