/*
 * Holds a gridded weather or tide dataset, indexed by time, and answers value queries for a map
 * point at a plot time. loadRecords passes this source to a GribReader, keeps the time range and
 * bounds the reader reports, and saves them to MeteoOverlay's shared preferences under keys
 * suffixed with a source id. Before point queries, updateForTime or findTimeIndices must run to
 * set the two time steps around the plot time and the fraction between them, and
 * resetInterpolation must clear that fraction before it can be recomputed. Stored shorts are
 * divided by per-type scale factors, and cumulative precipitation is differenced against the
 * preceding time step. Subclasses supply loading, refreshing, view updates and time alignment.
 */
package com.seltefen.weather;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.seltefen.map.overlay.MeteoOverlay;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IGeoPoint;

/**
 * Base class for meteorological and tidal data sources
 *
 */
public abstract class MeteoTidesSource extends ConnectionObserver {

	/**
	 * Enum values are the keys of every record map and of scaleFactors; typeByCode maps numeric
	 * parameter codes onto them.
	 */
	public enum DataType {WindXComp, WindYComp, WindScale, Precipitation, PrecipitationHours, Pressure, Temperature, CloudCover, CurrentU, CurrentV, WaterLevel, type, 
		WaterDepth,
		WavesHeightXComp, WavesHeightYComp, WavesPeriod}

	/**
	 * A grid index is column + row * gridWidth, as built in interpolateValue and
	 * interpolateValues.
	 */
	int gridWidth, gridHeight;
	/**
	 * Record timestamps in minutes, since findTimeIndices divides plot times by 60000 before
	 * comparing. Each entry is the key into recordsByTime, shortRecordsByTime and validMasks. The
	 * array is null until a subclass fills it, and findTimeIndices does nothing while it is null.
	 */
	public int[] times;
	double minLongitude, maxLongitude;
	/**
	 * Set by findTimeIndices to the pair of entries in times around the plot time, or -1 when no
	 * pair matches.
	 */
	int timeIndexBefore;
	int timeIndexAfter;
	/**
	 * Set only for cumulative precipitation, to the step before timeIndexBefore, so that both ends
	 * of the interpolation can be differenced.
	 */
	int timeIndexBeforeFirst;
	int firstTime;
	int lastTime;
	public LayerHelper.DataSource dataSource;	
	public SparseArray<DataType> typeByCode = new SparseArray<DataType>();
	/**
	 * Divisors that turn stored shorts into real values; for example, a stored temperature of 215
	 * with factor 10 gives 21.5.
	 */
	EnumMap<DataType, Float> scaleFactors = new EnumMap<DataType, Float> (DataType.class);
	MeteoOverlay activity;
	/**
	 * Runs the one-shot RefreshTask that detach schedules.
	 */
	Timer timer = new Timer();
	int version = 1;

	/**
	 * Float records per time key, one map per grid index. getInterpolatedValue checks this store
	 * before the short store.
	 */
	HashMap <Integer, ArrayList <EnumMap <DataType, Float>>> recordsByTime = new HashMap <Integer, ArrayList <EnumMap <DataType, Float>>>();
	/**
	 * Compact records per time key: one short array per type, indexed by grid index, divided by
	 * scaleFactors when read.
	 */
	SparseArray <EnumMap <DataType, short[]>> shortRecordsByTime = new SparseArray <EnumMap <DataType, short[]>>();
	/**
	 * Bit fields to indicate whether at a certain index coordinate, data is actually available for that time. key is date
	 */
	SparseArray <BitSet> validMasks = new SparseArray <BitSet> ();
	double[] longitudes, latitudes;
	/**
	 * -2.0 means not computed yet and -1.0 means the plot time is outside times. Any other value
	 * is the position between timeIndexBefore and timeIndexAfter.
	 */
	double interpolationFraction = -2.0;
		
	public double refreshInterval = 2.0;
	public boolean precipitationCumulative = false;
	public boolean loaded = false;
	
