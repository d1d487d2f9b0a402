/*
 * Provides one NOAA wave forecast source per overlay, stored in the NOAAWaves folder. createSource
 * reuses any pending NoaaWavesForecast; otherwise it registers this one and downloads through
 * refresh when the folder is missing or empty, or loads it otherwise. refresh requests wave data
 * for the current map view and does nothing without one. load reads the folder in the background
 * with a WeatherLoader, then sets the time range and redraws; getShortRecordAt serves its time
 * steps.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

import java.io.File;
import java.util.EnumMap;

public class NoaaWavesForecast extends MeteoTidesSource {
	
	WeatherLoader loader;

	
	/**
	 * waveName is the folder name passed to WeatherLoader, and waveDir is the same folder relative
	 * to the external files directory.
	 */
	public static String waveName = "NOAAWaves";
	public static String waveDir = "/seltefen/weather/NOAAWaves"; 

	public NoaaWavesForecast(){
		dataSource = LayerHelper.DataSource.noaawaves;
	}
	
	public MeteoTidesSource createSource(MeteoOverlay acquirer){
		DisplayUtils.printCallerName();
		
		//Search for an existing instance for this activity
		for(MeteoTidesSource p : acquirer.pendingItems) {
			if(p instanceof NoaaWavesForecast)
				return p;	//Found one, not need to create a new; 
		}
		
		this.activity = acquirer;
		acquirer.pendingItems.add(this);
		
		version = 4;
		// Spells the path out instead of using waveDir, so changing waveDir does not change this
		// existence check.
		File f = new File( DisplayUtils.getExternalFilesDir() + "/seltefen/weather/NOAAWaves");
		if (!f.exists() || f.listFiles().length == 0) this.refresh(this);
		else this.load();
		
		return this;		
	}

	@Override
	public void refresh(MeteoTidesSource acquirer) {
		
		// Without a map view no download is requested.
		if (activity.drawer.mapView!= null){
			GribDownloader p= new GribDownloader();
			p.getNOAAWavesForView(acquirer, activity.drawer.mapView);
		}
	}

	@Override
	public void load() {
		
		if (MainActivity.instance != null)
			MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loading) + " " + MainActivity.instance.getString(ResourceIds.StringIds.title_noaa_waves) + "...");
		
		loader = new WeatherLoader(this);
		loader.loadAsync(waveName, new Runnable(){

			@Override
			public void run() {
				if (MainActivity.instance != null)
					MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loaded));
				NoaaWavesForecast.super.initTimeRange();
				activity.drawer.requestRedraw();
			}});
		
	}
	
	public void updateViews(){
		
		File file = new File(DisplayUtils.getExternalFilesDir() + waveDir);		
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
