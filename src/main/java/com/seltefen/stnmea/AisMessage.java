/*
 * Joins AIS fragments into one payload and decodes it into typed fields. The constructor takes the
 * first fragment and appendFragment adds later ones in order. Once the last expected fragment
 * arrives, decodePayload turns the payload into a bit string with NmeaUtil and reads fixed bit
 * ranges chosen by message type. Fields a type does not carry keep their initial values, which
 * AisTarget.updateFrom treats as absent. createTarget builds a new AisTarget from a decoded
 * message, while the getters feed updateFrom for a target already known.
 */
package com.seltefen.stnmea;

import android.graphics.Color;

public class AisMessage
{
	private int sequenceId;
	private int fragmentCount;
	/**
	 * Starts at 1 because the constructor takes the first fragment without reading its number;
	 * appendFragment compares each new fragment against this last accepted number.
	 */
	private int fragmentNumber = 1;
	/**
	 * Concatenated payload text of all accepted fragments, decoded only once the message is
	 * complete.
	 */
	private String payloadBuffer = "";
	private boolean complete = false;
	private String bits = "";
	private int messageType = -1;
	private int repeatIndicator;
	/**
	 * -1 until decoded; createTarget returns null while it is not positive.
	 */
	private int mmsi = -1;
	/**
	 * -1 here and the 181/91 degree coordinates below are "not available" values that
	 * AisTarget.updateFrom skips.
	 */
	private int navStatus = -1;
	private int speedRaw = -1;
	private int longitudeRaw = 108600000;
	private int latitudeRaw = 54600000;
	private int courseRaw = -1;
	private int headingRaw = -1;
	private int raim = -1;
	private int csUnit = -1;
	private int displayFlag = -1;
	private int bandFlag = -1;
	private int msg22Flag = -1;
	private int assignedFlag = -1;
	private int unitFlag = -1;
	private int timestampSec;
	private int aisVersion;
	private int imo = -1;
	private String callSign = "";
	private String shipName = "";
	private int shipType = -1;
	private int[] dimensions = null;
	private int fixType;
	private int eta = -1;
	private int draught = -1;
	private String destination = "";
	private int dte;
	private int spareBits;
	private String vendorId = "";
	private String safetyText = "";
	private int aidType;
	private int offPosition;
	private int aidFlags;
	private int raimFlag;
	private int aidRadioStatus;
	private int aidVirtual;
	private int aidSpare;
	private String classType = "";
	private long timestamp = 0;
	/**
	 * Signed raw rate of turn; -128 is the AIS "not available" value, kept by types without it.
	 */
	private int rateOfTurn = -128;
	private int positionAccuracy;
	private int maneuverIndicator;
	private int dscFlag = -1;
	private int radioStatus;
	
	
	public AisMessage(AisFragment fragment)
	{
		timestamp = fragment.getTimestamp();
		this.payloadBuffer = fragment.getPayload();
		fragmentCount = fragment.getFragmentCount();
		sequenceId = fragment.getSequenceId();
		
		// A single-fragment message is decoded at once; otherwise decoding waits for
		// appendFragment.
		if (fragmentCount == 1)
		{
			complete = true;
			decodePayload(payloadBuffer);
		}
	}
	
	public int getSequenceId()
	{
		return sequenceId;
	}

	public boolean appendFragment(AisFragment fragment)
	{
		boolean added = false;
		// The timestamp follows every call, even for a fragment that is rejected.
		timestamp = fragment.getTimestamp();
		// Accepts only the fragment numbered exactly one above the last one taken. With a count of
		// 3, fragment 2 and then 3 are appended, while a repeated 2 or an early 3 returns false
		// and is dropped.
		if (fragment.getFragmentNumber() - fragmentNumber == 1)
		{
			payloadBuffer = payloadBuffer + fragment.getPayload();
			fragmentNumber = fragment.getFragmentNumber();
			added = true;
		}
		
		// Checked even when nothing was appended, so a call after completion decodes the same
		// buffer again.
		if (fragmentNumber == fragmentCount)
		{
			complete = true;
			decodePayload(payloadBuffer);
		}

		return added;
	}

