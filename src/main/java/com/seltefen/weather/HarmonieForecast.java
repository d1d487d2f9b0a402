/*
 * Gives one Harmonie source per overlay, backed by the single file harmonie.grb. createSource
 * returns any pending HarmonieForecast; otherwise it registers this one and downloads the file
 * through refresh when it is absent, or reads it through load. load parses the GRIB file in the
 * background with a GribReader, and its callback prepares the grids, sets the time range and
 * redraws. updateViews reads the same file into a fresh reader through loadRecords.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.MeteoTidesActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

import java.io.File;

public class HarmonieForecast extends MeteoTidesSource {
		
	GribReader loader;
	
	public HarmonieForecast() {
		dataSource = LayerHelper.DataSource.harmonie;
	}
	
	@Override
	public MeteoTidesSource createSource(MeteoOverlay acquirer) {
		// Assigned before the search, so even an instance that is then discarded in favour of a
		// pending one refers to the overlay.
		this.activity = acquirer;
				
		DisplayUtils.printCallerName();
		
		//Search for an existing instance for this activity
		for(MeteoTidesSource p : this.activity.pendingItems) {
			if((p instanceof HarmonieForecast))
				return p;	//Found one, not need to create a new; 
		}
		
		dataSource = LayerHelper.DataSource.harmonie; 
		this.activity.pendingItems.add(this);
		this.version = 4;
		
		File file = new File( DisplayUtils.getExternalFilesDir() + "/seltefen/weather/harmonie.grb");
		// Only existence is checked; an existing file is loaded whatever its contents.
		if(!file.exists()) this.refresh(this);
		else this.load();

		return this;
	}

	@Override
	public void refresh(MeteoTidesSource machina) {
		DisplayUtils.printCallerName();
		GribDownloader p = new GribDownloader();
		// The machina argument is cast to ConnectionObserver, so refresh needs a source that
		// implements it.
		p.downloadHarmonie((ConnectionObserver)machina, (MeteoTidesActivity)null);
	}

	@Override
	public void load() {
		
		if (MainActivity.instance != null)
			MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loading) + " " + MainActivity.instance.getString(ResourceIds.StringIds.title_harmonie) + "...");
		
		loader = new GribReader("/seltefen/weather/harmonie.grb", this);
		loader.loadAsync(new Runnable(){

			@Override
			public void run() {
				if (MainActivity.instance != null)
					MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loaded));
				// prepareGrids runs after the asynchronous read has finished and before the time
				// range is set.
				loader.prepareGrids();
				initTimeRange();
				activity.drawer.requestRedraw();
			}});
	}

	public void updateViews() {
		GribReader file = new GribReader("/seltefen/weather/harmonie.grb", this);
		loadRecords(file);
	}

	@Override
	public long alignTime(long time) {
		// Adds 12 hours: 12 × 3,600,000 = 43,200,000 ms.
		return time + 3600000l*12;
	}

}
