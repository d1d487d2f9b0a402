/*
 * Keeps the displayed state of one AIS station, keyed by its MMSI, and derives collision values
 * against own ship. AisMessage.createTarget seeds it and updateFrom merges each later message,
 * skipping not-available values and converting raw units: angles to radians, speed to metres per
 * second and position to microdegrees in an osmdroid GeoPoint. computeCpa fills the bearing,
 * relative speed, intersection ranges and time to CPA. getNearestRange, isWithinAlarmRange and
 * getTimeToCpa read these back, and before the first call they see initial values.
 */
package com.seltefen.stnmea;

import android.graphics.Color;

import com.seltefen.util.DisplayUtils;

public class AisTarget
{
	private final int mmsi;
	private org.osmdroid.util.GeoPoint position;
	private long lastUpdateTime = 0;
	private int navStatus;
	private float courseOverGround;
	private float speedOverGround;
	private float rateOfTurn;
	private int color = Color.BLUE;
	private String label = "";
	private String callSign = "";
	private String shipName = "";
	private int shipType = -1;
	private String safetyText = "";
	private float heading;
	private int[] dimensions = null;
	private MmsiCountry mmsiCountry;
	private float cpaBearing = 0;
	private double relativeDistance;
	private double limitDistance;
	private float relativeSpeed = 0;
	private int rangeToIntersection;
	private int rangeToAltIntersection;
	/**
	 * Reused as scratch: computeCpa fills it with the end point of the relative vector, then
	 * updateRange overwrites it with own ship's position.
	 */
	private org.osmdroid.util.GeoPoint cpaPoint;
	/**
	 * Closest-approach point on the relative track, filled by computeCpa.
	 */
	private org.osmdroid.util.GeoPoint altCpaPoint = new org.osmdroid.util.GeoPoint(0, 0);
	private org.osmdroid.util.GeoPoint ownPosition;
	private int timeToCpa = 0;
	/**
	 * -1 until updateRange has run.
	 */
	private float range = -1;
	private long timestamp = 0;
	private String transponderClass = "";
	private String destination = "";
	private int draught = 0;
	private int eta = 0;
	private int shipTypeCode = 0;
	private String vendorId = "";
	private boolean assigned = false;
	private int imo = -1;
	private TrackStyle cpaStyle;
	private boolean lost;
	private int timestampSeconds;
	/**
	 * Bearing from own ship to this target in radians, set by computeCpa.
	 */
	private float bearingOther;

	private org.osmdroid.util.GeoPoint[] trail;
	
	
	public AisTarget(int mmsi)
	{
		this.cpaPoint = new org.osmdroid.util.GeoPoint(0, 0);
		this.ownPosition = new org.osmdroid.util.GeoPoint(0, 0);
		this.mmsi = mmsi;
		this.position = new org.osmdroid.util.GeoPoint(0, 0);
		mmsiCountry = new MmsiCountry(this.mmsi);
		lastUpdateTime = System.currentTimeMillis();
		lost = false;
	}
	
	public int getMmsi()
	{
		return mmsi;
	}
	
	public String getMmsiText()
	{
		// Left-pads with zeros to nine digits, so 2300123 becomes 002300123; longer numbers pass
		// unchanged.
		String mmsiText = Integer.toString(mmsi);
		while (mmsiText.length() < 9)
			mmsiText = "0" + mmsiText;
		
		return mmsiText;
	}

	public MmsiCountry getMmsiCountry()
	{
		return mmsiCountry;
	}
	
	public double computeRangeTo(AisTarget ownShip)
	{
		// Refreshes range against the other target's position and returns it; this also rewrites
		// cpaPoint.
		updateRange(ownShip.getLatitudeRad(), ownShip.getLongitudeRad());
		return range;
	}
	
	public double getRange()
	{
		return range;
	}
	
	public boolean isSart()
	{
		// Both nav status 14 and 15 count, but only for MMSIs whose decimal text starts with 97.
		return (this.navStatus == 14 || this.navStatus == 15) && Integer.toString(mmsi).startsWith("97");
	}
	
	public int getNavStatus()
	{
		return navStatus;
	}
	
	/**
	 * Longitude in radians; getLatitudeRad() gives the latitude.
	 */
	public double getLongitudeRad()
	{
		return position.getLongitude()*0.01745329238474369;
	}
	
	public double getLatitudeRad()
	{
		return position.getLatitude()*0.01745329238474369;
	}
	