	public MeteoTidesSource () {
		longitudes = new double[0];
		latitudes = new double[0];
		times = null;
		
		scaleFactors.put(DataType.WindXComp, 100.0f);
		scaleFactors.put(DataType.WindYComp, 100.0f);
		scaleFactors.put(DataType.WindScale, 1.0f);
		scaleFactors.put(DataType.Precipitation, 100.0f);
		scaleFactors.put(DataType.Pressure, 10.0f);
		scaleFactors.put(DataType.Temperature, 10.0f);
		scaleFactors.put(DataType.CloudCover, 100.0f);
		scaleFactors.put(DataType.CurrentU, 100.0f);
		scaleFactors.put(DataType.CurrentV, 100.0f);
		scaleFactors.put(DataType.WavesHeightXComp, 100.0f);
		scaleFactors.put(DataType.WavesHeightYComp, 100.0f);
		scaleFactors.put(DataType.WavesPeriod, 100.0f);
		
		// GRIB parameter codes
		
		typeByCode.put(2, DataType.Pressure);
		typeByCode.put(33, DataType.WindXComp);
		typeByCode.put(34, DataType.WindYComp);
		typeByCode.put(61, DataType.Precipitation);		
		typeByCode.put(11, DataType.Temperature);
		typeByCode.put(71, DataType.CloudCover);
		typeByCode.put(49, DataType.CurrentU);
		typeByCode.put(50, DataType.CurrentV);
		// wave parameters
		typeByCode.put(100, DataType.WavesHeightXComp);
		typeByCode.put(108, DataType.WavesPeriod);
	}

	/**
	 * Records the first and last entries of times as the saved date range and marks the source
	 * loaded. An empty or null times array leaves everything unchanged.
	 */
	public void initTimeRange() {
		if (times != null && times.length > 0) {
		    firstTime = times [0];
		    lastTime = times [times.length - 1];
		    saveDateRange(firstTime, lastTime);
			loaded = true;
		}
	}
	
	public abstract MeteoTidesSource createSource(MeteoOverlay activity);
	
	public abstract void load();
	
	abstract void refresh(MeteoTidesSource toRefresh);

	protected boolean loadFromPath(String path) {
		return loadRecords(new GribReader(this, path));
	}
	