	public AisTarget createTarget()
	{
		AisTarget target = null;
		// A full target needs a positive MMSI and any type but 14. Type 14 gives a target only
		// when the MMSI text begins with 97. Incomplete or undecodable messages keep mmsi at -1
		// and so yield null.
		if (mmsi > 0 && messageType != 14)
		{
			target = new AisTarget(mmsi);
			target.setNavStatus(navStatus);
			target.setLongitudeRaw(longitudeRaw);
			target.setLatitudeRaw(latitudeRaw);
			target.setCallSign(callSign);
			target.setShipName(shipName);
			target.setHeading(headingRaw);
			target.setCourseOverGround(courseRaw);
			// Speed is the only raw field filtered here; 1023 marks it not available.
			if (speedRaw >= 0 && speedRaw != 1023)
				target.setSpeedOverGround(speedRaw);
			target.setShipType(shipType);
			target.setTimestampSeconds(timestampSec);
			
			// Class A gets blue and class B white; AtoN and type 14 leave the target's default
			// color.
			if (classType.equals("A"))
				target.setColor(Color.BLUE);
			if (classType.equals("B"))
				target.setColor(Color.WHITE);
			
			// Only a positive timestamp is copied, so the target otherwise keeps 0.
			if (this.timestamp > 0)
				target.setTimestamp(this.timestamp);
						
		}
		else if (Integer.toString(mmsi).startsWith("97") && messageType == 14)
		{
			target = new AisTarget(mmsi);
			// Nav status 14 together with the 97 MMSI prefix makes AisTarget.isSart true for this
			// target.
			target.setNavStatus(14);
			target.setSafetyText(safetyText);
			if (this.timestamp > 0)
				target.setTimestamp(this.timestamp);
		}
			

		return target;
	}

	public boolean isComplete()
	{
		return complete;
	}
	
	public int getMessageType()
	{
		return messageType;
	}
	
	public int getMmsi()
	{
		return mmsi;
	}
	
	public int getNavStatus()
	{
		return navStatus;
	}
	
	public int getLongitudeRaw()
	{
		return longitudeRaw;
	}
	
	public int getLatitudeRaw()
	{
		return latitudeRaw;
	}
	
	public String getCallSign()
	{
		return callSign;
	}
	
	public String getShipName()
	{
		return shipName;
	}
	
	public int getCourseOverGroundRaw()
	{
		return courseRaw;
	}
	
	public int getHeadingRaw()
	{
		return headingRaw;
	}
	
	public int getSpeedRaw()
	{
		return speedRaw;
	}
	
	public int getRateOfTurnRaw()
	{
		return rateOfTurn;
	}
	
	public int getShipType()
	{
		return shipType;
	}
	
	public int getTimestampSec()
	{
		return this.timestampSec;
	}
	
	public String getSafetyText()
	{
		return this.safetyText;
	}
	
	public String getClassType()
	{
		return this.classType;
	}
	
	public int[] getDimensions()
	{
		return dimensions;
	}

	public long getTimestamp()
	{
		return timestamp;
	}
	
	public String getDestination()
	{
		return destination;
	}

	public int getDraught()
	{
		return draught;
	}

	public int getEta()
	{
		return eta;
	}

	public int getShipTypeIndex()
	{
		return this.shipType;
	}
	public String getVendorId()
	{
		return vendorId;
	}
	
	public int getImo()
	{
		return this.imo;
	}
	
