/*
 * Builds a forecast source for one numbered model and keeps its data in the folder BSH_<code>. The
 * constructor picks the data source from the code, and createSource either returns a pending
 * instance with the same code or registers this one. A new instance then either downloads through
 * refresh, when the folder is missing or empty, or reads the folder through load. load parses the
 * folder in the background with a WeatherLoader; its callback sets the time range and redraws,
 * after which getShortRecordAt serves time steps from that loader.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

import java.io.File;
import java.util.EnumMap;

public class BshForecast extends MeteoTidesSource {
	
	/**
	 * Picks the data source in the constructor, names the storage folder and is the key
	 * createSource matches duplicates on.
	 */
	public int modelCode;
	private WeatherLoader loader;
	
	public BshForecast(int code){
		modelCode = code;
		// Only codes 39, 44, 43 and 38 set a data source; any other code leaves dataSource
		// unchanged.
		switch(code){
		case 39:
			dataSource = LayerHelper.DataSource.bsh_gbi;
			break;
		case 44:
			dataSource = LayerHelper.DataSource.bsh_gba;
			break;
		case 43:
			dataSource = LayerHelper.DataSource.bsh_bs;
			break;
		case 38:
			dataSource = LayerHelper.DataSource.bsh_ns;
		}
	}
	
	public MeteoTidesSource createSource(MeteoOverlay acquirer){
		DisplayUtils.printCallerName();
		
		//Search for an existing instance for this activity
		for(MeteoTidesSource p : acquirer.pendingItems) {
			if((p instanceof BshForecast) && (((BshForecast)p).modelCode == this.modelCode))
				return p;	//Found one, not need to create a new; 
		}
		
		// Set only after the search, so an instance that is discarded for a duplicate code stays
		// unattached.
		this.activity = acquirer;
		acquirer.pendingItems.add(this);
		
		version = 2;
		File f = new File( DisplayUtils.getExternalFilesDir() + "/seltefen/weather/BSH_" + modelCode);
		// A folder that exists but holds no files is treated like a missing one and downloaded
		// again.
		if (!f.exists() || f.listFiles().length <= 0) 
			this.refresh(this);
		else
			this.load();
		
		return this;
	}

	
	public void refresh(MeteoTidesSource machina) {
		GribDownloader p = new GribDownloader();
		p.getBSHCurrents2(machina, modelCode, null);
	}
	
	public void load(){
		
		if (MainActivity.instance != null)
			MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loading) + " " + MainActivity.instance.getString(ResourceIds.StringIds.title_bsh) + "...");
		
		loader = new WeatherLoader(this);
		String path = "BSH_" + modelCode;
		loader.loadAsync(path, new Runnable(){

			@Override
			public void run() {
				if (MainActivity.instance != null)
					MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loaded));
				// Runs in the completion callback, so initTimeRange and the redraw happen after
				// the asynchronous read.
				initTimeRange();
				activity.drawer.requestRedraw();
			}});
	}
	
	public void updateViews(){
		loadFile(new File( DisplayUtils.getExternalFilesDir() + "/seltefen/weather/BSH_" + modelCode));		
	}

	@Override
	public EnumMap<DataType, short[]> getShortRecordAt(int index) {
		// Depends on load having created the loader.
		return loader.getTimeStep(index);
	}

	@Override
	public long alignTime(long time) {
		// Adds 18 hours: 18 × 3,600,000 = 64,800,000 ms, computed as a long.
		return time + 3600000l*18;
	}


}
