/*
 * Parses three floats from a four-field sentence; any other length, or a parse failure, leaves the
 * later values at 0, and only the first value is exposed.
 */
package com.seltefen.stnmea;

public class VectorSentence
{
	private final String[] fields;
	private float firstValue;
	private float secondValue;
	private float thirdValue;

	public VectorSentence(String[] fields)
	{
		this.fields = fields;
		if (this.fields.length == 4)
		{
			try
			{
				firstValue = Float.parseFloat(fields[1]);
				secondValue = Float.parseFloat(fields[2]);
				thirdValue = Float.parseFloat(fields[3]);
			} catch (Exception e)
			{

			}
		}
	}

	public float getFirstValue()
	{
		return firstValue;
	}

}
