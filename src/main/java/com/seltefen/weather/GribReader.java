/*
 * Reads GRIB weather files from external storage into GribRecord lists, groups the records by
 * valid time in whole minutes, and turns each time's records into scaled short arrays per DataType
 * stored on the parent MeteoTidesSource. The expected order is loadAsync or parseFile to fill
 * records, then prepareGrids. prepareGrids hands those records to recordsByTimestamp, fills the
 * sorted grid.times and starts GridLoadTask, which sets the grid coordinates before building every
 * layer in the background. getLayer builds a layer on demand when the background task has not
 * reached it yet. buildLayer is synchronized and returns early for built layers, so each layer is
 * built once. readValues only scans record bounds and keeps no records.
 */
package com.seltefen.weather;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;
import com.seltefen.weather.MeteoTidesSource.DataType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Set;

public class GribReader {
	/**
	 * Filled by prepareGrids; buildLayer sets an entry's value to null once its layer is built, so
	 * the raw records can be released.
	 */
	protected HashMap<Integer,ArrayList<GribRecord>> recordsByTimestamp;
	/**
	 * Set by parseFile and taken over by groupByTimestamp, which copies it and sets it to null
	 * while holding the lock on this.
	 */
	private ArrayList<GribRecord> records;
	MeteoTidesSource grid;
	private String fileName;
	/**
	 * Stays -1 until readValues measures the file.
	 */
	public long fileLength = -1;
     
