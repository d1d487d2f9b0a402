/*
 * Gives one wave source per region model, keyed by its data source. fileNameFor maps each region
 * to a base file name, and each path used here is /seltefen/weather/<base>.grb. createSource
 * reuses a pending instance with the same data source; otherwise it registers this one and
 * downloads the file through refresh when it is missing, or loads it. load reads the GRIB file
 * asynchronously with a GribReader, prepares the grids, sets the time range and redraws.
 * updateViews reads the same file through loadRecords.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

import java.io.File;

public class RwsWavesForecast extends MeteoTidesSource {	
	GribReader loader;

	public static String fileNameFor(LayerHelper.DataSource modeltype){
		
		String baseName = "";
		
		// Six data sources have a name; any other value returns the empty string, which makes the
		// path /seltefen/weather/.grb.
		switch(modeltype){
			case rwswaves_ns: 	baseName = "swan_dcsm";
								break;
			case rwswaves_ym: 	baseName = "waves_ijsselmeer_fews";
								break;
			case rwswaves_mm: 	baseName = "waves_markermeer_fews";
								break;
			case rwswaves_gem: 	baseName = "waves_gooi_eem_meer_fews";
								break;
			case rwswaves_kvm: 	baseName = "waves_ketel_vosse_meer_fews";
								break;
			case rwswaves_zm: 	baseName = "waves_zwartemeer_fews";
								break;
			default:
		}
		
		return baseName;
		
	}
	
	public static String waveName = "RWSWaves";
	public static String waveDir = "/seltefen/weather/RWSWaves";

	/**
	 * The data source chooses the file through fileNameFor and is the key for duplicates in
	 * createSource.
	 */
	public RwsWavesForecast(LayerHelper.DataSource dataSource){
		this.dataSource = dataSource;
	}
	
	public MeteoTidesSource createSource(MeteoOverlay acquirer) {
		DisplayUtils.printCallerName();
		
		//Search for an existing instance for this activity
		for(MeteoTidesSource p : acquirer.pendingItems) {
			// Data sources are enum constants, so == matches the same region.
			if((p instanceof RwsWavesForecast) && ((RwsWavesForecast)p).dataSource == this.dataSource )
				return p;	//Found one, not need to create a new; 
		}
		
		this.activity = acquirer;
		acquirer.pendingItems.add(this);
		this.version = 4;
		
		File file = new File( DisplayUtils.getExternalFilesDir() + "/seltefen/weather/" + RwsWavesForecast.fileNameFor(this.dataSource) + ".grb");
		// Only existence is checked; an existing file is loaded whatever its contents.
		if(!file.exists()) this.refresh(this);
		else this.load();

		return this;
	}

	@Override
	public void refresh(MeteoTidesSource acquirer) {
		// Downloads this model's wave file, and is skipped without a map view.
		if (activity.drawer.mapView!= null){
			GribDownloader p= new GribDownloader();
			p.downloadKustfijnFile(acquirer, null, fileNameFor(dataSource));
		}
	}

	@Override
	public void load() {
		
		if (MainActivity.instance != null)
			MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loading) + " " + MainActivity.instance.getString(ResourceIds.StringIds.title_rws_waves) + "...");
		
		// Passes the path relative to the external files directory, like the other GribReader
		// calls here, while createSource prepends the directory for its check.
		loader = new GribReader("/seltefen/weather/" + RwsWavesForecast.fileNameFor(this.dataSource) + ".grb", this);
		loader.loadAsync(new Runnable(){

			@Override
			public void run() {
				if (MainActivity.instance != null)
					MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loaded));
				// prepareGrids runs after the asynchronous read and before the time range is set.
				loader.prepareGrids();
				RwsWavesForecast.super.initTimeRange();
				activity.drawer.requestRedraw();
			}});
	}

	public void updateViews(){
		loadRecords(new GribReader("/seltefen/weather/" + RwsWavesForecast.fileNameFor(this.dataSource) + ".grb", this));
	}

	@Override
	public long alignTime(long time) {
		// Adds 12 hours: 12 × 3,600,000 = 43,200,000 ms.
		return time + 3600000l*12;
	}
}