	/**
	 * Method to return if the current position is valid or not
	 * 
	 * @return state of position check
	 */
	public boolean isValidPosition()
	{
		// Checks only upper bounds, in radians; a longitude of 181 degrees gives about 3.159 rad,
		// above π, so the result is false.
		if (this.getLongitudeRad() <= Math.PI && this.getLatitudeRad() <= Math.PI/2)
			return true;
		else
			return false;
	}
	
	public String getShipName()
	{
		return shipName;
	}
	
	public String getTransponderClass()
	{
		return transponderClass;
	}
	
	public float getCourseOverGround()
	{
		// A stored 2π, which comes from the raw not-available course of 3600 tenths, reads back as
		// -10.
		if (Math.round((1800.0f * courseOverGround) / Math.PI) == 3600)
			return -10;
		else
			return courseOverGround;
	}
	
	/**
	 * Method to copy the current position of the AIS target into the given point
	 * 
	 * @param geoPoint initialized point that receives the position
	 */
	public void copyPositionInto(org.osmdroid.util.GeoPoint geoPoint)
	{
		geoPoint.setCoordsE6(position.getLatitudeE6(), position.getLongitudeE6());
	}
	
	public float getHeading()
	{
		// A stored 511 degrees, the not-available heading, reads as -1.
		if (Math.round((heading * 180) / Math.PI) == 511)
			return -1;
		else
			return heading;
	}
	
	public float getSpeedOverGround()
	{
		return speedOverGround;
	}
	
	public int getShipType()
	{
		return shipType;
	}
	
	public String getShipTypeName()
	{
		return NmeaUtil.shipTypeName(shipType);
	}
	
	public int getShipTypeCategory()
	{
		return NmeaUtil.shipTypeColor(shipType);
	}
	
	public int getColor()
	{
		return color;
	}
	
	public int[] getDimensions()
	{
		return dimensions;
	}
	
	public void updateFrom(AisMessage message)
	{
		
		// A value is copied only when it differs from the message's not-available default, so a
		// static report keeps the last known position and a position report keeps the name.
		if (message.getNavStatus() > -1)
			navStatus = message.getNavStatus();
		// Raw positions are in ten-thousandths of a minute, so 108600000 is 181 degrees and
		// 54600000 is 91 degrees; equal or larger values are skipped.
		if (message.getLongitudeRaw() < 108600000)
			setLongitudeRaw(message.getLongitudeRaw());
		if (message.getLatitudeRaw() < 54600000)
			setLatitudeRaw(message.getLatitudeRaw());
		// Course comes in tenths of a degree, so raw 900 becomes π/2 radians.
		if ( (message.getCourseOverGroundRaw() > -1) && (message.getCourseOverGroundRaw() < 3600) )
			courseOverGround = (float) ((message.getCourseOverGroundRaw() * Math.PI) / 1800.0);
		if ( (message.getHeadingRaw() > -1) && (message.getHeadingRaw() < 511) )
			heading = (float) ((message.getHeadingRaw() * Math.PI) / 180.0);
		// Speed comes in tenths of a knot, so raw 100 is 10 kn, about 5.14 m/s.
		if ( (message.getSpeedRaw() > -1) && (message.getSpeedRaw() < 1023) )
			speedOverGround = (float) (message.getSpeedRaw() / 10.0 * 0.5144444444444445);
		// The raw rate of turn is 4.733 * sqrt(degrees per minute), signed; -128 is not available.
		if (message.getRateOfTurnRaw() > -128)
			rateOfTurn = (float) (Math.signum(message.getRateOfTurnRaw()) * Math.pow(message.getRateOfTurnRaw() / 4.733, 2));
		if (!message.getCallSign().equals(""))
			callSign = message.getCallSign();
		if (!message.getShipName().equals(""))
			shipName = message.getShipName();
		if (message.getShipType() > -1)
			setShipType(message.getShipType());
		if (message.getDimensions() != null)
			dimensions = message.getDimensions();
		// Copied unconditionally, so a message type without a time stamp resets it to 0.
		timestampSeconds = message.getTimestampSec();
		// Class A sets blue and class B sets white; AtoN and empty classes keep the current color.
		if (message.getClassType().equals("A"))
		{
			color = Color.BLUE;
			transponderClass = "A";
		}
		if (message.getClassType().equals("B"))
		{
			color = Color.WHITE;
			transponderClass = "B";
		}
		if (!message.getDestination().equals(""))
			destination = message.getDestination();
		if (message.getDraught() >= 0)
			draught = message.getDraught();
		if (message.getEta() >= 0)
			eta = message.getEta();
		if (message.getShipTypeIndex() >= 0)
			shipTypeCode = message.getShipTypeIndex();
		if (!message.getVendorId().equals(""))
			vendorId = message.getVendorId();
		if (message.getImo() >= 0)
			imo = message.getImo();
		if (!message.getSafetyText().equals(""))
			safetyText = message.getSafetyText();
		// Runs after the class colors, so a SART ends up red.
		if (this.isSart())
			color = Color.RED;
		if (message.getTimestamp() > 0)
			timestamp = message.getTimestamp();
		
		lastUpdateTime = System.currentTimeMillis();
	}
		
