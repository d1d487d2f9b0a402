/*
 * Parses three value-and-unit pairs from a seven-field sentence. Any other length leaves
 * everything unset, and a parse failure stops there, keeping the pairs read before it. Only the
 * second value is exposed.
 */
package com.seltefen.stnmea;

public class MeasurementSentence
{
	private final String[] fields;
	private float firstValue;
	private String firstUnit;
	private float secondValue;
	private String secondUnit;
	private float thirdValue;
	private String thirdUnit;
	private boolean valid = false;
	
	public MeasurementSentence(String[] fields)
	{
		this.fields = fields;
		if (this.fields.length == 7)
		{
			try
			{
				firstValue = Float.parseFloat(fields[1]);
				firstUnit = fields[2];
				secondValue = Float.parseFloat(fields[3]);
				secondUnit = fields[4];
				thirdValue = Float.parseFloat(fields[5]);
				thirdUnit = fields[6];
			} catch (Exception e)
			{

			}
		}
	}

	public float getSecondValue()
	{
		return secondValue;
	}

}