	/**
	 * Starts the time range at -1 and the bounds at NaN so that saveDateRange and saveBoundsFor
	 * skip whatever the reader did not fill in. A failed read returns false before anything is
	 * saved.
	 */
	protected boolean loadRecords(GribReader gribReader) {
		int [] timeRange = new int [] {-1, -1};
		double [] mapBounds = new double [] {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
		ArrayList <Integer> validParamIds = new ArrayList <Integer>();
		if  (!gribReader.readValues(timeRange, mapBounds, validParamIds)) {
			return false;
		}
	    saveDateRange(timeRange [0], timeRange [1]);
		if (dataSource != LayerHelper.DataSource.imported) {
		    saveBounds(mapBounds);
		}
		// Imported forecasts persist, together with the file length, only the parameter codes that
		// typeByCode knows. They also keep those codes as their own paramIds.
		if (this instanceof ImportedForecast) {
			// store the valid params with the import
			ArrayList <Integer> displayedParams = new ArrayList <Integer>();
			for (Integer code : validParamIds) {
				if (typeByCode.get(code) != null) {
					displayedParams.add(code);
				}
			}
			ImportedForecast importSource = ((ImportedForecast) this);
			importSource.savePrefs(gribReader.fileLength, displayedParams);
			importSource.paramIds = displayedParams;
		}
		return true;
	}

	/**
	 * Reads only the time range and bounds of a file or directory and stores them.
	 */
	public void loadFile(File f) {
		// Uses the same -1 and NaN start values as loadRecords, so a directory or file without
		// usable info saves nothing.
		int [] timeRange = {-1, -1};
		double [] mapBounds = new double [] {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
		if (f.isDirectory()) {
			new WeatherLoader(this).quickInfoFromDir(f, timeRange, mapBounds);
		} else {
			new WeatherLoader(this).quickInfoFromFile(f, timeRange, mapBounds);
		}
	    saveDateRange(timeRange [0], timeRange [1]);
		if (dataSource != LayerHelper.DataSource.imported) {
		    saveBounds(mapBounds);
		}
	}
	
	/**
	 * Warning: !!! dateFrom and dateTo here are expected to be in minutes 
	 */
	protected void saveDateRange(int dateFrom, int dateTo) {
		// Imported sources key their preferences by file label, and all others by the enum name of
		// dataSource.
		String sourceId = dataSource == LayerHelper.DataSource.imported ? ((ImportedForecast) this).fileLabel : dataSource.name();

		if (dateFrom != -1 && dateTo != -1) {
		    if (MeteoOverlay.instance != null) {
		        SharedPreferences.Editor prefsEditor = MeteoOverlay.instance.preferences.edit();
		        // Minutes are converted to milliseconds; for example, 100 minutes is stored as
		        // 6,000,000. The next update time is the start time passed through the subclass's
		        // alignTime.
		        prefsEditor.putLong("dateFrom_" + sourceId, 60l * 1000l * dateFrom);
		        prefsEditor.putLong("dateTo_" + sourceId, 60l * 1000l * dateTo);
		        prefsEditor.putLong("dateNextUpdate_" + sourceId, alignTime(60l * 1000l * dateFrom));
		        prefsEditor.commit();	
		    }
		}
	}
	
	protected void saveBounds(double [] mapBounds) {
		saveBoundsFor(mapBounds, dataSource.name());
	}

	/**
	 * @param mapBounds x and y coordinates in the order left, up, right, down
	 * (west lon, north lat, east lon, south lat)
	 */
	protected void saveBoundsFor(double [] mapBounds, String sourceId) {
		// A NaN west bound means no bounds were read, so no preference keys are written.
		if (Double.isNaN(mapBounds [0])) {
			return;
		}
		if (MeteoOverlay.instance != null) {
			SharedPreferences.Editor prefsEditor = MeteoOverlay.instance.preferences.edit();
		    prefsEditor.putFloat("west_" + sourceId, (float) mapBounds [0]);
		    prefsEditor.putFloat("north_" + sourceId, (float) mapBounds [1]);
		    prefsEditor.putFloat("east_" + sourceId, (float) mapBounds [2]);
		    prefsEditor.putFloat("south_" + sourceId, (float) mapBounds [3]);
			prefsEditor.commit();		
		}
	}
	
	public abstract void updateViews();

	@Override
	public void attach(UpdateDialog dialog) {
		load();
		updateViews();
		MeteoOverlay.infoView.setText("");
	}

	@Override
	public void detach(UpdateDialog dialog) {
		// Schedules a single refresh five minutes from now on this source's timer.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 5); 
		timer.schedule(new RefreshTask(), cal.getTime());
		MeteoOverlay.infoView.setText("");
	}
	
	/**
	 * Runs on the Timer thread and passes the enclosing source to the subclass's refresh.
	 */
	public class RefreshTask extends TimerTask {
        @Override
        public void run() {
        	refresh(MeteoTidesSource.this);
        }
    } 

	/**
	 * Must be called before findTimeIndices, which returns at once while a fraction is already
	 * set.
	 */
	public void resetInterpolation() {
		interpolationFraction = -2.0;
	}
	
	public void updateForTime(long time) {
		findTimeIndices(time);
	}

	public void findTimeIndices (long plotTime) {
		if (interpolationFraction != -2.0 || times == null) {
			return;
		}
		timeIndexBefore = -1;
		timeIndexAfter = -1;
		timeIndexBeforeFirst = -1;
		// Scans consecutive pairs for times[i] <= t < times[i+1], with t in minutes. For example,
		// times {0, 180, 360} and a plot time of 14,400,000 ms (240 min) give indices 1 and 2 and
		// a fraction of (240-180)/180 = 0.333. A time equal to the last entry matches no pair.
		for (int timeIndex = 0; timeIndex < times.length - 1; timeIndex++) {
			if (times[timeIndex + 1] > (int) (plotTime / 60000l) && times[timeIndex] <= (int) (plotTime / 60000l)) {
				timeIndexBefore = timeIndex;
				timeIndexAfter = timeIndex + 1;
				if (precipitationCumulative && timeIndex >= 1) {
					timeIndexBeforeFirst = timeIndex - 1;
				}
				interpolationFraction = (plotTime / 60000d - times[timeIndexBefore])
						/ (times[timeIndexAfter] - times[timeIndexBefore]);
			}
		}
		if (interpolationFraction == -2.0) {
			interpolationFraction = -1.0; // time is out of bounds
		}
	}
	
	/**
	 * A grid point can be interpolated only if it is valid at both bracketing time steps.
	 */
	public boolean isIndexValid(int gridIndex) {
		return hasValidPoint(timeIndexBefore, gridIndex) && hasValidPoint(timeIndexAfter, gridIndex);
	}
	
	/**
	 * A missing mask means the point is invalid. A mask whose length() is 0 has no set bits and
	 * counts as valid for every point. Otherwise the bit for valueIndex decides. timeIndex -1 is
	 * always invalid.
	 */
	public boolean hasValidPoint(int timeIndex, int valueIndex) {
		if (timeIndex >= 0) getShortRecordAt(timeIndex);	
		boolean result = timeIndex >= 0 && validMasks.get(times[timeIndex]) != null && 
				(validMasks.get(times[timeIndex]).length() == 0 || validMasks.get(times[timeIndex]).get(valueIndex));// length() is End of array, not size!
		return result;
	}
	
	/**
	 * Value of the given type at a grid index, interpolated between the times around the plot time.
	 * @param type
	 * @param valueIndex The grid index
	 * @return
	 */
	public float getInterpolatedValue(DataType type, int valueIndex) {
		// The float path requires records at both timeIndexBefore and timeIndexAfter. Its values
		// are returned without scaling.
		if (getRecordsAt(timeIndexBefore) != null && getRecordsAt(timeIndexBefore).get(valueIndex).containsKey(type)) {
			float dataBefore = getRecordsAt(timeIndexBefore).get(valueIndex).get(type);
			float dataAfter = getRecordsAt(timeIndexAfter).get(valueIndex).get(type);
			return (float) (dataBefore + interpolationFraction * (dataAfter - dataBefore));
		}

		// The short path returns the no-data marker when the after step lacks this type.
		if (getShortRecordAt(timeIndexBefore) != null && getShortRecordAt(timeIndexBefore).containsKey(type)) {
			float dataBeforeS = getShortRecordAt(timeIndexBefore).get(type)[valueIndex];
			EnumMap <DataType, short []> timeRecordAfter = getShortRecordAt(timeIndexAfter);
			if (timeRecordAfter == null) {
				return -8388609.0f; // no data
			} else if (timeRecordAfter.get(type) == null) { // workaround for nullpointerexception
				Log.e("meteotides", "MeteoTidesSource.getDataAt timeRecordAfter.get(type) == null. workaround for nullpointerException");
				return -8388609.0f;
			}
			float dataAfterS = timeRecordAfter.get(type)[valueIndex];		
			// Cumulative totals become per-interval amounts. For example, with stored values of
			// 50, 120 and 300 at the steps before-first, before and after, and a fraction of 0.5,
			// the result is (70 + 0.5 * 110) / 100 = 1.25.
			if (type == DataType.Precipitation && precipitationCumulative) {
				// cumulative precipitation
				dataAfterS -= dataBeforeS;
				if (timeIndexBeforeFirst != -1) {
					if (getShortRecordAt(timeIndexBeforeFirst) == null 
							|| getShortRecordAt(timeIndexBeforeFirst).get(type) == null) { // workaround for nullpointerexception
						Log.e("meteotides", "MeteoTidesSource.getDataAt workaround for nullpointerException; \ngetTimeRecordS(timeIdxBeforeFirst) == " 
						   + getShortRecordAt(timeIndexBeforeFirst));
						return -8388609.0f;
					}
					dataBeforeS -= getShortRecordAt(timeIndexBeforeFirst).get(type)[valueIndex];
				}
			}
			return (float) (dataBeforeS + interpolationFraction * (dataAfterS - dataBeforeS)) / scaleFactors.get(type);
		}	
		return -8388609.0f;
	}
	
	/**
	 * 
	 * @param type
	 * @param valueIndex The grid index
	 * @param timeIndex The index of the wanted time in times. Interpolated data is handled by getInterpolatedValue.
	 * @return
	 */
	public float getValueAt(DataType type, int valueIndex, int timeIndex) {
		// Reads one time step with no interpolation. For cumulative precipitation the previous
		// step is subtracted when it exists, and the compound subtraction narrows the result back
		// to short.
		if (getShortRecordAt(timeIndex) != null && getShortRecordAt(timeIndex).containsKey(type)) {
			short dataS = getShortRecordAt(timeIndex).get(type)[valueIndex];
			if (type == DataType.Precipitation && precipitationCumulative) {
				// cumulative precipitation
				if (timeIndex >= 1 && getShortRecordAt(timeIndex - 1) != null && getShortRecordAt(timeIndex - 1).containsKey(type)) {
					dataS -= getShortRecordAt(timeIndex - 1).get(type)[valueIndex];
				}
			}
			return dataS / (float) scaleFactors.get(type);
		}	
		return -8388609.0f;
	}
	
	/**
	 * Finds the grid cell that contains the point in each axis. Using min and max accepts grids
	 * that run either way, and the upper edge is exclusive. The value is then blended bilinearly
	 * from the four corners interpolated in time. For example, xFract 0.25, yFract 0.5 and corners
	 * 10, 20, 30, 40 give 12.5 and 32.5 along the two rows, then 22.5.
	 */
	protected float interpolateValue(IGeoPoint long_lat, DataType type) {
        // find the northwest point
        double xFract = 0;
        int leftIdx = Integer.MAX_VALUE;
        for (int i = 0; i < longitudes.length - 1; i++) {
            if (long_lat.getLongitudeE6() / 1000000d >= Math.min(longitudes[i], longitudes[i + 1])
                    && long_lat.getLongitudeE6() / 1000000d < Math.max(longitudes[i], longitudes[i + 1])) {
                leftIdx = i;
                xFract = (long_lat.getLongitudeE6() / 1000000d - longitudes[leftIdx])
                        / (longitudes[leftIdx + 1] - longitudes[leftIdx]);
                break;
            }  
        }
        double yFract = 0;
        int rightIdx = Integer.MAX_VALUE;
        for (int i = 0; i < latitudes.length - 1; i++) {
            // note that latitudes go from north to south
            if (long_lat.getLatitudeE6() / 1000000d >= Math.min(latitudes[i], latitudes[i + 1]) 
                    && long_lat.getLatitudeE6() / 1000000d < Math.max(latitudes[i], latitudes[i + 1])) {
                rightIdx = i;
                yFract = (long_lat.getLatitudeE6() / 1000000d - latitudes[rightIdx]) 
                        / (latitudes[rightIdx + 1] - latitudes[rightIdx]);
                break;
            }
        }
        
        // A point outside the grid, or any corner invalid at either bracketing time, yields the
        // no-data marker.
        if (leftIdx == Integer.MAX_VALUE 
                || rightIdx == Integer.MAX_VALUE 
                || !isIndexValid(leftIdx + rightIdx * gridWidth) 
                || !isIndexValid(leftIdx + rightIdx * gridWidth + 1) 
                || !isIndexValid(leftIdx + (rightIdx + 1) * gridWidth) 
                || !isIndexValid(leftIdx + (rightIdx + 1) * gridWidth + 1)) {
            return -8388609.0f;
        }

        double [] cornerValues = new double [] {getInterpolatedValue(type, leftIdx + rightIdx * gridWidth),
        		getInterpolatedValue(type, leftIdx + rightIdx * gridWidth + 1),
        		getInterpolatedValue(type, leftIdx + (rightIdx + 1) * gridWidth),
        		getInterpolatedValue(type, leftIdx + (rightIdx + 1) * gridWidth + 1)};
			
		if (xFract < 0) {
			xFract *= -1.0;
		}
		if (yFract < 0) {
			yFract *= -1.0;
		}
        return (float) ((cornerValues[0] * (1.0 - xFract) + 
					  cornerValues[1] * xFract) * 
							  (1.0 - yFract) +
					  ((1.0 - xFract) * cornerValues[2] + 
					  xFract * cornerValues[3]) * 
							  yFract);
    }
	
	/**
	 * Uses the same cell search as interpolateValue, but returns one bilinear value per entry in
	 * times, read with getValueAt and independent of interpolationFraction. Time steps whose
	 * corners are invalid hold the no-data marker, and times must not be null.
	 */
	public float [] interpolateValues(IGeoPoint long_lat, DataType type) {
        // find the northwest point
        double xFract = 0;
        int leftIdx = Integer.MAX_VALUE;
        for (int i = 0; i < longitudes.length - 1; i++) {
            if (long_lat.getLongitudeE6() / 1000000d >= Math.min(longitudes[i], longitudes[i + 1])
                    && long_lat.getLongitudeE6() / 1000000d < Math.max(longitudes[i], longitudes[i + 1])) {
                leftIdx = i;
                xFract = (long_lat.getLongitudeE6() / 1000000d - longitudes[leftIdx])
                        / (longitudes[leftIdx + 1] - longitudes[leftIdx]);
                break;
            }  
        }
        double yFract = 0;
        int rightIdx = Integer.MAX_VALUE;
        for (int i = 0; i < latitudes.length - 1; i++) {
            // note that latitudes go from north to south
            if (long_lat.getLatitudeE6() / 1000000d >= Math.min(latitudes[i], latitudes[i + 1]) 
                    && long_lat.getLatitudeE6() / 1000000d < Math.max(latitudes[i], latitudes[i + 1])) {
                rightIdx = i;
                yFract = (long_lat.getLatitudeE6() / 1000000d - latitudes[rightIdx]) 
                        / (latitudes[rightIdx + 1] - latitudes[rightIdx]);
                break;
            }
        }
        
        float [] values = new float [times.length];
		for (int timeIndex = 0; timeIndex < times.length; timeIndex ++) {
	        if (leftIdx == Integer.MAX_VALUE 
	                || rightIdx == Integer.MAX_VALUE 
	                || !hasValidPoint(timeIndex, leftIdx + rightIdx * gridWidth) 
	                || !hasValidPoint(timeIndex, leftIdx + rightIdx * gridWidth + 1) 
	                || !hasValidPoint(timeIndex, leftIdx + (rightIdx + 1) * gridWidth) 
	                || !hasValidPoint(timeIndex, leftIdx + (rightIdx + 1) * gridWidth + 1)) {
	    		values [timeIndex] = -8388609.0f;
	    		continue;
	        }
	
	        double [] cornerValues = new double [] {getValueAt(type, leftIdx + rightIdx * gridWidth, timeIndex),
        			getValueAt(type, leftIdx + rightIdx * gridWidth + 1, timeIndex),
	        		getValueAt(type, leftIdx + (rightIdx + 1) * gridWidth, timeIndex),
        			getValueAt(type, leftIdx + (rightIdx + 1) * gridWidth + 1, timeIndex)};
				
			if (xFract < 0) {
				xFract *= -1.0;
			}
			if (yFract < 0) {
				yFract *= -1.0;
			}
	
		    values [timeIndex] = (float) ((cornerValues[0] * (1.0 - xFract) + 
					  cornerValues[1] * xFract) * 
							  (1.0 - yFract) +
					  ((1.0 - xFract) * cornerValues[2] + 
					  cornerValues[3] * xFract) * 
							  yFract);
	        System.out.println("getDataLongLatTimeRange " + timeIndex + " " + hasValidPoint(timeIndex, leftIdx + rightIdx * gridWidth) + " " + getValueAt(type, leftIdx + rightIdx * gridWidth, timeIndex));
		}
       
        return values;
    }

	
	/**
	 * 
	 * @param timeIndex
	 * @return The records in grib/forecast/tidal data structure (time dependent), indexed in Integer per coordinate
	 */
	public ArrayList <EnumMap <DataType, Float>> getRecordsAt(int timeIndex) {
		// timeIndex must be a valid index into times; -1 is not.
		return recordsByTime.get(times [timeIndex]);
	}

	public EnumMap <DataType, short []> getShortRecordAt(int timeIndex) {
		return shortRecordsByTime.get(times [timeIndex]);
	}

	/**
	 * Subclasses define how a millisecond time is aligned. saveDateRange uses it to derive the
	 * next update time.
	 */
	public abstract long alignTime(long time);
	
}
