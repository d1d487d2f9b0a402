/*
 * Tide source that reads station files through TideFileLoader. createSource reuses any pending
 * NlTidesLoaderForecast or registers this one and loads at once. load builds the loader, whose
 * constructor reads the header of every tide file synchronously; sample heights are read later,
 * per series, on demand. refresh only logs the caller and updateViews does nothing.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

public class NlTidesLoaderForecast extends MeteoTidesSource {
	
	TideFileLoader tideLoader;
	
	public NlTidesLoaderForecast(){
	}

	@Override
	public MeteoTidesSource createSource(MeteoOverlay acquirer) {
		DisplayUtils.printCallerName();
		
		//Search for an existing instance for this activity
		for(MeteoTidesSource p : acquirer.pendingItems) {
			if((p instanceof NlTidesLoaderForecast))
				return p;	//Found one, not need to create a new; 
		}
		
		this.activity = acquirer;
		this.activity.pendingItems.add(this);
		this.load();
		
		return this;
	}

	@Override
	public void refresh(MeteoTidesSource machina) {
		DisplayUtils.printCallerName();
	}

	@Override
	public void load() {
		
		if (MainActivity.instance != null)
			MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loading) + " " + MainActivity.instance.getString(ResourceIds.StringIds.title_nltides) + "...");
		
		// Replaces any earlier loader, so calling load again rescans the tides folder.
		tideLoader = new TideFileLoader();
	}

	@Override
	public void updateViews() {
		
	}

	@Override
	public long alignTime(long time) {
		return 0L;
	}
}
