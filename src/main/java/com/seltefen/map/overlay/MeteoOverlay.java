/*
 * Draws weather and tide layers on the map through one shared instance whose layer list comes from
 * preferences. loadLayers builds the MeteoLayer list, collectPendingItems gathers the distinct
 * sources those layers use, and the OverlayRenderer in drawer does the painting, calling back
 * RedrawTask and RefreshTask. updateSettings rebuilds both lists and requests a redraw,
 * refreshLayer reloads the sources fed by one data source, and setTimestamp marks the renderer
 * dirty.
 */
package com.seltefen.map.overlay;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;
import com.seltefen.map.view.MapView;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.ThreadTimeouts;
import com.seltefen.weather.LayerHelper;
import com.seltefen.weather.MeteoLayer;
import com.seltefen.weather.MeteoTidesSource;
import org.osmdroid.ResourceProxy;
import org.osmdroid.views.safecanvas.ISafeCanvas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;

public class MeteoOverlay extends ProjectionLayer implements MapEventListener {

	public static MeteoOverlay instance;
	public SharedPreferences preferences;
	public OverlayRenderer drawer;

	public long timestamp;
	private Calendar calendar;
	/**
	 * Set from the currentsScale preference in updateSettings; -1 before that and when the stored
	 * text is not a number.
	 */
	public double currentsScale = -1;
	
	public boolean active = true;
	public ArrayList<MeteoLayer> layers = new ArrayList<MeteoLayer>();
	public ArrayList<MeteoTidesSource> pendingItems = new ArrayList<MeteoTidesSource>();

    public static TextView infoView;
    
	public double lastZoom = -1;
	public boolean refreshing = false;
	
	private MeteoOverlay(ResourceProxy proj, SharedPreferences preferences) {
		super(proj);		
		this.preferences = preferences;
		this.drawer = new OverlayRenderer(new RedrawTask(), new RefreshTask());
		loadLayers();		
		collectPendingItems();
		this.calendar = Calendar.getInstance();		
	}
	
	/**
	 * Creates the overlay only on the first call; later calls ignore proj and preferences and only
	 * attach the renderer to the given map, so new preferences must go through updateSettings.
	 */
	public static MeteoOverlay getInstance(MapView map, ResourceProxy proj, SharedPreferences preferences) {
		if(instance == null) {
			instance = new MeteoOverlay(proj, preferences);
		}
		instance.attach(map);
		return instance;
	}
	
	public void attach(MapView map) {
		this.drawer.attach(map, new RedrawTask(), new RefreshTask());
	}

	public void updateSettings(SharedPreferences preferences) {
		this.preferences = preferences;
		Log.d("MeteoTides", "updateSettings");
		try {
			currentsScale = Double.parseDouble(preferences.getString("currentsScale", "35"));
		} catch (NumberFormatException e) {
			currentsScale = -1;
		}
				
		active = true;
		// Rendering is cancelled before the list is cleared, and the rebuild holds the lock
		// RefreshTask takes to copy the list, so a refresh copies either the old or the new layers
		// and never a half-built list.
		drawer.cancelRender();
		synchronized (layers) {
			layers.clear();
			loadLayers();
		}
		
		collectPendingItems();
		
		drawer.requestRedraw();		
	}
	
	private void collectPendingItems() {
		// Verzamel de unieke sources (MeteoTidesSource) van de meteolayers.
		pendingItems.clear();
		// Layers without a grid are skipped, and a grid shared by several layers is added once;
		// containsItem compares by reference, so two distinct but equal sources are both kept.
		for(MeteoLayer layer : layers) {
			if(layer.grid == null) {
				continue;
			}
			if(!containsItem(layer.grid)) {
				pendingItems.add(layer.grid);
			}
		}
	}
	
	/*
	 * Initialiseer de layers op basis van de toggle knoppen.
	 */
	private void loadLayers() {
			
		// 1.
		for (int toggleId : LayerHelper.toggleButtonIds) {

			// Controleer of deze toggleId actief is
			if (!preferences.getBoolean(String.valueOf(toggleId), false)) {
				continue;
			}
			
			Log.d("MeteoTides", "adding layer " + toggleId);
			
			// Maak een layer met de default datasource			
			MeteoLayer layer = LayerHelper.createLayer(
					MeteoOverlay.this,
					"" + toggleId,
					LayerHelper.createSource(LayerHelper.getSourceForToggleId(toggleId).name()));

			// A null from createLayer means no layer is made for that id.
			if (layer != null) {
				layers.add(layer);
			}
		}

		// 2.
		String[] toggleIds = preferences.getString("settingsLabelString", "").split(";");
		for (String toggleId : toggleIds) {

			// Check of het veld (toggleId) correct is gevuld
			if (toggleId.length() <= 0) {
				continue;
			}

			// Controleer of het checkboxje van deze toggleId actief is
			if (!preferences.getBoolean(toggleId, false)) {
				continue;
			}
			
			Log.d("MeteoTides", "adding layer " + toggleId);			
		
			// Maak een layer met de gevraagde source
			MeteoLayer layer = LayerHelper.createLayer(
					MeteoOverlay.this,
					toggleId,
					LayerHelper.createSource(LayerHelper.getSourceNameForLayer(toggleId)));
					
			if (layer != null) {
				layers.add(layer);
			}
		}
	}

