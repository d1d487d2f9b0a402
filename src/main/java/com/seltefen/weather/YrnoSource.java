/*
 * Weather source for one of two labelled regions, backed by a cached GRIB file. createSource
 * registers it as pending and either fetches station data or reads the cached file. The
 * asynchronous read ends by preparing grids, setting the time range and redrawing.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.util.DisplayUtils;

import java.io.File;
import java.util.EnumMap;

public class YrnoSource extends MeteoTidesSource {
	GribReader loader;
	String label="";
	/**
	 * Only "yrno_ne" and "yrno_ce" set a data source. Any other label prints a message and leaves
	 * dataSource unassigned here.
	 */
	public YrnoSource(String label){
		this.label=label;
		if (!(label.equals("yrno_ne") || label.equals("yrno_ce")))
			System.out.println("Label for Yr.no source invalid"); 
		if (label.equals("yrno_ne"))
			this.dataSource = LayerHelper.DataSource.yrno_ne;
		if (label.equals("yrno_ce"))
			this.dataSource = LayerHelper.DataSource.yrno_ce;
	}
	
	@Override
	public MeteoTidesSource createSource(MeteoOverlay activity){
		DisplayUtils.printCallerName();
		for (MeteoTidesSource g:activity.pendingItems){ //check for already loading YrnoSource
			if (g instanceof YrnoSource && label.equals(((YrnoSource)g).label))
				return g;
		}
		this.activity=activity;		
		activity.pendingItems.add(this);
		version=4;
		if (!new File(DisplayUtils.getExternalFilesDir()+"/seltefen/weather/"+"grib_"+label+".grb").exists()){
			refresh(this);
		} else {
			load();
		}
		// Set only on a newly registered source, after the fetch or read has been started.
		precipitationCumulative=true;
		return this;
	}

	@Override
	public void refresh(MeteoTidesSource dest){
		DisplayUtils.printCallerName();
		// Unlike the ugrib source, refresh does not check for a map view before fetching.
		new GribDownloader().fetchStations(dest,label, null);
	}

	@Override
	public void load() {
		if (MainActivity.instance!=null){
			// An unknown label shows no loading toast but is still loaded.
			if (label.equals("yrno_ne"))
			MainActivity.showShortToast(
					MainActivity.instance.getString(
							R.string.meteotides_loading)+
							" "+MainActivity.instance.getString(
									R.string.title_yrno_ne)+
									"...");
			if (label.equals("yrno_ce"))
				MainActivity.showShortToast(
						MainActivity.instance.getString(
								R.string.meteotides_loading)+
								" "+MainActivity.instance.getString(
										R.string.title_yrno_ce)+
										"...");
		}
		loader=new GribReader(this,label);
		loader.loadAsync(new Runnable(){
			@Override
			public void run() {
				if (MainActivity.instance!=null)
					MainActivity.showShortToast(MainActivity.instance.getString(R.string.meteotides_loaded));
				loader.prepareGrids();
				YrnoSource.super.initTimeRange();
				activity.drawer.requestRedraw();
			}
		});
	}

	@Override
	public EnumMap<DataType, short[]> getShortRecordAt(int index) {
		return loader.getLayer(index);
	}
	
	@Override
	public void updateViews(){
		loadFromPath(label);
	}
	
	@Override
	public long alignTime(long time){
		// Shifts by 14 h, which is 50,400,000 ms.
		return time+14*60*60*1000;
	}
}
