package com.seltefen.route;

/**
 * Vessel parameters used for route planning and for checking whether the vessel fits the
 * fairways and structures of the network. All sizes are in metres.
 */
public class Leg
{
	/** Whether the vessel is commercial shipping (shipping class bit 2) rather than recreational. */
	private boolean enabled = false;

	/** Draught. */
	private float draught = 1.7f;

	/** Air draught (height above the waterline). */
	private float height = 3.3f;

	/** Length over all. */
	private float length = 10.8f;

	/** Beam. */
	private float beam = 3.6f;

	public Leg()
	{
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setDraught(float draught)
	{
		this.draught = draught;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}

	public void setLength(float length)
	{
		this.length = length;
	}

	public void setBeam(float beam)
	{
		this.beam = beam;
	}

	public float getDraught()
	{
		return draught;
	}

	public float getHeight()
	{
		return height;
	}

	public float getLength()
	{
		return length;
	}

	public float getBeam()
	{
		return beam;
	}

	public boolean isInland()
	{
		return enabled;
	}
}
