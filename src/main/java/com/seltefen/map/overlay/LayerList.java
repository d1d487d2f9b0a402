/*
 * Holds the map's layers between a fixed bottom tile overlay and a fixed top label overlay, and
 * acts as a java.util.List of the middle layers by routing the List methods to addItem, getItem,
 * removeItem and setItem. draw paints the bottom layer, an optional white veil, the middle layers
 * in list order and then the top layer, so later layers appear above earlier ones. Input events go
 * the other way: layersInReverse hands them to the last-added layer first, and the first layer
 * that returns true consumes them. The active flag is pushed as the rotation setting to projection
 * layers, both when it is set and when a layer is added or replaced.
 */
package com.seltefen.map.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.seltefen.map.view.MapView;
import org.osmdroid.api.IMapView;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerList extends AbstractList<MapLayer> {
	/**
	 * Its iterators work on a snapshot, so a layer added or removed while draw or an event loop
	 * runs is only seen by the next pass and causes no ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<MapLayer> items;
	private TileOverlay bottomLayer;
	private LabelOverlay topLayer;
	private boolean active = true;

	@Override
	public void add(int idx, MapLayer item) {
		addItem(idx, item);
	}

	@Override
	public MapLayer get(int index) {
		return getItem(index);
	}

	@Override
	public MapLayer remove(int idx) {
		return removeItem(idx);
	}

	@Override
	public MapLayer set(int idx, MapLayer item) {
		return setItem(idx, item);
	}

	/**
	 * The setters run before items exists, which works because neither touches it; each applies
	 * active, already true from its initializer, to the layer it receives.
	 */
	public LayerList(TileOverlay bottomLayer, LabelOverlay topLayer) {
		this.setTopLayer(topLayer);
		this.setBottomLayer(bottomLayer);

		this.items = new CopyOnWriteArrayList<MapLayer>();
	}

	public MapLayer getItem(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}

	/**
	 * A ProjectionLayer added here takes the list's current flag, so a layer added after
	 * setActive(false) does not go on rotating.
	 */
	public void addItem(int idx, MapLayer item) {
		items.add(idx, item);
		if (item instanceof ProjectionLayer) {
			((ProjectionLayer) item).setUseRotation(isActive());
		}
	}

	public MapLayer removeItem(int idx) {
		return items.remove(idx);
	}

	/**
	 * Returns the layer that was replaced; only the incoming layer gets the active flag, and the
	 * old one keeps its own setting.
	 */
	public MapLayer setItem(int idx, MapLayer item) {
		MapLayer r = items.set(idx, item);
		if (item instanceof ProjectionLayer) {
			((ProjectionLayer) item).setUseRotation(isActive());
		}
		return r;
	}

	public boolean isActive() {
		return active;
	}
	
	/**
	 * Pushes the new state to every projection layer in the list and to the bottom and top layers.
	 */
	public void setActive(boolean active) {
		this.active = active;
		for (MapLayer layer : items) {
			if (layer instanceof ProjectionLayer) {
				((ProjectionLayer) layer).setUseRotation(isActive());
			}
		}
		if (bottomLayer != null) {
			bottomLayer.setUseRotation(isActive());
		}
		if (topLayer != null) {
			topLayer.setUseRotation(isActive());
		}
	}

	/**
	 * @return the topLayer
	 */
	public LabelOverlay getTopLayer() {
		return topLayer;
	}

	/**
	 * @param topLayer
	 *            the topLayer to set
	 */
	public void setTopLayer(LabelOverlay topLayer) {
		this.topLayer = topLayer;
		if (this.topLayer != null) {
			this.topLayer.setUseRotation(isActive());
		}
	}

	public void setBottomLayer(TileOverlay bottomLayer) {
		this.bottomLayer = bottomLayer;
		if (this.bottomLayer != null) {
			this.bottomLayer.setUseRotation(isActive());
		}
	}

	/**
	 * Iterate through layers in reverse.
	 */
	public Iterable<MapLayer> layersInReverse() {

		return new Iterable<MapLayer>() {
			@Override
			public Iterator<MapLayer> iterator() {
				// Starting at size() puts the cursor after the last element, so each previous()
				// walks toward index 0: for layers [A, B, C] the order is C, B, A.
				final ListIterator<MapLayer> cursor = items
						.listIterator(items.size());
				return new Iterator<MapLayer>() {
					@Override
					public boolean hasNext() {
						return cursor.hasPrevious();
					}

					@Override
					public MapLayer next() {
						return previous();
					}

					public MapLayer previous() {
						return cursor.previous();
					}

					@Override
					public void remove() {
						cursor.remove();
					}
				};
			}
		};
	}

	public void draw(Canvas c, MapView view) {
		// Draw the base map:
		if (bottomLayer != null && bottomLayer.isVisible()) {
			// Drawn with shadow false and only when visible; the middle and top layers get no
			// visibility check in this method.
			bottomLayer.draw(c, view, false);
		}

		if (view.dimScreen) {
			// Alpha is 255 × lightenFactor in the top byte over white. For example, 0.5 gives 127,
			// which is 0x7FFFFFFF. lightenFactor must stay within 0..1, or the alpha no longer fits in
			// 8 bits.
			c.drawColor(((int) (255f * view.lightenFactor) << 24) | 0x0ffffff);
		}

		// Draw the overlays/layers:
		// for labels, set the map location; the chart layer has none until its first tile load
		if (topLayer != null && bottomLayer instanceof TileLoadingOverlay
				&& ((TileLoadingOverlay) bottomLayer).getLoadingTile() != null) {
			// Runs only with a top layer present and a TileLoadingOverlay bottom that has a
			// loading tile; that tile reaches LabelManager before the middle and top layers draw.
			LabelManager.getInstance()
					.setMapState(
							((TileLoadingOverlay) bottomLayer).getLoadingTile()
					);
		}

		for (MapLayer i : items) {
			i.draw(c, view);
		}

		// Drawn last, so it sits above the veil and every middle layer.
		if (topLayer != null) {
			topLayer.draw(c, view);
		}
	}

	/**
	 * The bottom layer is detached first, then the middle layers from last to first; the top layer
	 * gets no onDetach call here.
	 */
	public void onDetach(MapView view) {
		if (bottomLayer != null) {
			bottomLayer.onDetach(view);
		}

		for (MapLayer i : layersInReverse()) {
			i.onDetach(view);
		}
	}

	/**
	 * The topmost layer is asked first and the first true stops the search; false means no layer
	 * took the key. The other boolean handlers below follow the same rule.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onKeyDown(keyCode, event, view)) {
				return true;
			}
		}

		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onKeyUp(keyCode, event, view)) {
				return true;
			}
		}

		return false;
	}

	public boolean onTouchUp(MotionEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onTouchUp(event, view)) {
				return true;
			}
		}

		return false;
	}

	public boolean onSingleTap(MotionEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onSingleTap(event, view)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only layers of type org.osmdroid.views.overlay.Overlay.Snappable are asked. The first one that returns true ends the
	 * search.
	 */
	public boolean onMarkerTap(int x, int y, Point dim, IMapView focus) {
		// Checked from the last layer to the first, so the topmost snappable layer wins; layers of
		// other types are skipped without a call.
		for (MapLayer i : layersInReverse()) {
			if (i instanceof org.osmdroid.views.overlay.Overlay.Snappable
					&& ((org.osmdroid.views.overlay.Overlay.Snappable) i).onSnapToItem(
							x, y, dim, focus
					)
			) {
				return true;
			}
		}

		return false;
	}

	public boolean onTouchMove(MotionEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onTouchMove(event, view)) {
				return true;
			}
		}

		return false;
	}

	public boolean onLongPress(MotionEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onLongPress(event, view)) {
				return true;
			}
		}

		return false;
	}

	public boolean onTouchDown(MotionEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onTouchDown(event, view)) {
				return true;
			}
		}

		return false;
	}

	public boolean onDoubleTap(MotionEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onDoubleTap(event, view)) {
				return true;
			}
		}

		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
			MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onFling(e1, e2, velocityX, velocityY, view)) {
				return true;
			}
		}

		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
			MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onScroll(e1, e2, distanceX, distanceY, view)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Unlike the other handlers, every layer is called and nothing is returned, so no layer can
	 * keep the others from seeing the end of a touch.
	 */
	public void onTouchEnd(MotionEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			i.onTouchEnd(event, view);
		}
	}

	public boolean onHover(MotionEvent event, MapView view) {
		for (MapLayer i : layersInReverse()) {
			if (i.onHover(event, view)) {
				return true;
			}
		}

		return false;
	}
}
