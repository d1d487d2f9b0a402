/*
 * Holds an ordered list of waypoints for one route, along with its identity, name, creation time,
 * region mode and a small visibility/closed bit set. Insertion and removal keep a two-way link
 * between list neighbours in step with the list, and recompute the leg of each waypoint whose next
 * link changed. The inner list replaces element contents in place on set. A provisional start
 * waypoint can therefore be copied into slot 0 and later overwritten without breaking those links.
 * Visibility and closed changes made through the public setters are persisted through the owning
 * manager.
 */
package com.seltefen.waypoint;

import com.seltefen.doc.values.DoubleValue;
import com.seltefen.route.NodeLabel;
import com.seltefen.route.RouteGraph;
import com.seltefen.waterway.Fairway;

import java.util.ArrayList;
import java.util.UUID;

public class Route
{
	public boolean selected;

	// set for the temporary route of the track overlay
	public boolean track;
	
	/**
	 * Supplies the zoom scale, and is told to finish the active route and to save route states
	 * when the flags change.
	 */
	private WaypointManager owner;
	
	private boolean readOnly;

	// bit 0: visible, bit 1: closed
	private int flags;

	/**
	 * True while slot 0 holds a copy of startWaypoint placed by insertStartWaypoint;
	 * replaceStartWaypoint overwrites slot 0 only while this is set, and then clears it.
	 */
	private boolean headPending = false;
	
	private UUID uuid;

    private String name;
    
    private RouteGraph duration;

    private WaypointList waypoints;

    private Waypoint startWaypoint;
    
    private long createdAt;
    
    /**
     * Region bit set that Waypoint.isActive tests against the region bit of each waypoint's
     * fairway.
     */
    private int mode;

	/**
	 * A fresh route starts visible (flags 1), not closed, with a random UUID and the current time.
	 */
	public Route(WaypointManager owner, int mode)
	{
		this.selected = false;
		this.readOnly = false;
		this.owner = owner;
		this.flags = 1;
		this.uuid = UUID.randomUUID();
		this.name = "";
		this.duration = new RouteGraph(0L);
		this.waypoints = new WaypointList();
		this.startWaypoint = null;
		this.createdAt = System.currentTimeMillis();
		this.mode = mode;
	}

	/**
	 * Restores a stored route; unlike a fresh route it starts with flags 0, hidden and open, and
	 * keeps the given identity and timestamp.
	 */
	public Route(WaypointManager owner, UUID uuid, String name, long createdAt, int mode)
	{
		this(owner, mode);
		
		this.flags = 0;
		this.uuid = uuid;
		this.name = name;
		this.createdAt = createdAt;
	}

	public boolean isClosed()
	{
		return (this.flags & 2) == 2;
	}

	/**
	 * Passing -1 as the index tells insertWaypoint to append at the end.
	 */
	public Waypoint addWaypoint(double latitude, double longitude, String label)
	{
		return insertWaypoint(-1, latitude, longitude, label, null, 0);
	}

	public Waypoint addWaypoint(double latitude, double longitude, String label, Fairway fairway, double pos)
	{
		return insertWaypoint(-1, latitude, longitude, label, fairway, pos);
	}
	
	/**
	 * The uuid and elevation are set after insertion, so the links and leg are computed without
	 * them.
	 */
	public Waypoint addWaypoint(double latitude, double longitude, String label, UUID id, double elevation)
	{
		Waypoint result = insertWaypoint(-1, latitude, longitude, label, null, 0);
		
		result.uuid = id;
		result.elevation = elevation;
		
		return result;
	}

	/**
	 * The next link points to the lower index: the neighbour at idx-1 becomes result's next and
	 * the neighbour at idx+1 becomes its prev. Any idx other than -1 must lie in 0..size, or
	 * ArrayList.add throws. Example: inserting X at 1 in [A,B] gives [A,X,B] with X.next=A,
	 * X.prev=B, A.prev=X and B.next=X.
	 */
	public Waypoint insertWaypoint(int idx, double latitude, double longitude, String label, Fairway fairway, double pos)
	{
        Waypoint result = new Waypoint(this, latitude, longitude, label, fairway, pos);
        result.setLabel(label);

        if (idx == -1)
        {
            waypoints.add(result);
            idx = waypoints.size() - 1;
        }
        else
        {
            waypoints.add(idx, result);
        }

        Waypoint prev = null;
        Waypoint next = null;

        if (idx > 0)
        {
            prev = (Waypoint) waypoints.get(idx - 1);
            prev.setPrev(result);
            result.setNext(prev);
        }

        if (idx < waypoints.size() - 1)
        {
        	next = (Waypoint) waypoints.get(idx + 1);
            next.setNext(result);
            result.setPrev(next);
        }

        // Only result and the idx+1 neighbour received a new next link, so only their legs change;
        // the next link of the idx-1 neighbour is untouched.
        result.updateOffsets();
        
        if (next != null)
        {
        	next.updateOffsets();
        }

		return result;
	}
	
	/**
	 * Builds a detached waypoint; when fairway is non-null the 0,0 coordinates are replaced by the
	 * fairway point in the Waypoint constructor.
	 */
	public void setStartWaypoint(Fairway fairway, double pos)
	{
        this.startWaypoint = new Waypoint(this, 0x0, 0x0, "", fairway, pos);
	}
	
	/**
	 * Copies the start waypoint's state into the existing element 0 rather than adding one, so the
	 * list must hold at least one waypoint or get(0) throws; headPending blocks a second copy.
	 */
	public void insertStartWaypoint()
	{
		if (startWaypoint != null && headPending == false)
		{
			waypoints.updateAt(0, startWaypoint);
			headPending = true;
		}
	}
	
