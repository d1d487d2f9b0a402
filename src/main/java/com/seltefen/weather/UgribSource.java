/*
 * Weather source backed by one cached GRIB file. createSource registers it as pending and then
 * either downloads the file or reads it. The read finishes asynchronously by preparing grids,
 * setting the time range and redrawing.
 */
package com.seltefen.weather;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.util.DisplayUtils;

import java.io.File;
import java.util.EnumMap;

public class UgribSource extends MeteoTidesSource {
	GribReader loader;
	String label = "ugrib";

	public UgribSource(){
		this.dataSource = LayerHelper.DataSource.ugrib;	
		
	}
	
	@Override
	public MeteoTidesSource createSource(MeteoOverlay activity){
		DisplayUtils.printCallerName();
		for (MeteoTidesSource g:activity.pendingItems){ //check for already loading UgribSource
			if (g instanceof UgribSource && label.equals(((UgribSource)g).label))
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
		return this;
	}
	
	@Override
	public void refresh(MeteoTidesSource dest){
		DisplayUtils.printCallerName();
		// With no map view nothing is downloaded.
		if (activity.drawer.mapView!=null)
			new GribDownloader().updateGribForView(dest,label,activity.drawer.mapView);
	}

	@Override
	public void load() {
		if (MainActivity.instance!=null)
			MainActivity.showShortToast(
					MainActivity.instance.getString(
							R.string.meteotides_loading)+
							" "+MainActivity.instance.getString(
									R.string.title_ugrib)+
									"...");
		
				loader=new GribReader(this,label);
				
				loader.loadAsync(new Runnable(){
				@Override
				public void run() {
					if (MainActivity.instance!=null)
						MainActivity.showShortToast(MainActivity.instance.getString(R.string.meteotides_loaded));
					// Grids are prepared before the time range is set and the map redrawn, all
					// after the file has been read.
					loader.prepareGrids();
					UgribSource.super.initTimeRange();
					activity.drawer.requestRedraw();
				}
			});
						
	}

	@Override
	
	public void updateViews(){
		loadFromPath(label);
	}
	@Override
	public EnumMap<DataType, short[]> getShortRecordAt(int index) {
		return loader.getLayer(index);
	}
	
	@Override
	public long alignTime(long time){
		// Shifts by 4 h 45 min plus 6 h, which is 10 h 45 min or 38,700,000 ms.
		return time+4*60*60*1000 +45*60*1000 +6*60*60*1000;
	}

}