	public void setNavStatus(int navStatus)
	{
		this.navStatus = navStatus;
	}
	
	public void setLongitude(double longitude)
	{
		// Takes radians and stores microdegrees, so π/2 becomes about 90000000.
		position.setLongitudeE6((int) (longitude * 57.295780181884766 * 1000000.0));
	}
	
	public void setLatitude(double latitude)
	{
		position.setLatitudeE6((int) (latitude * 57.295780181884766 * 1000000.0));
	}
	
	public void setLongitudeRaw(int longitudeRaw)
	{
		// Raw units are 1/600000 degree, so dividing by 0.6 gives microdegrees: 600000 becomes
		// 1000000, one degree.
		position.setLongitudeE6((int) (longitudeRaw / 0.6));
	}
	
	public void setLatitudeRaw(int latitudeRaw)
	{
		position.setLatitudeE6((int) (latitudeRaw / 0.6));
	}
	
	public void setCallSign(String callSign)
	{
		this.callSign = callSign;
	}
	
	public void setShipName(String shipName)
	{
		this.shipName = shipName;
	}
	
	public void setCourseOverGround(float courseOverGround)
	{
		// Expects tenths of a degree, the raw AIS unit; 3600 stores 2π.
		this.courseOverGround = (float) ((courseOverGround * Math.PI) / 1800.0);
	}
	
	public void setHeading(float heading)
	{
		// Expects whole degrees; 511 is kept and mapped to -1 by getHeading.
		this.heading = (float) ((heading * Math.PI) / 180.0);
	}
	
	public void setSpeedOverGround(float speedOverGround)
	{
		this.speedOverGround = (float) (speedOverGround * 0.0514444);
	}
	
	public void setShipType(int shipType)
	{
		this.shipType = shipType;
	}
	

	public void setTimestampSeconds(int timestamp)
	{
		this.timestampSeconds = timestamp;
	}
	
	public void setSafetyText(String safetyText)
	{
		this.safetyText = safetyText;
	}
	
	public void setColor(int color)
	{
		this.color = color;
	}