	/**
	 * Takes effect only after insertStartWaypoint. It overwrites slot 0 with the given waypoint's
	 * state and clears headPending, so a later insertStartWaypoint copies again.
	 */
	public void replaceStartWaypoint(Waypoint waypoint)
	{
		if (headPending)
		{
			waypoints.updateAt(0, waypoint);
			headPending = false;		
		}
	}

	/**
	 * Joins the two neighbours to each other before removing wp from the list. It then recomputes
	 * the leg of prev, the only remaining waypoint whose next link changed; wp keeps its own
	 * links.
	 */
	public void removeWaypoint(Waypoint wp)
	{
		Waypoint next = wp.getNext();
		Waypoint prev = wp.getPrev();

		if (next != null)
		{
			next.setPrev(prev);
		}

		if (prev != null)
		{
			prev.setNext(next);
		}
		
		waypoints.remove(wp);

		if (prev != null)
		{
			prev.updateOffsets();
		}
	}

	/**
	 * Indexes outside 0..size-1 are ignored silently.
	 */
	public void removeWaypointAt(int idx)
	{
		if (idx < 0 || idx > waypoints.size() - 1)
			return;

		removeWaypoint((Waypoint) waypoints.get(idx));
	}

	public int indexOfWaypoint(Waypoint wp)
	{
		return waypoints.indexOf(wp);
	}
	
	public UUID getUuid()
	{
		return this.uuid;
	}	
	
	public boolean isReadOnly()
	{
		return this.readOnly;
	}

	/**
	 * Resets lengthData to 0 first, so it reads 0 whenever false is returned. Both end waypoints
	 * must carry a NodeLabel with rank REACHED and a bestIn. The result is the difference of their
	 * anchor distances, e.g. an end distance of 1500 minus a start distance of 200 gives 1300.
	 */
	public boolean computeLength(DoubleValue lengthData)
	{
		lengthData.setValue(0);
		if (waypoints.size() == 0) return false;

		Waypoint wp = (Waypoint) waypoints.get(0);
		NodeLabel startPtData = wp.getRouteData();
		if (startPtData == null || startPtData.getRank() != NodeLabel.REACHED || startPtData.getBestIn() == null) return false;

        wp = (Waypoint) waypoints.get(waypoints.size() - 1);
		NodeLabel endPtData = wp.getRouteData();
		if (endPtData == null || endPtData.getRank() != NodeLabel.REACHED || endPtData.getBestIn() == null) return false;

		lengthData.setValue(endPtData.getBestIn().getAnchor().distance - startPtData.getBestIn().getAnchor().distance);

		return true;
	}

	public float getScale()
	{
		return owner.getZoomScale();
	}

	public String getName()
	{
		return name;
	}
	
	public RouteGraph getDuration()
	{
		return duration;
	}

	/**
	 * Returns null instead of throwing for an index outside 0..size-1.
	 */
	public Waypoint getWaypoint(int i)
	{
		if (i < 0 || i > waypoints.size() - 1)
			return null;

		return (Waypoint) waypoints.get(i);
	}

	public int getWaypointCount()
	{
		return waypoints.size();
	}

	/**
	 * Returns the live list, not a copy; set on it copies state into the existing element, while
	 * add or remove through it leave the neighbour links unchanged.
	 */
	public ArrayList<Waypoint> getWaypoints()
	{
		return waypoints;
	}

	public Waypoint getStartWaypoint()
	{
		return this.startWaypoint;
	}
	
	public long getCreatedAt()
	{
		return this.createdAt;
	}
	
	public int getFlags()
	{
		return this.flags;
	}
	
	public boolean isVisible()
	{
		return (this.flags & 1) == 1;
	}

	public int getMode()
	{
		return this.mode;
	}
	
	/**
	 * Closing first has the owner finish the active route and then sets both the visible and the
	 * closed bits. Reopening clears only the closed bit and leaves visibility as it is. In both
	 * cases the owner saves the route states afterwards.
	 */
	public void setClosed(boolean value)
	{
		if (value)
		{
			owner.finishActiveRoute();
			// a closed route is also made visible
			this.flags |= 3;
		}
		else
		{
			this.flags &= ~2;
		}
		
		owner.saveRouteStates();
	}

	public void setReadOnly(boolean value)
	{
		this.readOnly = value;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setDuration(RouteGraph value)
	{
		this.duration = value;
	}

    public void setCreatedAt(long value)
    {
    	this.createdAt = value;
    }

	/**
	 * Persists the change after setting the bit; setVisibleFlag alone does not save.
	 */
	public void setVisible(boolean value)
	{
		setVisibleFlag(value);
		owner.saveRouteStates();
	}
	
	void setVisibleFlag(boolean value)
	{
		if (value)
		{
			this.flags |= 1;			
		}
		else
		{
			this.flags &= ~1;			
		}
	}	

	/**
	 * Raw list whose set keeps element identity by copying the new waypoint's state into the
	 * element already at idx, so neighbour links that point at that object stay valid. Both set
	 * and updateAt return that existing element, not the replaced old value that ArrayList.set
	 * returns.
	 */
	class WaypointList extends ArrayList
	{
		@Override
		public Object set(int idx, Object newElement)
		{
			return updateAt(idx, (Waypoint)newElement);
		}

		public Waypoint updateAt(int idx, Waypoint newElement)
		{
			Waypoint listElement = (Waypoint)get(idx);
			listElement.copyState(newElement);			
			return (Waypoint)get(idx);			
		}
	}
}