	/**
	 * Each field is read between fixed start and end bit offsets, the end of one field being the
	 * start of the next. The six-bit type code at bits 0 to 6 selects the layout. Types 1 to 3 are
	 * class A position reports, 5 is class A static data, 14 is safety text, 18 is a class B
	 * position report, 21 is an aid to navigation and 24 is class B static data sent in two parts.
	 */
	private void decodePayload(String newPayload)
	{
		bits = NmeaUtil.textToBits(newPayload);
		
		// Needs more than six bits; anything shorter leaves messageType at -1, so no branch runs
		// and mmsi stays -1.
		if (bits.length() > 6)
			messageType = NmeaUtil.bitsToUnsigned(bits, 0, 6);
		
		if (messageType > 0 && messageType <= 3)
		{
			repeatIndicator = NmeaUtil.bitsToUnsigned(bits, 6, 8);
			mmsi = NmeaUtil.bitsToUnsigned(bits, 8, 38);
			navStatus = NmeaUtil.bitsToUnsigned(bits, 38, 42);
			// Rate of turn and both coordinates are read as signed values; the other fields are
			// unsigned.
			rateOfTurn = NmeaUtil.bitsToSigned(bits, 42, 50);
			speedRaw = NmeaUtil.bitsToUnsigned(bits, 50, 60);
			positionAccuracy = NmeaUtil.bitsToUnsigned(bits, 60, 61);
			longitudeRaw = NmeaUtil.bitsToSigned(bits, 61, 89);
			latitudeRaw = NmeaUtil.bitsToSigned(bits, 89, 116);
			courseRaw = NmeaUtil.bitsToUnsigned(bits, 116, 128);
			headingRaw = NmeaUtil.bitsToUnsigned(bits, 128, 137);
			timestampSec = NmeaUtil.bitsToUnsigned(bits, 137, 143);
			maneuverIndicator = NmeaUtil.bitsToUnsigned(bits, 143, 145);
			spareBits = NmeaUtil.bitsToUnsigned(bits, 145, 148);
			raim = NmeaUtil.bitsToUnsigned(bits, 148, 149);
			// Radio status is read only when all 168 bits are present; a shorter payload records
			// -1.
			radioStatus = (bits.length() >= 168 ? NmeaUtil.bitsToUnsigned(bits, 149, 168) : -1);
			classType = "A";
		}
		else if (messageType == 5)
		{
			repeatIndicator = NmeaUtil.bitsToUnsigned(bits, 6, 8);
			mmsi = NmeaUtil.bitsToUnsigned(bits, 8, 38);
			aisVersion = NmeaUtil.bitsToUnsigned(bits, 38, 40);
			imo = NmeaUtil.bitsToUnsigned(bits, 40, 70);
			callSign = NmeaUtil.bitsToText(bits, 70, 112);
			shipName = NmeaUtil.bitsToText(bits, 112, 232);
			shipType = NmeaUtil.bitsToUnsigned(bits, 232, 240);
			// The 30 bits from offset 240 hold four dimension values, returned as one int array.
			dimensions = NmeaUtil.parseFourFields(bits, 240, 270);
			fixType = NmeaUtil.bitsToUnsigned(bits, 270, 274);
			eta = NmeaUtil.bitsToUnsigned(bits, 274, 294);
			draught = NmeaUtil.bitsToUnsigned(bits, 294, 302);
			destination = NmeaUtil.bitsToText(bits, 302, 422);
			dte = NmeaUtil.bitsToUnsigned(bits, 422, 423);
			spareBits = NmeaUtil.bitsToUnsigned(bits, 423, 424);
			classType = "A";
		}
		else if (messageType == 14)
		{
			// Safety related messages, contains text
			repeatIndicator = NmeaUtil.bitsToUnsigned(bits, 6, 8);
			mmsi = NmeaUtil.bitsToUnsigned(bits, 8, 38);
			spareBits = NmeaUtil.bitsToUnsigned(bits, 38, 40);
			// The text runs from bit 40 to the end, so its length follows the payload length.
			this.safetyText = NmeaUtil.bitsToText(bits, 40, bits.length());
		}
		else if (messageType == 18)
		{
			repeatIndicator = NmeaUtil.bitsToUnsigned(bits, 6, 8);
			mmsi = NmeaUtil.bitsToUnsigned(bits, 8, 38);
			spareBits = NmeaUtil.bitsToUnsigned(bits, 38, 46);
			speedRaw = NmeaUtil.bitsToUnsigned(bits, 46, 56);
			positionAccuracy = NmeaUtil.bitsToUnsigned(bits, 56, 57);
			longitudeRaw = NmeaUtil.bitsToSigned(bits, 57, 85);
			latitudeRaw = NmeaUtil.bitsToSigned(bits, 85, 112);
			courseRaw = NmeaUtil.bitsToUnsigned(bits, 112, 124);
			headingRaw = NmeaUtil.bitsToUnsigned(bits, 124, 133);
			timestampSec = NmeaUtil.bitsToUnsigned(bits, 133, 139);
			spareBits = NmeaUtil.bitsToUnsigned(bits, 139, 141);
			csUnit = NmeaUtil.bitsToUnsigned(bits, 141, 142);
			displayFlag = NmeaUtil.bitsToUnsigned(bits, 142, 143);
			dscFlag = NmeaUtil.bitsToUnsigned(bits, 143, 144);
			bandFlag = NmeaUtil.bitsToUnsigned(bits, 144, 145);
			msg22Flag = NmeaUtil.bitsToUnsigned(bits, 145, 146);
			assignedFlag = NmeaUtil.bitsToUnsigned(bits, 146, 147);
			raim = NmeaUtil.bitsToUnsigned(bits, 147, 148);
			unitFlag = NmeaUtil.bitsToUnsigned(bits, 148, 149);
			radioStatus = (bits.length() >= 168 ? NmeaUtil.bitsToUnsigned(bits, 149, 168) : -1);
			classType = "B";
		}
		else if (messageType == 21)
		{
			repeatIndicator = NmeaUtil.bitsToUnsigned(bits, 6, 8);
			mmsi = NmeaUtil.bitsToUnsigned(bits, 8, 38);
			aidType = NmeaUtil.bitsToUnsigned(bits, 38, 43);
			shipName = NmeaUtil.bitsToText(bits, 43, 163);
			offPosition = NmeaUtil.bitsToUnsigned(bits, 163, 164);
			longitudeRaw = NmeaUtil.bitsToSigned(bits, 164, 192);
			latitudeRaw = NmeaUtil.bitsToSigned(bits, 192, 219);
			dimensions = NmeaUtil.parseFourFields(bits, 219, 249);
			aidFlags = NmeaUtil.bitsToUnsigned(bits, 249, 253);
			timestampSec = NmeaUtil.bitsToUnsigned(bits, 253, 259);
			raimFlag = NmeaUtil.bitsToUnsigned(bits, 259, 260);
			aidRadioStatus = NmeaUtil.bitsToUnsigned(bits, 260, 268);
			raim = NmeaUtil.bitsToUnsigned(bits, 268, 269);
			aidVirtual = NmeaUtil.bitsToUnsigned(bits, 269, 270);
			aidSpare = NmeaUtil.bitsToUnsigned(bits, 270, 271);
			spareBits = NmeaUtil.bitsToUnsigned(bits, 271, 272);
			// Name text beyond bit 272 extends the 120-bit name read earlier.
			this.shipName += NmeaUtil.bitsToTextFrom(bits, 272);
			classType = "AtoN";
		}
		else if (messageType == 24)
		{
			repeatIndicator = NmeaUtil.bitsToUnsigned(bits, 6, 8);
			mmsi = NmeaUtil.bitsToUnsigned(bits, 8, 38);
			int partNumber = NmeaUtil.bitsToUnsigned(bits, 38, 40);
			// Part 0 carries the name, and part 1 carries the type, vendor, call sign and
			// dimensions. Any other part number sets only MMSI and class.
			if (partNumber == 0)
			{
				shipName = NmeaUtil.bitsToText(bits, 40, 160);
			}
			else if (partNumber == 1)
			{
				shipType = NmeaUtil.bitsToUnsigned(bits, 40, 48);
				vendorId = NmeaUtil.bitsToText(bits, 48, 90);
				callSign = NmeaUtil.bitsToText(bits, 90, 132);
				dimensions = NmeaUtil.parseFourFields(bits, 132, 162);
				spareBits = NmeaUtil.bitsToUnsigned(bits, 162, 168);
			}
			classType = "B";
		}
	}
}
