/*
 * Holds a set of state flags and a cached float array for a node in a graph whose child and parent
 * links sit in two independent lists, so linking both directions is up to the caller. Changing the
 * active or shown flag sets the write-on-load flag on the ChartManager instance, while the other
 * flags are plain fields. The cached values carry a dirty flag that markDirty sets and setValues
 * clears. The owning footprint supplies the text form and the calibration used by isNorthUp.
 */
package com.seltefen.chart;

import java.util.ArrayList;

public class ChartNode {
	
	/**
	 * Must be non-null for toString and isNorthUp, which dereference it.
	 */
	private TileFootprint owner;
	private ArrayList<ChartNode> children;
	private ArrayList<ChartNode> parents;
	/**
	 * Null until setValues is first called.
	 */
	private float[] values;
	private boolean enabled;
	private double weight;
	private boolean locked;
	private boolean visible;
	/**
	 * Backs both isExpanded and the inverted isCollapsed and setCollapsed pair.
	 */
	private boolean expanded;
	private boolean checked;
	private boolean active;
	private boolean shown;
	private int depth;
	private boolean pinned;
	/**
	 * Not set by the constructor, so it starts at Java's default false, as does dirty.
	 */
	private boolean marked;
	private double scale;
	private boolean dirty;

	ChartNode(TileFootprint owner) {
		this.owner = owner;
		children = new ArrayList<ChartNode>();
		parents = new ArrayList<ChartNode>();
		values = null;
		enabled = false;
		
		weight = 0;
		locked = false;
		visible = false;
		expanded = true;
		
		checked = false;
		active = true;
		shown = true;
		depth = 0;
		pinned = false;
		scale = 0;
	}

	public void addChild(ChartNode child) {
		children.add(child);
	}

	public void addParent(ChartNode parent) {
		parents.add(parent);
	}
	
	public void clearChildren() {
		children.clear();
	}
	
	public void clearParents() {
		parents.clear();
	}
	
	public TileFootprint getOwner() {
		return owner;
	}

	public boolean isActive() {
		return active;
	}
	
	public ChartNode getChild(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}
	
	/**
	 * No chart carries a colour key for its tiles, so the tile loader passes 0 (none).
	 */
	public boolean hasTileFlags() {
		return false;
	}

	public int getTileFlags() {
		return 0;
	}

	public float[] getValues() {
		return values;
	}

	public boolean isDirty() {
		return dirty;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Both flags start true, so a new node counts as displayed until either one is cleared.
	 */
	public boolean isDisplayed() {
		return shown && active;
	}
	
	public boolean isShown() {
		return shown;
	}
	
	public boolean isChecked() {
		return checked;
	}

	public ChartNode getParent(int index) {
		return parents.get(index);
	}

	public int getParentCount() {
		return parents.size();
	}
	
	public boolean isCollapsed() {
		return !expanded;
	}

	public int getDepth() {
		return depth;
	}
	
	public boolean isPinned() {
		return pinned;
	}
	
	public boolean isMarked() {
		return marked;
	}
	
	public double getScale() {
		return scale;
	}

	/**
	 * True when the raster's top edge runs east-west: its two corners differ in latitude by less
	 * than a hundredth of the edge's east-west extent.
	 */
	public boolean isNorthUp() {
		// Both corners come from the owner's calibration mesh; the absolute values make the test
		// independent of which corner lies further east.
		GeodeticCalibration mesh = owner.getMesh();
		com.seltefen.util.LatLong left = mesh.pixelToLatLon(mesh.topLeft());
		com.seltefen.util.LatLong right = mesh.pixelToLatLon(mesh.topRight());
		return Math.abs(left.latitude - right.latitude)
				< 0.01 * Math.abs(right.longitude - left.longitude) * Math.cos(left.latitude);
	}
	
	public void markDirty() {
		dirty = true;
	}

	public void setValues(float[] values) {
		this.values = values;
		dirty = false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
		
	public void setActive(boolean active) {
		// The manager is flagged only on a real change, so repeating the current value requests no
		// write.
		if (this.active != active) {
			this.active = active;
			ChartManager.getInstance().setWriteOnLoadFlag(true);
		}
	}
	
	public void setShown(boolean shown) {
		if (this.shown != shown) {
			this.shown = shown;
			ChartManager.getInstance().setWriteOnLoadFlag(true);
		}
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCollapsed(boolean collapsed) {
		expanded = !collapsed;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	
	public void setMarked(boolean marked) {
		this.marked = marked;
	}
	
	public void setScale(double scale) {
		this.scale = scale;
	}
	
	@Override
	public String toString() {
		return owner.toString();
	}
	
}
