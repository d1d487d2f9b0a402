/*
 * Reads GRIB2 files from a directory under the app's external files folder and groups their
 * records by valid time, rounded to minutes. It converts each time step into scaled short grids
 * per DataType and stores them in the shared MeteoTidesSource. groupByTime must run first, because
 * it fills recordsByTime, data.times and null placeholders in shortRecordsByTime. initGrid and
 * loadTimeStep read those values. loadTimeStep converts a step only once and then drops its raw
 * records, and getTimeStep converts a step on demand.
 */
package com.seltefen.weather;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.util.DisplayUtils;
import com.seltefen.weather.MeteoTidesSource.DataType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;

public class WeatherLoader 
{
	/**
	 * Shared output: groupByTime, initGrid and loadTimeStep write the times, the grid axes, the
	 * masks and the converted arrays into it.
	 */
	MeteoTidesSource data;
	/**
	 * Keyed by valid time in whole minutes; loadTimeStep replaces a list with null once it has
	 * converted it.
	 */
	private HashMap<Integer, ArrayList<Grib2Record>> recordsByTime;
	public WeatherLoader(MeteoTidesSource data)
	{
		this.data = data;
	}
	/**
	 * Returns whatever records were read, which may be none, if storage is not mounted or parsing
	 * throws, because exceptions are only printed.
	 */
	ArrayList<Grib2Record> readRecords(String filename)
	{
		ArrayList<Grib2Record> records = new ArrayList();
		InputStream f = null;
		
		if (Environment.getExternalStorageState().equals (Environment.MEDIA_MOUNTED))
			try
			{						
				f = new BufferedInputStream(new FileInputStream(new File(filename)));
				// A one-element holder passed to every loadFromStream2 call, so successive records
				// in the file can share one BitSet.
				BitSet buffer[] = {null};
				// loadFromStream2 appends to records and returns false when the stream has no more
				// records.
				while (new Grib2Record().loadFromStream2(records, f, buffer)) { }
				// the first precipitation record takes its time from the first other record
				for (Grib2Record rec : records)
				{
					if (rec.parameter == 61)
						continue;
					for (Grib2Record rec2 : records)
						if (rec2.parameter == 61)
						{
							// Keeps the old valid time; loadTimeStep takes curTime minus prevTime
							// in whole hours as the accumulation length.
							rec2.cachedTime = rec2.validTime;
							rec2.mForecastTimeOffset  = rec.mForecastTimeOffset ;
							// Cloned so that add does not shift the record's referenceTime.
							rec2.validTime = (Calendar) rec2.referenceTime.clone();
							rec2.validTime.add(Calendar.SECOND, (int) rec.mForecastTimeOffset);
							break;
						}
					break;
				}
				
				System.out.println("nr. of records: " + records.size());								
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		finally
		{
			if (f != null)
				try
				{
					f.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		return records;
	}
	
	/**
	 * onFinish runs on the UI thread only if loadDirectory hit no OutOfMemoryError. LoadAllTask
	 * may still be converting steps at that point.
	 */
	public void loadAsync(String dirname, Runnable onFinish)
	{
	    LoadDirectoryTask ldt = new LoadDirectoryTask(dirname, onFinish);
	    ldt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);		
	}
	
    class LoadDirectoryTask extends AsyncTask<Void, Void, Void> {
	    String path = null;
	    Runnable cb = null;
	    /**
	     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
	     */
	    Boolean failed = false;		
	    LoadDirectoryTask(String path, Runnable cb)
	    {
	    	this.path = path;
	    	this.cb = cb;
	    }
	    @Override
	    protected Void doInBackground(Void... params) {
	    	try { loadDirectory(path); }
	    	catch (OutOfMemoryError e) { e.printStackTrace(); failed = true; }
	        return null;
	    }
	    @Override
	    protected void onPostExecute(Void result) {
	    	if (!failed)
	    		cb.run();
	    	else
	    	{
	    		MainActivity.showLongToast(MainActivity.instance.getString(R.string.meteotides_out_of_memory));
	    		// Clears the shared state so no partly loaded steps stay visible.
	    		data.shortRecordsByTime.clear();
	    		data.times = new int[0];
	    		if (recordsByTime != null)
	    			recordsByTime.clear();
	        }
	        super.onPostExecute(result);
	    }
	}
	/**
	 * Returns as soon as LoadAllTask is started, before any time step is converted.
	 */
	public void loadDirectory(String dirname)
	{
		// A fresh map, so groupByTime's null entries mark every step as not loaded.
		data.shortRecordsByTime = new SparseArray<EnumMap<DataType, short[]>>();
		String path = DisplayUtils.getExternalFilesDir() + "/seltefen/weather/" + dirname;
		File dir = new File(path);
		dir.listFiles();
		
		String[] filesInDir = dir.list();
		ArrayList<Grib2Record> records = new ArrayList<Grib2Record>();

		for (String name : filesInDir)
		{
			String filename = path + "/" + name;
			System.out.println(filename);
			records.addAll(readRecords(filename));
		}
		// Must precede LoadAllTask, which reads data.times and recordsByTime.
		groupByTime(records);
		if (!recordsByTime.isEmpty())
	    {
	    	LoadAllTask lat = new LoadAllTask();
	    	lat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	    }
	}
	
	/**
	 * Used to round precipitation times to whole hours.
	 */
	final static long millisInHour = 60 * 60 * 1000;	
	class LoadAllTask extends AsyncTask<Void, Void, Void> {
	    OutOfMemoryError error = null;

		@Override
	    protected void onPreExecute() 
		{
			// Runs on the UI thread before doInBackground, so gridWidth and gridHeight are set
			// before any step is converted.
			initGrid();
	        super.onPreExecute();
	    }

		@Override
	    protected Void doInBackground(Void... params) {
	    	try
	    	{
	    		// Ascending time order; a step may read the previous one through getTimeStep.
	    		for (int ts_i = 0; ts_i < data.times.length; ts_i++)
	    		{
	    			loadTimeStep(ts_i);
	    		}
	    	} catch (OutOfMemoryError e)
	    	{
	    		e.printStackTrace();
	    		error = e;
	    	}
	        return null;
	    }
	    @Override
	    protected void onPostExecute(Void result) {
	        // Rethrows the worker's error on the main thread.
	        if (error != null) throw error;
	        super.onPostExecute(result);
	    }
	}
	

	/**
	 * Every file fills the same wavePeriods and gribPeriods arrays through readQuickInfo.
	 */
	public void quickInfoFromDir(File dir, int[] wavePeriods, double[] gribPeriods)
	{				
		
		for (File file : dir.listFiles())
		{
			String filename = dir.getAbsolutePath() + "/" + file.getAbsolutePath();
			Log.d("popke", "quickinfofromdir: " + filename);
			quickInfoFromFile(file , wavePeriods, gribPeriods);
		}
	}
	
	void quickInfoFromFile(File file, int[] wavePeriods, double[] gribPeriods)
	{
		InputStream f = null;
		
		if (Environment.getExternalStorageState().equals (Environment.MEDIA_MOUNTED))
			try
			{						
				f = new BufferedInputStream(new FileInputStream(file));
				while (new Grib2Record().readQuickInfo(f, wavePeriods, gribPeriods));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		finally
		{
			if (f != null)
				try
				{
					f.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Example: 90,000 ms becomes 1.5 minutes, which rounds to 2. Records whose times round to the
	 * same minute share one list.
	 */
	private void groupByTime(ArrayList<Grib2Record> records)
	{
		
		recordsByTime = new HashMap<Integer, ArrayList<Grib2Record>>();
		for (Grib2Record record: records)
		{			
			int time = millisToMinutes(record.validTime.getTimeInMillis());
			if (recordsByTime.get(time) != null)
			{
				recordsByTime.get(time).add(record);
			} else
			{
				ArrayList<Grib2Record> list = new ArrayList<Grib2Record>();
				list.add(record);
				recordsByTime.put(time, list);
			}
		}
		
		// HashMap key order is undefined, so the sort makes data.times ascending.
		data.times = new int[recordsByTime.size()];
		Object[] times = recordsByTime.keySet().toArray();
		for (int i = 0; i < times.length; i++)
			data.times[i] = (int) times[i];
		Arrays.sort(data.times);
		// A null value means the step is not loaded yet; getTimeStep and loadTimeStep test for it.
		for (int time : recordsByTime.keySet())
			data.shortRecordsByTime.put(time, null);
	}
	void initGrid()
	{
		DisplayUtils.printCallerName();
		Object[] times = recordsByTime.keySet().toArray();
		// Uses the first key in HashMap order; every step then uses this record's grid size.
		ArrayList<Grib2Record> firstTimeStep = recordsByTime.get(times[0]);
		Grib2Record record = null;
		record = firstTimeStep.get(0);
		record.getValues();
		int nx = record.nx;
		int ny = record.ny;
		// The grid fields stay unset if the grid is narrower than 2 points in either direction.
		if (nx < 2 || ny < 2)
			return;
		double[] latLonPoints = record.getLatLonPoints();
		
		data.longitudes = new double[nx];
		data.latitudes = new double[ny];	
		
		// Points are interleaved longitude/latitude pairs, row by row. With nx=3, the latitude of
		// row 1 is at index 1*3*2+1 = 7.
		for (int i = 0; i < nx; i++)
			data.longitudes[i] =latLonPoints[i * 2];
		for (int i = 0; i < ny; i++)
			data.latitudes[i] = latLonPoints[i * nx * 2 + 1];
		data.minLongitude = Math.abs( data.longitudes[1]- data.longitudes[0]) ;
		data.maxLongitude = Math.abs( data.latitudes[1]- data.latitudes[0]);
		data.gridWidth = nx;
		data.gridHeight = ny;
	}

	/**
	 * Scales each record's values by data.scaleFactors into short arrays, stores them by time and
	 * releases the raw records.
	 */
	public void loadTimeStep(int ts_i)
	{
		DisplayUtils.printCallerName();
		System.out.println("loadDataS: ts_i: " + ts_i);
    	int time = data.times[ts_i];

		if (data.shortRecordsByTime.get(time) != null)
			return;//already exists

		if (recordsByTime == null)
			return;
    	ArrayList<Grib2Record> timeStep = recordsByTime.get(time);
    	// Arrays are allocated only for the types present in this step, plus both wave components
    	// for parameter 107.
    	EnumMap<DataType, short[]> cav = new EnumMap(DataType.class);
    	for (Grib2Record rec : timeStep)
    	{
    		DataType type =data.typeByCode.get(rec.parameter);
    		if (type != null)
    		{
    			cav.put(type, new short[data.gridWidth*data.gridHeight]);
    		}
    		else //check if special
    		{	
    			if (rec.parameter == 107)
    			{
    				cav.put(DataType.WavesHeightXComp, new short[data.gridWidth*data.gridHeight]);
    				cav.put(DataType.WavesHeightYComp, new short[data.gridWidth*data.gridHeight]);
    			}
    		}
    	}
				
		cav.put(DataType.PrecipitationHours, new short[data.gridWidth*data.gridHeight]); //accumulated precip in past x hour
		// The mask comes from the step's first record. An empty BitSet makes every point count as
		// valid at the check below.
		if (timeStep.get(0).mHasBitmap)	
			data.validMasks.put(time, timeStep.get(0).getBitmap());
		else
			data.validMasks.put(time, new BitSet());
		BitSet mask = data.validMasks.get(time);
		// A shallow copy that shares the same arrays. On OutOfMemoryError it is stored, so the
		// step counts as loaded with whatever was filled.
		EnumMap<DataType, short[]> cachedCav =  new EnumMap(cav);
		Grib2Record prevWaveDirection = null;
    	try
		{
			for (int i = 0; i < data.gridWidth*data.gridHeight; i++)
	    	{
				if (mask == null || mask.length() == 0 || mask.get(i))
		    	for (Grib2Record rec : timeStep)
		    	{	    		
		    		switch (rec.parameter)
		    		{
								    		
			    		case 11: // Temperature
			    			// Converts Kelvin to Celsius before scaling: 293.15 becomes 20.
			    			cav.get(DataType.Temperature)[i] = (short) ( (float) (rec.getValues()[i] - 273.15) * data. scaleFactors.get(DataType.Temperature));
			    		break;
			    		case 61: // Precipitation
			    			// A sentinel meaning no accumulation length has been found yet.
			    			cav.get(DataType.Precipitation)[i] = Short.MIN_VALUE;
			    			if (rec.cachedTime != null)
			    			{
			    				int prevTime = (int)Math.round(rec.cachedTime.getTimeInMillis() / (double)millisInHour);
			    				int curTime = (int)Math.round(rec.validTime.getTimeInMillis() / (double)millisInHour);
			    				// Example: a cached time of 12:00 and a valid time of 18:00 store
			    				// 6 hours and the unscaled total.
			    				if (prevTime != curTime)
			    				{
			    					cav.get(DataType.PrecipitationHours)[i] = (short) (curTime - prevTime);
			    					cav.get(DataType.Precipitation)[i] = (short) (rec.getValues()[i] * data. scaleFactors.get(DataType.Precipitation));
			    				}
			    			}
			    			//default to 3 hour cycle
			    			if (cav.get(DataType.Precipitation)[i] == Short.MIN_VALUE)
			    			{
			    				// -1 marks the 3-hour default; the later hourly correction is
			    				// skipped when the first valid point carries it.
			    				cav.get(DataType.PrecipitationHours)[i] = -1;
				    			// A total of 6 becomes 2 per hour before scaling.
				    			cav.get(DataType.Precipitation)[i] = (short) (rec.getValues()[i] / 3f * data. scaleFactors.get(DataType.Precipitation));
			    			}
			    		break;
			    		case 71: // CloudCover
			    		{
			    			cav.get(DataType.CloudCover)[i] = (short) ( rec.getValues()[i]  * data. scaleFactors.get(DataType.CloudCover));
			    		}
			    		break;
			    		case 49: // CurrentU
			    			cav.get(DataType.CurrentU)[i] = (short) ((float)rec.getValues()[i]  * data. scaleFactors.get(DataType.CurrentU));
			    		break;
			    		case 50: // CurrentV
			    			cav.get(DataType.CurrentV)[i] = (short) ( rec.getValues()[i]  * data. scaleFactors.get(DataType.CurrentV));
			    		break;
						case 33: // WindXComp
			    			cav.get(DataType.WindXComp)[i] = (short) ( rec.getValues()[i]  * data. scaleFactors.get(DataType.WindXComp));
			    		break;
			    		case 34: // WindYComp
			    			cav.get(DataType.WindYComp)[i] = (short) ( rec.getValues()[i]  * data. scaleFactors.get(DataType.WindYComp));
			    		break;
			    		case 2: // Pressure
			    		{
			    			// 101325 becomes 1013.25 before scaling.
			    			cav.get(DataType.Pressure)[i] = (short) ( (rec.getValues()[i] / 100f) * data. scaleFactors.get(DataType.Pressure));
			    		}
			    		break;
			    		
			    		case 108: // WavesPeriod
			    			cav.get(DataType.WavesPeriod)[i] = (short) ( rec.getValues()[i] * data. scaleFactors. get(DataType.WavesPeriod));
			    		break;	
			    		case 107: // wave direction, combined with the wave height record (100)
			    		{
			    			// Holds the parameter 100 record found for an earlier point, so the
			    			// search runs once per step.
			    			Grib2Record period = prevWaveDirection;
			    			if (period == null)
				    			 for (Grib2Record searchRec : timeStep)
							    	{
							    		if (searchRec.parameter == 100)
							    		{
							    			period = searchRec;
							    			break;
							    		}
							    	}
			    			float degs = rec.getValues()[i];
							float waveHeight = period.getValues()[i];
							// Sine gives x and cosine gives y: 90 degrees with height 2 gives x=2
							// and y≈0.
							float xfComp = (float) (Math.sin((float) Math.toRadians(degs)) *  waveHeight);
					    	float yfComp = (float) (Math.cos((float) Math.toRadians(degs)) *  waveHeight);
					    	cav.get(DataType.WavesHeightXComp)[i] = (short) (xfComp * data. scaleFactors. get(DataType.WavesHeightXComp));
					    	cav.get(DataType.WavesHeightYComp)[i] = (short) (yfComp * data. scaleFactors. get(DataType.WavesHeightYComp));
							prevWaveDirection = period;
			    			
			    		}
			    		break;	
			    	}
				}
			}
			data.shortRecordsByTime.put(time, cav);
		} catch (OutOfMemoryError e)
		{
			DisplayUtils.showOutOfMemory(MainActivity.instance, e);
			data.shortRecordsByTime.put(time, cachedCav);
		}
		// Drops the raw records; the converted arrays now stand for this time.
		recordsByTime.put(time, null);
		
		if (cav.containsKey(DataType.Precipitation))
		{
			// index of the first valid grid point, -1 if none
			int valid = 0;
			try
			{
				// With an empty mask, valid stays 0.
				if (data.validMasks.get(time).length() > 0)
				{
					for (valid = 0; valid < data.validMasks.get(time).length(); valid++)
					{
						if (data.validMasks.get(time).get(valid))
							break;
					}
					if (valid == data.validMasks.get(time).length())
						valid = -1;
				}
			} catch (java.lang.NullPointerException e)
			{
				Log.e("popke", e.toString());
			}
			// The hours of the first valid point decide for the whole grid.
			if (valid != -1 && cav.get(DataType.PrecipitationHours)[valid] != -1)
			{
				
				for (int i = 0; i < data.gridWidth*data.gridHeight; i++) //correct precip according hour
				{
					boolean curValid = data.hasValidPoint(ts_i, i);
					if (curValid)
					if (data.hasValidPoint(ts_i - 1, i) && cav.get(DataType.PrecipitationHours)[valid] == 6) //need subtract previous 6 hour
					{
						if (ts_i > 0)
							try
							{
						// getTimeStep converts the previous step first if it is still unloaded.
						cav.get(DataType.Precipitation)[i] -= 3 * getTimeStep(ts_i - 1).get(DataType.Precipitation)[i];
							} catch (Exception e)
							{
								Log.e("popke", e.toString());
							}
					}
					cav.get(DataType.Precipitation)[i] /= 3; //distribute evenly over 3 hours
				}
			}
		}
	}

	/**
	 * Returns null outside the range of data.times; otherwise converts the step on first use.
	 */
	public EnumMap<DataType, short[]> getTimeStep(int ts_i)
    {
    	if (ts_i < 0 || ts_i >= data.times.length)
    		return null;
    	if (data.shortRecordsByTime.get(data.times[ts_i]) == null)
    		loadTimeStep(ts_i);
    	return data.shortRecordsByTime.get(data.times[ts_i]);    	
    }
	
	int millisToMinutes(long millis)
	{
		return (int) Math.round( millis / (double)(60 * 1000));
	}
}