	/**
	 * Method to compute the CPA and the time to CPA based on the positions and the vectors of both ships
	 * 
	 * @param zoom scale factor applied to the relative velocity vector
	 * @param ownLatitude latitude of own ship in radians
	 * @param ownLongitude longitude of own ship in radians
	 * @param ownCOG course over ground of own ship in radians
	 * @param ownSpeed speed over ground of own ship
	 * @param cpaStyle track style object for the target
	 */
	public void computeCpa(float zoom, double ownLatitude, double ownLongitude, float ownCOG, float ownSpeed, TrackStyle cpaStyle)
	{
		this.cpaStyle = cpaStyle;
		
		double latitude = getLatitudeRad();
		double longitude = getLongitudeRad();
		
		// Computing vector X, Y lengths
		double vectorX = (Math.sin(courseOverGround)*speedOverGround) - (Math.sin(ownCOG)*ownSpeed);
		// Relative velocity of the target against own ship as east and north components, so
		// atan2(x, y) below gives a bearing clockwise from north.
		double vectorY = (Math.cos(courseOverGround)*speedOverGround) - (Math.cos(ownCOG)*ownSpeed);
		cpaBearing = (float) Math.atan2(vectorX, vectorY);
		relativeSpeed = (float) Math.sqrt((vectorX*vectorX) + (vectorY*vectorY));

		// Own position in microdegrees for distanceTo; ownPosition is reused across calls.
		ownPosition.setCoordsE6((int) ((ownLatitude*180/Math.PI)*1000000), (int) ((ownLongitude*180/Math.PI)*1000000));
		relativeDistance = Math.sqrt(Math.pow(vectorX * zoom, 2) + Math.pow(vectorY * zoom, 2));
		DisplayUtils.computeDestination(position, relativeDistance, (float) ((cpaBearing*180)/Math.PI), cpaPoint);
		// Must be read before updateRange, which overwrites cpaPoint with own ship's position.
		rangeToIntersection =  (int) cpaPoint.distanceTo(ownPosition);
		

		double longDiffAbs = ownLongitude-longitude;
		double latDiffAbs = ownLatitude-latitude;

		// Unit vector from this target to own ship, built from raw radian differences; equal
		// positions make both components NaN.
		double longDiff = ((longDiffAbs)/(Math.sqrt(Math.pow(longDiffAbs, 2)+Math.pow(latDiffAbs, 2))));
		double latDiff = ((latDiffAbs)/(Math.sqrt(Math.pow(longDiffAbs, 2)+Math.pow(latDiffAbs, 2))));

		// Adding π reverses the target-to-own bearing, giving an own-to-target bearing between 0
		// and 2π.
		bearingOther = (float) (Math.atan2(longDiff, latDiff)+Math.PI);

		updateRange(ownLatitude, ownLongitude);

		// Projects range onto the relative track: the result is range times the absolute cosine of
		// the angle between the line of sight and the relative motion, which is the distance to
		// travel to the closest point. A range of 1000 at 60 degrees off gives 500.
		limitDistance = Math.abs(((longDiff*range*(vectorX*zoom))+(latDiff*range*(vectorY*zoom)))/(relativeDistance));

		DisplayUtils.computeDestination(position, limitDistance, (float) ((cpaBearing*180)/Math.PI), altCpaPoint);
		// Distance from own ship to that closest point, the miss distance.
		rangeToAltIntersection =  (int) altCpaPoint.distanceTo(ownPosition);

		// Distance along the relative track to the CPA over the relative speed. Float division:
		// zero relative speed gives Infinity or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		timeToCpa = (int) (limitDistance/relativeSpeed);

	}

	public boolean isWithinAlarmRange()
	{
		// False until computeCpa has stored a style; the style's offset is the alarm distance.
		if (cpaStyle != null)
			return (getNearestRange() <= cpaStyle.getOffset());
		else
			return false;
	}
		
	private void updateRange(double ownLatitude, double ownLongitude)
	{
		// Puts own position into cpaPoint only to measure range, so anything that reads cpaPoint
		// afterwards sees own ship.
		cpaPoint.setCoordsE6((int) (ownLatitude*57.29577951308232*1000000.0), (int) (ownLongitude*57.29577951308232*1000000.0));
		range = position.distanceTo(cpaPoint);
	}

	public float getNearestRange()
	{
		// When the drawn vector reaches the closest point, that point's range is used; otherwise
		// the end of the vector is nearer. A vector of 500 with a limit of 300 returns
		// rangeToAltIntersection.
		if (  relativeDistance >= limitDistance ) {
			return rangeToAltIntersection;
		}
		else {
			return rangeToIntersection;
		}
	}
	
	public int getTimeToCpa()
	{
		return timeToCpa;
	}
	
	public float getCpaBearing()
	{
		return cpaBearing;
	}
	
	public double getRelativeDistance()
	{
		return relativeDistance;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}
	
	public String getDestination()
	{
		return destination;
	}

	public float getRateOfTurn()
	{
		return rateOfTurn;
	}

	public int getDraught()
	{
		return draught;
	}

	public int getEta()
	{
		return eta;
	}
	
	public int getShipTypeCode()
	{
		return shipTypeCode;
	}
	
	public String getVendorId()
	{
		return vendorId;
	}
	
	public int getImo()
	{
		return imo;
	}
	
	public float getBearingOther()
	{
		return bearingOther;
	}
	
	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}
	
	public boolean isAssigned()
	{
		return assigned;
	}
	
	public void setAssigned(boolean assigned)
	{
		this.assigned = assigned;
	}
	
	public void setTrail(org.osmdroid.util.GeoPoint[] geoPoints)
	{
		this.trail = geoPoints;
	}
	
	public org.osmdroid.util.GeoPoint[] getTrail()
	{
		return trail;
	}
	
	public void setLost(boolean lost)
	{
		this.lost = lost;
	}
	
	public boolean isLost()
	{
		return lost;
	}
	
}