	/*
	 * Is item already added?
	 */
	private boolean containsItem(MeteoTidesSource info) {
		
		for (MeteoTidesSource pItem: pendingItems) {
			if (pItem == info) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onOrientation(OrientationEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(ScrollEvent oldZoom) {
		
		if (!active) {
			return false;
		}
		
		// Scrolling only recenters the renderer; the method returns false whether or not the
		// overlay is active.
		drawer.recenterIfNeeded();
		
		return false;
	}
	
	@Override
	public boolean onZoom(ZoomEvent newZoom) {
		return false;
	}
	
	@Override
	protected void drawTiles(ISafeCanvas canvas, MapView view, boolean shadow) {
		
		if (!active) {
			return;
		}
		
		try {
			drawer.draw(canvas, view, shadow);
		} catch (OutOfMemoryError e) {
		    // An OutOfMemoryError while drawing is reported through the renderer's map view
		    // context instead of ending the draw pass.
		    DisplayUtils.showOutOfMemory(instance.drawer.mapView.getContext(), e);
		}	
	}
	
	public static void setInfoView(TextView view) {
		infoView = view;
	}
	
	public static void refreshLayer(LayerHelper.DataSource dataSource) {

		// The source is refreshed by name first; then each pending source whose dataSource is the
		// same enum constant reloads. With no instance yet, only the first step runs.
		LayerHelper.refreshSource(dataSource.name());

		// Ga alle datasources af op zoek naar die source
		if(instance != null) {
			for(MeteoTidesSource dInfo : instance.pendingItems) {
				if(dataSource == dInfo.dataSource) {
					dInfo.load();
				}
			}
		}
	}
	
	public void setTimestamp(long timestamp, boolean recenter) {
		this.timestamp = timestamp;		
		drawer.markDirty(recenter);		
	}
	
	
	/* Schakelt de renderer in of uit en werkt de lagen bij */
	public class RedrawTask implements Runnable {
			
		@Override
		public void run() {

			// With no layers the renderer is switched off and no source or layer is touched.
			if(!(layers.size() > 0)) {
				drawer.enabled = false;
				return;
			}
			
			drawer.enabled = true;
			drawer.updateOverlay();
			
			for(MeteoTidesSource source : pendingItems) {
				source.resetInterpolation();
			}
						
			for(MeteoLayer layer : layers) {
				layer.release();
			}			
		}		
	}
	
	/* Ververst alle lagen; herhaalt tot het binnen de tijdslimiet lukt */
	public class RefreshTask implements Runnable {
		
		/**
		 * The refreshing flag makes a second run return at once while one is in progress. Each
		 * timeout, ConcurrentModificationException or OutOfMemoryError starts another attempt, so
		 * the loop ends only after a pass that finishes without them, or once the thread is
		 * interrupted.
		 */
		@Override
		public void run() {
			if(refreshing) {
				return;
			}
			
			refreshing = true;
			boolean done = false;
			while (!done && !Thread.currentThread().isInterrupted()) {
				try {
					ThreadTimeouts.runWithTimeout(new Runnable() {
						
						@Override
						public void run() {
							Log.d("MeteoTides", "createOverlay ");
							lastZoom = -1;
						
							ArrayList<MeteoLayer> activeLayers;
							// Cloned under the lock so the layers refresh without holding it;
							// updateSettings can rebuild the list meanwhile while this attempt
							// finishes on its copy.
							synchronized (layers) {
								activeLayers = (ArrayList<MeteoLayer>) layers
										.clone();
							}
							for (MeteoLayer layer : activeLayers) {
								layer.refresh();
							}
						}
					}, 10000L);

					done = true;
				} catch (ThreadTimeouts.TimeoutException te) {
					te.printStackTrace();
				} catch (ConcurrentModificationException cme) {
					Log.e("devtag", "ConcurrentModificationException bij tekenen meteo");
					cme.printStackTrace();
				} catch (OutOfMemoryError err) {
					DisplayUtils.showOutOfMemory(
							drawer.mapView.getContext(),
							err);
				}
			}			
			// Cleared once the loop ends by success or interrupt, so a later run can start.
			refreshing = false;
		}		
	}	
}
