/*
 * Represents one point of a route: a position that writeTo treats as radians, an optional label,
 * an optional attachment to a fairway at a parameter along it, and links to its list neighbours.
 * When a fairway is attached, the position comes from the fairway point rather than from the given
 * coordinates. Moving a waypoint recomputes its own leg and that of prev, whose next link points
 * back here; Route sets the links themselves. copyState and copyAll copy content at two depths,
 * for in-place list replacement and for duplicates.
 */
package com.seltefen.waypoint;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.route.NodeLabel;
import com.seltefen.util.LatLong;
import com.seltefen.util.RhumbLine;
import com.seltefen.util.Vec3;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.RegionFlags;

import org.osmdroid.util.GeoPoint;

import java.util.UUID;

/**
 * A point on a route. legBearing and legLength hold the bearing and length of the rhumb line from next
 * to this point.
 */
public class Waypoint
{
	private Route route;

	private String label;

	private Waypoint prev;

	private NodeLabel routeData;

	private LatLong position;

	private Waypoint next;

	/**
	 * 9999 and -9999 are the no-leg values, used while next is null.
	 */
	private float legBearing;

	private float legLength;

	private Fairway profile;

	/**
	 * Parameter along profile that Fairway.pointAt uses to place the waypoint.
	 */
	private double profileParam;

	/**
	 * Package-visible so Route.addWaypoint can set it after construction.
	 */
	UUID uuid;

	double elevation;
	
	private WaypointSymbol style;

	/**
	 * When profile is non-null, the given latitude and longitude are overwritten by the fairway
	 * point at profilePosition, converted from ECEF.
	 */
	public Waypoint(Route route, double latitude, double longitude, String label, Fairway profile, double profilePosition)
	{
		this.label = label;
		this.prev = null;
		this.routeData = null;
		this.position = new LatLong(latitude, longitude);
		this.next = null;
		this.legBearing = 9999;
		this.legLength = -9999;
		this.route = route;
		this.profile = profile;
		this.profileParam = profilePosition;

		if (this.profile != null)
		{
			Vec3 profilePt = new Vec3();
			this.profile.pointAt(profilePt, this.profileParam);
			GeodeticCalibration.ecefToLatLon(profilePt, this.position);
		}
		
		this.style = null;
	}

	/**
	 * Active only when attached to a fairway whose region bit is part of the route's mode.
	 */
	public boolean isActive()
	{
		if (profile == null) return false;
		if (route == null) return false;

		return (route.getMode() & RegionFlags.regionBit(profile.getStyle())) != 0;
	}

	public int indexInRoute()
	{
		return route.indexOfWaypoint(this);
	}

	/**
	 * With computed true, an empty label shows the 1-based position, e.g. index 2 gives "3"; a
	 * waypoint not in the list gets "0" because indexOf returns -1.
	 */
	public String getLabel(boolean computed)
	{
		return (computed && label.isEmpty()) ? String.valueOf(indexInRoute() + 1) : label;
	}

	public Waypoint getPrev()
	{
		return prev;
	}

	public NodeLabel getRouteData()
	{
		return routeData;
	}

	/**
	 * Converts radians to microdegrees, e.g. pi/4 gives about 45000000; the int cast truncates
	 * toward zero.
	 */
	public void writeTo(GeoPoint output)
	{
		output.setCoordsE6((int) (position.latitude * (180.0d / Math.PI) * 1000000),
				(int) (position.longitude * (180.0d / Math.PI) * 1000000));
	}

	public LatLong getPosition()
	{
		return position;
	}

	public Waypoint getNext()
	{
		return next;
	}

	public float getLegBearing()
	{
		return legBearing;
	}

	public float getLegLength()
	{
		return legLength;
	}

	public Route getRoute()
	{
		return route;
	}

	public Fairway getProfile()
	{
		return profile;
	}

	public double getProfileParam()
	{
		return profileParam;
	}		
	
    public double getElevation()
    {
        return this.elevation;
    }
    
	public UUID getUuid()
	{
		return uuid;
	}

	public WaypointSymbol getStyle()
	{
		return this.style;
	}
	
	/**
	 * True for a waypoint that is not active, or whose next neighbour exists and is not active.
	 */
	public boolean isReachable()
	{
		return !isActive() || (next != null && !next.isActive());
	}

	/**
	 * prev's leg ends at this point because prev.next is this waypoint, so it must be recomputed
	 * as well.
	 */
	private void refreshGeometry()
	{
		updateOffsets();

		if (prev != null)
		{
			prev.updateOffsets();
		}
	}
	
	public void setLabel(String value)
	{
		this.label = value;
	}

	public void setPrev(Waypoint prev)
	{
		this.prev = prev;
	}

	public void setRouteData(NodeLabel routeData)
	{
		this.routeData = routeData;
	}

	public void setNext(Waypoint next)
	{
		this.next = next;
	}

	/**
	 * Changes the existing LatLong in place, so any waypoint sharing it through copyState moves
	 * too.
	 */
	public void setPosition(double lat, double lon)
	{
		this.position.latitude = lat;
		this.position.longitude = lon;
		
		refreshGeometry();
	}

	/**
	 * Does nothing when neither the profile nor the parameter changed; clearing the profile with
	 * null keeps the current position and legs.
	 */
	public void setProfile(Fairway newProfile, double newProfileParam)
	{
		if (this.profile != newProfile || this.profileParam != newProfileParam)
		{
			this.profile = newProfile;
			this.profileParam = newProfileParam;

			if (this.profile != null)
			{
				Vec3 profilePt = new Vec3();
				this.profile.pointAt(profilePt, this.profileParam);

				GeodeticCalibration.ecefToLatLon(profilePt, this.position);
				
				refreshGeometry();
			}
		}
	}

	/**
	 * Bearing and length come from a rhumb line that starts at next's position.
	 */
	void updateOffsets()
	{
		if (next == null)
		{
			this.legBearing = 9999;
			this.legLength = -9999;
		}
		else
		{
			RhumbLine line = new RhumbLine(next.getPosition(), position);
			this.legBearing = (float) line.getBearing();
			this.legLength = (float) line.getLength();
		}
	}

	/**
	 * Copies content only: links, legs and route stay as they are, the position object is shared
	 * rather than copied, and legs are not recomputed.
	 */
	public void copyState(Waypoint src)
	{
		this.label = src.getLabel(false);
		this.routeData = src.getRouteData();
		this.position = src.getPosition();
		this.profile = src.getProfile();
		this.profileParam = src.getProfileParam();
		this.elevation = src.getElevation();
		this.uuid = src.getUuid();
		this.style = src.getStyle();
	}	
	
	/**
	 * Copies every field and gives the copy a fresh LatLong; the copy points at the same
	 * neighbours, but they still point at src.
	 */
	public void copyAll(Waypoint src)
	{
		this.label = src.getLabel(false);
		this.prev = src.getPrev();
		this.routeData = src.getRouteData();
		this.position = new LatLong(src.getPosition());
		this.next = src.getNext();
		this.legBearing = src.getLegBearing();
		this.legLength = src.getLegLength();
		this.route = src.getRoute();
		this.profile = src.getProfile();
		this.profileParam = src.getProfileParam();
		this.elevation = src.getElevation();
		this.uuid = src.getUuid();
		this.style = src.getStyle();
	}

	public Waypoint duplicate()
	{
		Waypoint result = new Waypoint();
		result.copyAll(this);

		return result;
	}

	/**
	 * Leaves every field at its Java default, with legs at 0 rather than the no-leg values, until
	 * copyAll fills it.
	 */
	public Waypoint()
	{

	}
}
