/*
 * Wraps a user-imported GRIB file stored under /seltefen/weather/imported/, with one instance per
 * file label. createSource reuses a pending instance with an equal label; otherwise it registers
 * this one and loads the file only when the file exists. There is no download, so refresh only
 * logs the caller. load reads the file asynchronously with a GribReader and then prepares grids,
 * sets the time range and redraws. updateViews picks a reader by file extension, and savePrefs
 * stores a reference value and parameter ids in the overlay's preferences under keys built from
 * the label.
 */
package com.seltefen.weather;

import android.content.SharedPreferences;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;

public class ImportedForecast extends MeteoTidesSource {
	
	public String fileLabel="";
	GribReader loader;
	/**
	 * Relative to the external files directory: load passes it to GribReader as it is, while
	 * createSource and updateViews prepend the directory themselves.
	 */
	public final String filePath;
	public ArrayList<Integer> paramIds = new ArrayList<Integer>();
	
	public ImportedForecast(String label){
		dataSource = LayerHelper.DataSource.imported;
		fileLabel = label;
		filePath = "/seltefen/weather/imported/"+ fileLabel;
	}
	
	@Override
	public MeteoTidesSource createSource(MeteoOverlay acquirer) {
		DisplayUtils.printCallerName();
		
		//Search for an existing instance for this activity
		for(MeteoTidesSource p : acquirer.pendingItems) {
			// Labels are compared with equals, so two imports share an instance only when their
			// labels match exactly, case included.
			if((p instanceof ImportedForecast) && (fileLabel.equals(((ImportedForecast)p).fileLabel)))
				return p;	//Found one, not need to create a new; 
		}
		
		this.activity = acquirer;
		this.activity.pendingItems.add(this);
		this.version = 4;
		
		File file = new File( DisplayUtils.getExternalFilesDir() + filePath);
		// A missing file leaves the instance registered but without a loader.
		if(file.exists())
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
			MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loading) + " " + fileLabel + "...");
		
		loader = new GribReader(filePath, this);
		loader.loadAsync(new Runnable(){

			@Override
			public void run() {
				if (MainActivity.instance != null)
					MainActivity.showShortToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_loaded));

				loader.prepareGrids();
				ImportedForecast.super.initTimeRange();
				activity.drawer.requestRedraw();
			}});
	}

	public void updateViews() {
		// Takes the text after the last dot; a label with no dot gives the whole label, e.g.
		// "forecast" stays "forecast", which reaches neither branch.
		String extension = fileLabel.substring(fileLabel.lastIndexOf(".")+1);
		// Extensions are compared case-sensitively, so "GRB" falls through and nothing is read.
		if(extension.equals("grb") || extension.equals("grib")){
			GribReader file = new GribReader(filePath,this);
			loadRecords(file);
		}
		else if(extension.equals("grib2") || extension.equals("grb2")){
			File file = new File(DisplayUtils.getExternalFilesDir() + filePath);
			loadFile(file);
		}		
	}

	@Override
	public EnumMap<DataType, short[]> getShortRecordAt(int index) {
		return loader.getLayer(index);
	}
	
	@Override
	public long alignTime(long time) {
		return 0L;
	}
	
	/**
	 * Writes importedFile_<label> with reference and importedFile_<label>_paramIDs with the ids
	 * joined by semicolons; nothing is saved while no MeteoOverlay instance exists.
	 */
	void savePrefs(long reference, ArrayList<Integer> sourceIDs) {
		if (MeteoOverlay.instance != null) {
			SharedPreferences.Editor editor = MeteoOverlay.instance.preferences.edit();

			editor.putLong("importedFile_"+this.fileLabel, reference);
			String joinStr = "";
			for (Integer code : sourceIDs)
				joinStr += ";" + code.intValue();
			// Drops the leading separator: ids 3 and 7 build ";3;7" and store "3;7", while an
			// empty list stores an empty string.
			if (joinStr.length() > 1) joinStr = joinStr.substring(1);
			editor.putString("importedFile_"+this.fileLabel + "_paramIDs", joinStr);

			// commit writes the edits synchronously before returning.
			editor.commit();
		}
	}

}
