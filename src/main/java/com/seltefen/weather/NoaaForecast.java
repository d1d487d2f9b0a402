/*
 * Provides one NOAA forecast source per overlay, stored in the NOAA folder. createSource reuses
 * any pending NoaaForecast; otherwise it registers this one and downloads through refresh when the
 * folder is missing or empty, or loads it otherwise. refresh asks GribDownloader for data for the
 * current map view, so it needs the drawer to have a map view. load reads the folder in the
 * background with a WeatherLoader, then sets the time range and redraws; getShortRecordAt serves
 * its time steps.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

import java.io.File;
import java.util.EnumMap;

public class NoaaForecast extends MeteoTidesSource {	
	WeatherLoader loader;

	public NoaaForecast(){
		dataSource = LayerHelper.DataSource.noaa;
	}
	
	public MeteoTidesSource createSource(MeteoOverlay acquirer){
		DisplayUtils.printCallerName();
		
		//Search for an existing instance for this activity
		for(MeteoTidesSource p : acquirer.pendingItems) {
			if(p instanceof NoaaForecast)
				return p;	//Found one, not need to create a new; 
		}
		
		this.activity = acquirer;
		acquirer.pendingItems.add(this);
		
		version = 4;
		File f = new File( DisplayUtils.getExternalFilesDir() + "/seltefen/weather/NOAA");
		// An existing but empty folder is downloaded again rather than loaded.
		if (!f.exists() || f.listFiles().length == 0) this.refresh(this);
		else this.load();
		
		return this;		
	}

	@Override
	public void refresh(MeteoTidesSource acquirer) {
		// Nothing is downloaded while the drawer has no map view, so the folder stays as it is
		// until a later refresh.
		if (activity.drawer.mapView != null){
			GribDownloader p = new GribDownloader();
			p.getNOAAGribForView(acquirer, activity.drawer.mapView);
		}
	}

	@Override
	public void load() {
		
		if (MainActivity.instance != null)
			MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loading) + " " + MainActivity.instance.getString(ResourceIds.StringIds.title_noaa) + "...");
		
		loader = new WeatherLoader(this);
		String path = "NOAA";
		loader.loadAsync(path, new Runnable(){

			@Override
			public void run() {
				if (MainActivity.instance != null)
					MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loaded));
				NoaaForecast.super.initTimeRange();
				activity.drawer.requestRedraw();
			}});
		
	}
	
	public void updateViews(){
		
		File file = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/NOAA");		
		loadFile(file);
	}

	@Override
	public EnumMap<DataType, short[]> getShortRecordAt(int index) {
		// Depends on load having created the loader.
		return loader.getTimeStep(index);
	}
	
	@Override
	public long alignTime(long time) {
		// Adds 12 hours: 12 × 3,600,000 = 43,200,000 ms.
		return time + 3600000l*12;
	}
}