	/**
	 * The post returns at once, so the class load happens later on the main thread, whatever
	 * thread runs this constructor.
	 */
	private GribReader(MeteoTidesSource parent) {
		this.grid = parent;       
		/*
		 * Forces the AsyncTask class to be loaded and initialized on the main thread.
		 */
		Handler handler=new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){
			   public void run(){
				try {
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			   }
			});
	}
         
	public GribReader(String fileName, MeteoTidesSource parent) {
		this(parent);
		this.fileName = fileName;
	}

	public GribReader(MeteoTidesSource parent, String modelResultId) {
		this(parent);
		// Relative path; readValues and parseFile prepend the external files directory.
		fileName = "/seltefen/weather/grib_" + modelResultId + ".grb";
	}

	/**
	 * Counts the records for which GribRecord.readBounds returns true, passing the three
	 * out-parameters to each call. Returns false when storage is not mounted, when the file cannot
	 * be opened (the exception is printed), or when no record is read.
	 */
	public boolean readValues(int[] dbMinMax, double[] latMinMax, ArrayList<Integer> timeResults) {
		int count = 0;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			InputStream sgm = null;
			try {
				File f = new File(DisplayUtils.getExternalFilesDir() + fileName);
				
				fileLength = f.length();
				sgm = new BufferedInputStream(new FileInputStream(f));
				while (GribRecord.readBounds(sgm, dbMinMax, latMinMax, timeResults)) {
					count += 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (sgm != null) {
					try { sgm.close(); } catch (Exception e) { e.printStackTrace(); }
				}
			}
		}
		return count > 0;
	}

	/**
	 * does file loading in background task
	 */
	public void loadAsync(Runnable callback) {
		// The pool executor lets the parse run alongside other AsyncTasks; the callback runs later
		// from onPostExecute.
		new FileLoadTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}
	
	public void parseDefaultFile() {
		parseFile("");
	}

	/**
	 * An empty name selects the default path built from this.fileName.
	 */
	public void parseFile(String fileName) {
        if (fileName.length() == 0) {
        	fileName = DisplayUtils.getExternalFilesDir() + this.fileName;
        }
        
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			InputStream is = null;
			try {
		        File f = new File(fileName);
		        is = new BufferedInputStream(new FileInputStream(f));
				
				// A one-element array is passed to every parseRecord call, so a bitmap stored in
				// it by one call is still there for the next.
				BitSet[] prevBitmap = new BitSet[] { null };
				records = new ArrayList<GribRecord>();
				GribRecord r;
				// Reading stops at the first null or not-loaded record; anything after it in the
				// file is ignored.
				while ((r = GribRecord.parseRecord(is, prevBitmap)) != null
						&& r.loaded
				) {
					records.add(r);
				}
				System.out.println("nr. of records: " + records.size());
				SimpleDateFormat sdf = new SimpleDateFormat();
				// Needs at least one record; with none, get(0) throws and the catch below prints
				// the exception.
				System.out.println("date: " + sdf.format(records.get(0).productSection.baseTime.getTime()));
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try { is.close(); } catch (Exception e) { e.printStackTrace(); }
				}
			}
        }
	}

	/**
	 * Must follow a completed parse, because groupByTimestamp consumes records. A null value in
	 * shortRecordsByTime marks a time whose layer is not built yet.
	 */
	public void prepareGrids() {
		DisplayUtils.printCallerName();
		grid.validMasks.clear();
		grid.shortRecordsByTime = new SparseArray<EnumMap<MeteoTidesSource.DataType,short[]>>();
		recordsByTimestamp = groupByTimestamp();

		grid.times = new int[recordsByTimestamp.size()];
			
		Object[] times = recordsByTimestamp.keySet().toArray();
		for (int i = 0; i < times.length; i++) {
			grid.times[i] = (int)times[i];
		}
		// Sorted ascending so getLayer's index maps to chronological order.
		Arrays.sort(grid.times);
			
		for (int time : recordsByTimestamp.keySet()) {
			grid.shortRecordsByTime.put(time, null);
		}
		new GridLoadTask()
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //run in parallel with other tasks
	}
	
	/**
	 * Because records is nulled after copying, a second call returns an empty map. Records whose
	 * valid times round to the same minute share one list.
	 */
	public HashMap<Integer, ArrayList<GribRecord>> groupByTimestamp() {
		ArrayList<GribRecord> gribRecordList;
		HashMap<Integer, ArrayList<GribRecord>> results = new HashMap<Integer, ArrayList<GribRecord>>();


		synchronized (this) {
			if (records == null || records.size() == 0) {
				Log.e("GribReader","fout bij inlezen gribs: gribRecordList.size() == 0");
				return results;
			}
			gribRecordList = new ArrayList<GribRecord>(records);
			records = null;
		}

		for (GribRecord r : gribRecordList) {
			System.out.println("time: " + r.productSection.validTime.getTimeInMillis() + " \t" + toMinutes(r.productSection.validTime.getTimeInMillis()));
			// Example: a valid time of 90,000 ms is 1.5 minutes, which rounds to key 2.
			int key = toMinutes(r.productSection.validTime.getTimeInMillis());
			if (results.containsKey(key))
				results.get(key).add(r);
			else {
				ArrayList<GribRecord> recordsList = new ArrayList<GribRecord>();
				recordsList.add(r);
				results.put(key, recordsList);
			}
		}
		return results;
	}
 
	/**
	 * Math.round rounds halves up, so 150,000 ms (2.5 minutes) gives 3.
	 */
	int toMinutes(long millis) {
		double minutes = (double) millis/(60.0*1000.0);
		return (int) Math.round(minutes);
	}
 
	/**
	 * Takes the grid shape from the first record of whichever key the HashMap yields first; it
	 * returns early when there are no records, when either axis has fewer than two points, or when
	 * there are no coordinates.
	 */
	public void initCoordinates(){

		DisplayUtils.printCallerName();
		if (recordsByTimestamp.size() == 0) {
			Log.e("GribReader","loadGrid(): Crash report workaround: recordsetsByTimestamp.size() == 0");
			return;
		}

		GribRecord last = recordsByTimestamp.get(recordsByTimestamp.keySet().toArray()[0]).get(0);

		int numX = last.gridDefinition.columns;
		int numY = last.gridDefinition.rows;

		if (numX < 2 || numY < 2)
			return;

		// Coordinates come as interleaved pairs, row by row: longitude i is at 2*i in the first
		// row, and latitude j is at the first column of row j, index numX*2*j+1. With numX = 3,
		// row 1's latitude is at index 7.
		double[] coords = last.gridDefinition.getCoordinates();
		if (coords.length == 0) {
			Log.e("GribReader","loadGrid(): Crash report workaround: coords.length == 0");
			return;
		}
                 
		grid.longitudes = new double[numX];
		grid.latitudes = new double[numY];

		for (int i = 0; i < numX; i++)
			grid.longitudes[i] = coords[2 * i];
		for (int i = 0; i < numY; i++)
			grid.latitudes[i] = coords[numX*2 * i + 1];
         
		// Spacings use indices 0 and 1, which the size check above guarantees.
		grid.minLongitude = java.lang.Math.abs(grid.longitudes[1] - grid.longitudes[0]);
		grid.maxLongitude = java.lang.Math.abs(grid.latitudes[1] - grid.latitudes[0]);

		grid.gridWidth = numX;
        grid.gridHeight = numY;
	}
 
	/**
	 * Builds the scaled short layers for the records with the given timestamp key.
	 */
	public synchronized void buildLayer(int layerId) {
		DisplayUtils.printCallerName();
		// Already built, whether by GridLoadTask or an earlier getLayer call.
		if (grid.shortRecordsByTime.get(layerId) != null) {
			return;
		}
		ArrayList<GribRecord> recordsetLayer = recordsByTimestamp.get(layerId);
		EnumMap<MeteoTidesSource.DataType,short[]> shortLayer = new EnumMap<MeteoTidesSource.DataType,short[]>(MeteoTidesSource.DataType.class);

		// Only parameters found in typeByCode get an array. Parameter 100 also gets a
		// WavesHeightYComp array, which case 107 fills alongside its X component.
		for (GribRecord r : recordsetLayer)  {
			MeteoTidesSource.DataType dataType = grid.typeByCode.get(r.productSection.parameterIndex);
			if (dataType != null) { //NIET in lagen tonen waarvan je het datatype niet weet
				shortLayer.put(dataType, new short[grid.gridWidth * grid.gridHeight]);
				if (r.productSection.parameterIndex == 100)
					shortLayer.put(MeteoTidesSource.DataType.WavesHeightYComp, new short[grid.gridWidth * grid.gridHeight]);
			}
		}

		// The mask comes from the first record only and is stored per layer.
		if (recordsetLayer.get(0).productSection.hasBitmap) {
			grid.validMasks.put(layerId, recordsetLayer.get(0).bitmap);
		} else {
			grid.validMasks.put(layerId, new java.util.BitSet());
		}

		double sin_direction;
		double cos_direction;
		double height;

		GribRecord waveHeightRecord = null;
		// A cell is written when there is no mask, the mask is empty, or its bit is set; other
		// cells keep their default of 0.
		for (int k = 0; k < grid.gridWidth * grid.gridHeight; k++) {
			if (grid.validMasks == null || grid.validMasks.get(layerId) == null ||
					grid.validMasks.get(layerId).length() == 0 || grid.validMasks.get(layerId).get(k)) {
				for (GribRecord r : recordsetLayer) {

					try {
						switch (r.productSection.parameterIndex) {
						case 33: 
							shortLayer.get(DataType.WindXComp)[k] = (short)(r.getValues()[k] * grid.scaleFactors.get(DataType.WindXComp)); break;
						case 34:
							shortLayer.get(DataType.WindYComp)[k] = (short)(r.getValues()[k] * grid.scaleFactors.get(DataType.WindYComp)); break;
						case 11:     // temp
							shortLayer.get(DataType.Temperature)[k] = (short)((float) (r.getValues()[k] - 273.15) * grid.scaleFactors.get(DataType.Temperature)); break;
						case 2:      // pressure
							shortLayer.get(DataType.Pressure)[k] = (short)(r.getValues()[k] / 100.0f * grid.scaleFactors.get(DataType.Pressure)); break;
						case 61:    //precipitation
							shortLayer.get(DataType.Precipitation)[k] = (short)(r.getValues()[k] / 3.0f * grid.scaleFactors.get(DataType.Precipitation)); break;
						case 71: //cloudcover
							shortLayer.get(DataType.CloudCover)[k] = (short)(r.getValues()[k] * grid.scaleFactors.get(DataType.CloudCover)); break;
						case 49: //current u
							shortLayer.get(DataType.CurrentU)[k] = (short)(r.getValues()[k] * grid.scaleFactors.get(DataType.CurrentU)); break;
						case 50: //current v
							shortLayer.get(DataType.CurrentV)[k] = (short)(r.getValues()[k] * grid.scaleFactors.get(DataType.CurrentV)); break;
						case 107: // wave direction, combined with the wave height record (100) into x/y components
							if (waveHeightRecord == null) { // look up the wave height record once per timestamp
								for (GribRecord r_ : recordsetLayer) {
									if (r_.productSection.parameterIndex == 100 ) {
										waveHeightRecord = r_;
										break;
									}
								}
							}
							if (waveHeightRecord != null) {
								// Example: direction 90 and height 2 give sin 1 and cos 0, so the
								// X component is 2 times its scale and the Y component about 0.
								double direction = r.getValues()[k];
								height =          waveHeightRecord.getValues()[k];

								direction = (float) Math.toRadians(direction);
								sin_direction = Math.sin(direction);
								cos_direction= (float) (height * Math.cos(direction));
								shortLayer.get(DataType.WavesHeightYComp)[k] = (short)((float) cos_direction * grid.scaleFactors.get(DataType.WavesHeightYComp));
								shortLayer.get(DataType.WavesHeightXComp)[k] = (short)((float) (sin_direction * height) * grid.scaleFactors.get(DataType.WavesHeightXComp));
							}
							break;
						case 108: 
							shortLayer.get(DataType.WavesPeriod)[k] = (short)(r.getValues()[k] * grid.scaleFactors.get(DataType.WavesPeriod)); break;
						}
					}
					catch (OutOfMemoryError ome) {
						DisplayUtils.showOutOfMemory(grid.activity.drawer.mapView != null ? grid.activity.drawer.mapView.getContext() : null, ome);
					}
				}
			}
		}
		// Publish the layer first, then drop its source records to free memory.
		grid.shortRecordsByTime.put(layerId, shortLayer);
		recordsByTimestamp.put(layerId, null);
	}


	public EnumMap<DataType, short[]> getLayer(int layerId) {
		// layerId is an index into the sorted times, not a timestamp; an index out of range
		// returns null. If GridLoadTask is building the same layer, the synchronized buildLayer
		// waits for it and then returns early.
		if (layerId >= 0 && layerId < grid.times.length) {
			if (grid.shortRecordsByTime.get(grid.times[layerId]) == null)
				buildLayer(grid.times[layerId]);
			return grid.shortRecordsByTime.get(grid.times[layerId]);
		}
		else
			return null;
	}

	/**
	 * Parses the default file on a pool thread and reports the result on the main thread.
	 */
	class FileLoadTask extends AsyncTask<Void, String, Void> {
		Runnable callback;
		boolean outOfMemory = false;

		public FileLoadTask(Runnable callback) {
			this.callback = callback;
		}

		// Note that we do NOT call the callback object's methods
		// directly from the background thread.
		@Override
		protected Void doInBackground(Void... ignore) {
			try {
				parseDefaultFile(); // parseDefaultFile() parses GribReader.fileName
			} catch (OutOfMemoryError ome) {
				DisplayUtils.showOutOfMemory(grid.activity.drawer.mapView != null ? grid.activity.drawer.mapView.getContext() : null, ome);
				outOfMemory = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void ignore) {
			// Exceptions inside parseFile are caught there, so the callback still runs when
			// nothing was loaded; only an OutOfMemoryError skips it.
			if (!outOfMemory) {
				Log.d("GribReader","LoadGribFileTask.onPostExecute");
				this.callback.run();
			} else {
				MainActivity.showLongToast(MainActivity.instance.getString(ResourceIds.StringIds.meteotides_out_of_memory));    			
			}

			super.onPostExecute(ignore);
		}
	}

	class GridLoadTask extends AsyncTask<Void, String, Void> {
		@Override
		protected void onPreExecute() {
			// Runs on the thread that called executeOnExecutor, before doInBackground starts, so
			// gridWidth and gridHeight are set before any layer is built.
			initCoordinates();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... ignore) {
			// buildLayer only replaces values for existing keys, so this key set does not change
			// while the loop walks it.
			Set<Integer> layer = recordsByTimestamp.keySet();
			for (int id : layer) {
				buildLayer(id);
			}
			return null;
		}
	}
}
