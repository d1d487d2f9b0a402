/*
 * Finds tide station files in the tides folder of external storage and exposes them as TideSeries
 * sorted by latitude. The constructor parses each file's header (identity, name, optional alias,
 * position, start, end and sample interval) into a series, without reading height data. Each
 * series later reads a window of float samples from its own file on demand. heightAt loads a
 * window around the requested time, reloads it when the time nears its edges, and interpolates
 * linearly between samples. The byte offsets in loadWindow are derived from the fields that
 * loadTideFile reads, so both must follow the same layout.
 */
package com.seltefen.weather;

import android.os.Environment;

import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Ipv4Address;

import org.osmdroid.util.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class TideFileLoader {

	/**
	 * Appended to the external files path and followed directly by a file name, so it needs both
	 * slashes.
	 */
	private final String TIDES_DIR ="/seltefen/tides/" ;
	/**
	 * Filled and sorted once by the constructor; files added to the folder later are not picked
	 * up.
	 */
	public ArrayList<TideSeries> tides = new ArrayList<TideSeries>();
	
	/**
	 * Format codes are compared as four octets; loadTideFile accepts exactly these two, while
	 * loadWindow treats any code at or above V2 as having the alias field.
	 */
	public static final Ipv4Address TIDE_FORMAT_V1 = new Ipv4Address(0,0,0,1);
	public static final Ipv4Address TIDE_FORMAT_V2 = new Ipv4Address(1,0,0,1);
	
	/**
	 * Reads the header of every file in the tides folder and sorts the series by location.getLatitude(),
	 * lowest first. A missing or unreadable folder gives an empty list.
	 */
	public TideFileLoader(){
		
		String sdCard = DisplayUtils.getExternalFilesDir().getPath();
		String path = sdCard + TIDES_DIR;
		
		//Load all stations
		File tile = new File(path);
    	String filename  = "";
    
        // list all files in the specified directory
        String[] list = tile.list();
        if (list != null)
        {
        // Every entry is tried; entries that fail to parse or carry another format code add
        // nothing.
        for (int i=0; i<list.length;i++)
        {
            filename = list[i];
            loadTideFile(filename);
            }
        }
        else
        {
        	System.out.println("No tidefiles present");
        }
        
        //Sort on location
        Collections.sort(tides, new Comparator<Object>(){
			@Override
			public int compare(Object Station1, Object Station2) {
  				return compareSeries((TideSeries)Station1,(TideSeries)Station2);
			}
			
			public int compareSeries(TideSeries Series1, TideSeries Series2){
				
    			// Ascending latitude; equal latitudes return 0 and, since Collections.sort is
    			// stable, keep their listing order.
    			if (Series1.location.getLatitude() > Series2.location.getLatitude()){
    				return 1;
    			}
    			else if (Series1.location.getLatitude() < Series2.location.getLatitude()){
    				return -1;
    			}
    			else
    			{
    				return 0;
    			}
    		}
		});
        
		
	}

	void loadTideFile(String filename){
		

    	// While external storage is not mounted, the file is skipped without any message.
    	if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){

    		String sdCard = DisplayUtils.getExternalFilesDir().getPath();
    		String folder = sdCard + TIDES_DIR;
    		String path = folder + filename ;
    		
    		
    		FileInputStream fInputStream = null;
    		try {
    			fInputStream = new FileInputStream(path);
	
				FileChannel channel = fInputStream.getChannel();
				
				// Header text followed by the format version
				ByteBuffer bb_in = DisplayUtils.readLeBuffer(channel, 0x14);
				DisplayUtils.matchesAsciiTag("WinGPS_Tide_File", bb_in);
				
				// The buffer holds 0x14 = 20 bytes: the 16-character tag, then this 4-byte format
				// code.
				int formatCode = bb_in.getInt();
				Ipv4Address version = new Ipv4Address(formatCode);

				// Files with any other format code are skipped without adding a series.
				if (version.equals(TIDE_FORMAT_V1) || version.equals(TIDE_FORMAT_V2))
				{
					
					//Fields present in every version
					DisplayUtils.readInt(channel);
					// A 4-byte integer is read and discarded just before this, which leaves the
					// channel at the 16-byte UUID.
					UUID uuid = DisplayUtils.readUuid(DisplayUtils.readLeBuffer(channel, 0x10));
					String name = DisplayUtils.readCharString(channel);
					// Version 1 series keep an empty alias; loadWindow adds alias bytes only for
					// version 2 and later.
					String shortname = "";
								
					//Station alias, only present in version 2
					if (version.equals(TIDE_FORMAT_V2)){
						shortname = DisplayUtils.readCharString(channel); 
					}
					
					//This is for all file versions 
					GeoPoint loc = DisplayUtils.readLatLng(channel);
					double start = DisplayUtils.readDouble(channel);
					double end = DisplayUtils.readDouble(channel);
					int interval = DisplayUtils.readInt(channel);
					
					TideSeries ts = new TideSeries();
					ts.fileName = filename;
					ts.uuid = uuid;
					ts.name = name;
					ts.shortName = shortname;
					ts.location = loc;
					// start and end come from the stored doubles through fromExcelDate, set into
					// Calendar instances.
					ts.start = Calendar.getInstance();
					ts.start.setTime(DisplayUtils.fromExcelDate(start));
		
					ts.end = Calendar.getInstance();
					ts.end.setTime(DisplayUtils.fromExcelDate(end));
					
					// Must be positive, because loadWindow and heightAt divide by it.
					ts.intervalSeconds = interval;
		
					tides.add(ts);
				}
				
			} catch (Exception e) {
				// Any exception drops only this file; the other files still load.
				e.printStackTrace();
			}finally{
	  			// The stream is closed whether parsing succeeded or not.
	  			if(fInputStream != null)
	    			try {
	    				fInputStream.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
			}
		}
	}
	
	/**
	 * Inner class, so each series reads its samples through the loader's TIDES_DIR; it caches one
	 * window of samples at a time.
	 */
	public class TideSeries extends Station {
		
		public int intervalSeconds;
		/**
		 * 1,296,000 seconds; at a 600 s interval the window holds 1,296,000 / 600 = 2160 samples.
		 */
		public int cacheSpanSeconds = 15*24*3600;	//15 days

		/**
		 * null before the first load and after a failed one, which makes heightAt load again or
		 * return 0.
		 */
		private Calendar windowStart;

		/**
		 * heights[i] is the sample at windowStart + i × intervalSeconds.
		 */
		private float[] heights;
		
		public String fileName;

		void loadWindow(Calendar at){
			// The cached window starts at the sample time two days before the requested time
			windowStart = (Calendar) at.clone();
			windowStart.add(Calendar.SECOND, -2*24*3600);
			// Aligns the window to the sample grid of the series: with start at 00:00, a 600 s
			// interval and windowStart at 10:07, the 7-minute remainder moves it back to 10:00.
			// When windowStart is before start the remainder is negative or zero, so it moves
			// forward onto the grid instead.
			windowStart.setTimeInMillis(windowStart.getTimeInMillis() - (windowStart.getTimeInMillis() - this.start.getTimeInMillis()) % (this.intervalSeconds * 1000L));
			
			// Sized to the full span even near the end of the series; slots past the data stay 0.
			heights = new float[cacheSpanSeconds / intervalSeconds];  
			
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

				String sdCard = DisplayUtils.getExternalFilesDir().getPath();
				String folder = sdCard + TIDES_DIR;
				String path = folder + this.fileName;
				
				FileInputStream fInputStream = null;
				try {
					fInputStream = new FileInputStream(path);
				
					FileChannel channel = fInputStream.getChannel();
					// 0x10 skips the 16-byte tag, so the next int is the format code.
					channel.position(0x10);
					
					int formatCode = DisplayUtils.readInt(channel); 
					Ipv4Address version = new Ipv4Address(formatCode);
					
					// 4 bytes per float sample, e.g. 3 days after start at 600 s: 259200 / 600 * 4
					// = 1728.
					// A window that starts before the series leaves its first skip slots at 0.
					long first = ((this.windowStart.getTimeInMillis() - this.start.getTimeInMillis()) / 1000l) / this.intervalSeconds;
					int skip = (int) Math.max(0, -first);
					// The header size added next grows by one byte per name character: a
					// 10-character name gives 24 + 56 + 10 = 90, so sample first = 3 starts at
					// byte 90 + 12 = 102.
					int offset2 = (int) Math.max(0, first)*4;  //Offset of the first sample in the window

					//Header size shared by all file versions 
					offset2 += 24 + 56 + this.name.length();
		
					//Version 2 and later also store the station alias
					if (version.compareOctets(TIDE_FORMAT_V2) >= 0){
						// A 3-character alias, for example, adds 4 + 3 = 7 bytes.
						offset2 += 0x4 + this.shortName.length();
					} 
					
					int length;
					// Reads a full span when the window ends before the series does, otherwise
					// only up to end: with a 600 s interval and end 5 days after windowStart,
					// 432,000 / 600 × 4 = 2880 bytes.
					if(((this.windowStart.getTimeInMillis() / 1000l) + this.cacheSpanSeconds) < (this.end.getTimeInMillis() / 1000l)){
						//Use this.cacheSpanSeconds 
						length = this.cacheSpanSeconds/this.intervalSeconds*0x4;
					}else{
						length = (int) ((Math.abs(this.windowStart.getTimeInMillis() - this.end.getTimeInMillis()) / 1000l) / this.intervalSeconds)*0x4;
					}
					
					// Removes the bytes for the skip slots that lie before the series, because the
					// read then starts at the first sample.
					length -= skip*0x4;
					//Start data processing 
					channel.position(offset2);
					
					ByteBuffer bb_in2;
					bb_in2 = DisplayUtils.readLeBuffer(channel, length);
					// Samples fill from index skip onward, so slots before the series start stay
					// 0.
					for (int i = 0; i < length/4; i++){
						this.heights[skip + i] = bb_in2.getFloat();
					}
				}catch (Exception e) {
					e.printStackTrace();
					// Clearing windowStart makes heightAt return 0 for this call and try the load
					// again on the next call.
					windowStart = null;
				}finally{
		  			if(fInputStream != null)
		    			try {
		    				fInputStream.close();
		    			} catch (IOException e) {
		    				e.printStackTrace();
		    			}
				}
			} else {
				windowStart = null;
			}
		}
		
		/**
		 * Returns the interpolated height at the given time, or 0 when none is available; a
		 * non-null trend receives a direction code in trend[0].
		 */
		public float heightAt(Calendar at, int trend[] /*out*/){
			
			// At or before start, or in the last interval before end, there is no following
			// sample, so the result is 0.
			if (!at.after(this.start) || (at.getTimeInMillis() >= (this.end.getTimeInMillis()-(this.intervalSeconds*1000))))
				return 0.0f;
			
			
			// The first call loads the window lazily around the requested time.
			if (windowStart == null) {
				loadWindow(at);
				if (windowStart == null) return 0.0f;
			}
			
			Calendar windowEnd = (Calendar)windowStart.clone();			
			// The reload test below keeps index - 1 and index + 2 inside the window: it reloads
			// when at is less than one interval after windowStart or less than three intervals
			// before windowEnd.
			windowEnd.add(Calendar.SECOND, this.cacheSpanSeconds);
			
			//If we are outside the currently cached data, reload
			if( ((at.getTimeInMillis()-this.intervalSeconds*1000) < this.windowStart.getTimeInMillis()) || 
 				at.after(windowEnd) ||
				(at.getTimeInMillis()+this.intervalSeconds*3000) > windowEnd.getTimeInMillis()
				){
				// The new window starts about two days before at, leaving about 13 days ahead for
				// later calls to reuse.
				loadWindow(at); 
				if (windowStart == null) return 0.0f;
	    	}
			
			// Whole intervals between windowStart and at: 1500 s at a 600 s interval gives index
			// 2.
			int index = (int) (Math.abs(this.windowStart.getTimeInMillis() - at.getTimeInMillis()) / 1000l) /this.intervalSeconds;
			
			//We use a smoothed height range +/- 1 cycle
			float p1h = (this.heights[index-1] + this.heights[index])/2;
			float nh  = this.heights[index];
			float n2h = this.heights[index+1];
			// n2h2 averages the samples at index + 1 and index + 2, and p1h those at index - 1 and
			// index; their difference sets the trend.
			float n2h2= (this.heights[index+2] + this.heights[index+1])/2;
			
			if(trend != null){
				// trend[0] is 1 when the later mean is more than 0.005 lower, 2 when it is more
				// than 0.005 higher, and 3 otherwise.
				if(n2h2 - p1h < -0.005) trend[0] = 1;
				else if(n2h2 - p1h > 0.005) trend[0] = 2;
				else trend[0] = 3;
			}
			
			// Held as a float, so the division below gives a fraction rather than an integer 0.
			float delta = Math.abs(this.windowStart.getTimeInMillis() - at.getTimeInMillis()) / 1000l; 
			
			// Linear interpolation: with delta 1500 s and a 600 s interval, 1500 % 600 = 300 and
			// 300 / 600 = 0.5, so the result lies halfway between heights[2] and heights[3].
			return nh + (delta % this.intervalSeconds / this.intervalSeconds)*(n2h-nh);
	    }
	}
}
