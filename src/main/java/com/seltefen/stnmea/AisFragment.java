/*
 * Holds one fragment of an AIS sentence: the constructor reads count, number, sequence id,
 * channel, payload and fill bits from the split fields. AisMessage later reads count, number,
 * sequence id, payload and timestamp through the getters to join fragments.
 */
package com.seltefen.stnmea;

public class AisFragment
{
	private int fragmentCount;
	private int fragmentNumber;
	private int sequenceId;
	private String payload = "";
	private int fillBits;
	private String checksum;
	private boolean valid = false;
	private long timestamp = 0;
	final private String[] fields;
	private int radioChannel;
	
	public AisFragment(long timestamp, String[] fields)
	{
		this.timestamp = timestamp;
		this.fields = fields;
		
		// Any field count other than seven leaves every value at its default: numbers 0, payload
		// empty.
		if (fields.length == 7)
		{
			// Each field has its own try, so one unparsable value, such as an empty count, leaves
			// only that field at 0.
			try
			{
				this.fragmentCount = Integer.valueOf(fields[1]);
			}
			catch (Exception e)
			{}
			try
			{
				this.fragmentNumber = Integer.valueOf(fields[2]);
			}
			catch (Exception e)
			{}
			try
			{
				this.sequenceId = Integer.valueOf(fields[3]);
			}
			catch (Exception e)
			{}
			try
			{
				this.radioChannel = Integer.valueOf(fields[4]);
			}
			catch (Exception e)
			{}
			try
			{
				this.payload = fields[5];
			}
			catch (Exception e)
			{}
			try
			{
				// fields[6] holds the fill bits; NmeaSentence has already cut off the checksum, so
				// checksum stays null.
				this.fillBits = Integer.valueOf(fields[6].substring(0, 1));
			}
			catch (Exception e)
			{}
			try
			{
				this.checksum = fields[6].substring(2);
			}
			catch (Exception e)
			{}
		}
	}


	/**
	 * @return the sequenceId
	 */
	public int getSequenceId()
	{
		return sequenceId;
	}


	/**
	 * @return the fragmentCount
	 */
	public int getFragmentCount()
	{
		return fragmentCount;
	}


	/**
	 * @return the fragmentNumber
	 */
	public int getFragmentNumber()
	{
		return fragmentNumber;
	}


	/**
	 * @return the payload
	 */
	public String getPayload()
	{
		return payload;
	}
	
	public long getTimestamp()
	{
		return this.timestamp;
	}
}
