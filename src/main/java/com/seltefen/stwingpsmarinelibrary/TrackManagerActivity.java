/*
 * Lists the stored track files in a multi-select list, fills in each track's name, start time,
 * length, average speed and duration on a background task, and acts on the checked rows. The track
 * list is kept in a static cache, so a new instance only looks for newly added files instead of
 * rebuilding the list. A row click copies the list's checked positions into selectedPositions and
 * refreshes the menu. The menu actions (search, rename, delete, export) all read from
 * selectedPositions. Checkbox taps and renames keep the static checkedNames lists, which hold file
 * names, in step with the files.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import com.gpxlib.writer.GpxWriter;
import com.gpxlib.writer.model.GpxDocument;
import com.gpxlib.writer.model.GpxSegment;
import com.gpxlib.writer.model.GpxWaypoint;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.track.NavTrack;
import com.seltefen.util.CoordinateFormat;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.UnitConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Expects the launching intent to carry the PosFormat, UnitDistLarge, UnitDistSmall and UnitSpeed
 * extras; a missing extra falls back to the default given in onCreate.
 */
public class TrackManagerActivity extends Activity {
	/**
	 * Holds the views of one list row, so a recycled row is bound without repeated findViewById
	 * calls; the holder is stored as the row's tag.
	 */
	private class TrackViewHolder {
		CheckBox checkBox;
		TextView trackNameView;
		TextView startTimeView;
		TextView lengthView;
		TextView speedView;
		TextView totalTimeView;
	}
	/**
	 * One row of the list; fileName identifies the track in NavTrack calls and in checkedNames,
	 * while the other fields are filled only after loadTrack succeeds.
	 */
	public class TrackEntry {
		String fileName;
		long fileModified;
		String displayName;
		public String description;
		long startTime;
		float length;
		float averageSpeed;
		long totalTime; // in millisec
		boolean selected;  // unused
		boolean loaded;
		
		/**
		 * The -1 values mark figures that are not known yet; the sort uses startTime -1 to put
		 * entries that are not loaded after all loaded ones.
		 */
		TrackEntry() {
			fileName = "";
			fileModified = 0;
			displayName = "";
			description = "";
			startTime = -1;
			length = -1;
			averageSpeed = -1;
			totalTime = -1;
			selected = false;
			loaded = false;
		}
	}

	
    /**
     * Ascending list positions of the checked rows, rebuilt on each row click; it stays null until
     * the first click.
     */
    private SelectedPositions selectedPositions;


    private CoordinateFormat.FormatStyle coordinateFormat;
	private UnitConverter.Unit largeDistUnit;
	private UnitConverter.Unit smallDistUnit;
	private UnitConverter.Unit speedUnit;
	
	// This one gets static since we want to remember selections across instances
	public static ArrayList<String> checkedNames = new ArrayList<String>();
	public static ArrayList<String> checkedNamesMirror = new ArrayList<String>(); // contains same items as checkedNames
	/**
	 * Refers to the same list object as cachedTracks once onCreate runs, so loads, renames and
	 * deletions made here also change the cache.
	 */
	private ArrayList<TrackEntry> tracks = null;
	private static ArrayList<TrackEntry> cachedTracks; // cached list of tracks. This is kept intact across changes in activities
	
	private ListView trackList;
	private View renameView;
	
	
	// Stored name of track that can be opened by the map
	public static String resultTrackName = null;
		
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the inflated views
		// would not take its styles.
		setTheme(ResourceIds.StyleIds.AppBaseTheme);
		super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutResources.activity_track_manager);
        setupActionBar();
        
		// Reads a stored value for this package and device, with the appid resource passed along;
		// the same lookup is repeated in loadTrackList and addNewTracks.
		final String deviceId = DeviceId.getDeviceId2(this);
		final int storedAppId = ActivationManager.getInstance()
			.getStoredInt(getPackageName(), deviceId,
				getResources().getInteger(ResourceIds.IntegerResources.appid));
        
        // The tvTrackman_Lite view stays visible only when the appid resource is 899922 and the
        // stored value is none of the four listed codes; in every other case it is removed from
        // the layout.
        if (getResources().getInteger(ResourceIds.IntegerResources.appid) != 899922 || storedAppId == 0x11000 || storedAppId == 0x19002 || storedAppId == 0x11001 || storedAppId == 0x19003) {
        	TextView tvTrackmanLite = (TextView) findViewById(ResourceIds.Ids.tvTrackman_Lite);
        	tvTrackmanLite.setVisibility (View.GONE);
        }
		Intent startIntent = getIntent();
		// Each unit is rebuilt from its integer code, with fallbacks: format code 0, kilometres,
		// metres and kilometres per hour.
		coordinateFormat = CoordinateFormat.FormatStyle.fromCode(startIntent.getIntExtra("PosFormat", 0));
		largeDistUnit = UnitConverter.Unit.fromCode(startIntent.getIntExtra("UnitDistLarge", UnitConverter.Unit.KM.getCode()));
		smallDistUnit = UnitConverter.Unit.fromCode(startIntent.getIntExtra("UnitDistSmall", UnitConverter.Unit.M.getCode()));
		speedUnit = UnitConverter.Unit.fromCode(startIntent.getIntExtra("UnitSpeed", UnitConverter.Unit.KMPH.getCode()));

        // Show the list view with the tracks
		trackList = (ListView) findViewById(ResourceIds.Ids.track_list);
		// A null cache means this is the first instance in the process, so the full list is built;
		// otherwise only files missing from the list are added.
		tracks = cachedTracks;
		// Load tracks only the first time
		if (tracks == null) {
			loadTrackList();
			cachedTracks = tracks;
		} else {
			// But we do look for new tracks each time, to detect newly recorded tracks
			addNewTracks();
		}

		// The adapter wraps the tracks list itself, so sorting or changing that list followed by
		// notifyDataSetChanged redraws the rows.
		final TrackAdapter adapter = new TrackAdapter(this, ResourceIds.LayoutResources.trackmanager_item, tracks);
		trackList.setAdapter(adapter);
		// Multiple choice lets the ListView keep its own checked positions, which the click
		// listener reads back; rows must not take focus or the item clicks would not arrive.
		trackList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		trackList.setItemsCanFocus(false);
		trackList.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rebuilds selectedPositions from scratch by scanning indexes 0 to size-1, so
				// positions are always stored in ascending order; the later menu refresh
				// re-enables items for the new count.
				SparseBooleanArray newCheckedPositions = trackList.getCheckedItemPositions();
				if (selectedPositions == null) {
					selectedPositions = new SelectedPositions();
				} else {
					selectedPositions.clear();
				}
				for (int i = 0; i < tracks.size(); i++) {
					if (newCheckedPositions.get(i)) {
						selectedPositions.add(i);
					}
				}
				invalidateOptionsMenu();
			}
		});
		
		// Sort the track list
		Collections.sort(tracks, new Comparator <TrackEntry>() {
			@Override
			public int compare(TrackEntry entry1, TrackEntry entry2) {
				// Orders by startTime, newest first; for example, start times 500, -1 and 900 sort
				// as 900, 500, -1, so tracks that have not loaded go to the end.
				return (entry1.startTime < entry2.startTime) ? 1 : 
					(entry1.startTime == entry2.startTime) ? 0: 
						(entry1.startTime > entry2.startTime) ? -1 : 0;
				
			}
		});
		
		// Shows the start-loading toast at most once, as soon as one entry that is not loaded is
		// found.
		for (TrackEntry entry: new ArrayList<TrackEntry>(tracks)) {
			if (!entry.loaded) {
				Toast.makeText(this, ResourceIds.StringIds.trackmanager_start_loading, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		// Fire off a loading task in the background and let it populate the rest
		// of the track info while resuming this activity
		new AsyncTask<Void, Void, Void>() {
			// Set when at least one entry needed loading, even if that load failed, and decides
			// whether onPostExecute shows the finish toast.
			Boolean hasNewLoads = false;
			
			@Override
			protected Void doInBackground(Void... params) {
				// Loop through the tracks and load them
				synchronized(tracks) {
					// Iterates over a copy, because onProgressUpdate re-sorts the real list on the
					// UI thread while this loop is still running.
					for(TrackEntry entry: new ArrayList<TrackEntry>(tracks)) {
						if (!entry.loaded) {
							if (!hasNewLoads)
								hasNewLoads = true;
							loadTrack(entry);
							
							if (entry.loaded) {
								Log.d("trackmgr", "trackfile loaded: " + entry.fileName);
								
								// onProgressUpdate runs on the UI thread, which is where the
								// list is re-sorted and the adapter is told to redraw after
								// each newly loaded track.
								this.publishProgress((Void) null);
							}
						}
					}
				}
				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(final Void... values) {
				// Runs on the UI thread after each successful load; re-sorting moves the newly
				// timed track from the end to its place by start time.
				sortTracks(tracks);
				adapter.notifyDataSetChanged();
				super.onProgressUpdate(values);
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// No toast is shown when every cached entry was already loaded, which is the usual
				// case after the first instance.
				if (hasNewLoads) {
					Toast.makeText(TrackManagerActivity.this, ResourceIds.StringIds.trackmanager_finish_loading, Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[1]);
	}
	
    /**
     * Uses the same newest-first startTime order as the sort in onCreate; it is called again as
     * tracks load and get real start times.
     */
    private void sortTracks(ArrayList<TrackEntry> tracktoSort) {
		Collections.sort(tracktoSort, new Comparator <TrackEntry>() {
			@Override
			public int compare(TrackEntry entry1, TrackEntry entry2) {
				return (entry1.startTime < entry2.startTime) ? 1 : 
					(entry1.startTime == entry2.startTime) ? 0: 
						(entry1.startTime > entry2.startTime) ? -1 : 0;
				
			}
		});
				
	}

	@Override
	protected void onResume() {
        super.onResume();
        DisplayUtils.printCallerName();
	}

	/**
	 * Builds a fresh list of unloaded entries, one per file name returned by
	 * NavTrack.listTrackFiles, recording only the file's modification time.
	 */
	private void loadTrackList() {    	
        tracks = new ArrayList<TrackEntry>();
		final String deviceId = DeviceId.getDeviceId2(this);
		final int storedAppId = ActivationManager.getInstance()
			.getStoredInt(getPackageName(), deviceId,
				getResources().getInteger(ResourceIds.IntegerResources.appid));
        // The flag passed is true only when the stored value is none of the four listed codes.
        ArrayList<String> trackFiles = NavTrack.listTrackFiles(!(storedAppId == 0x11000 || storedAppId == 0x19002 || storedAppId == 0x11001 || storedAppId == 0x19003));
        
        String state = Environment.getExternalStorageState();
        for (String trackFileName : trackFiles) {
            TrackEntry track = new TrackEntry();
            track.fileName = trackFileName;
            // The modification time is read only while external storage is mounted; otherwise it
            // keeps its default of 0.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
            	String trackFilePath = DisplayUtils.getExternalFilesDir()
            			+ "/seltefen/xtrack/" + track.fileName;
            	File trackFile = new File(trackFilePath);
            	track.fileModified = trackFile.lastModified();
            }
            synchronized(tracks) {
            	tracks.add(track);
            }
        }
        
	}

    /**
     * Only adds entries for file names not already in the list, matched by exact fileName; it
     * never removes entries. New entries start unloaded and are filled in by the background task
     * in onCreate.
     */
    private void addNewTracks() {
		final String deviceId = DeviceId.getDeviceId2(this);
		final int storedAppId = ActivationManager.getInstance()
			.getStoredInt(getPackageName(), deviceId,
				getResources().getInteger(ResourceIds.IntegerResources.appid));
        ArrayList<String> trackFiles = NavTrack.listTrackFiles(!(storedAppId == 0x11000 || storedAppId == 0x19002 || storedAppId == 0x11001 || storedAppId == 0x19003));

        for (String trackFileName : trackFiles) {
        	// See if we already have the current track in our list
        	if (!containsTrack (tracks, trackFileName)) {
	            TrackEntry track = new TrackEntry();
	            track.fileName = trackFileName;
	            synchronized (tracks) {
	            	tracks.add (track);
	            }
        	}
        }
    }
    
    /**
     * Linear search by file name; it returns false for an empty list.
     */
    private boolean containsTrack (ArrayList<TrackEntry> tracks, String trackFileName) {
    	for (TrackEntry track : tracks) {
    		if (track.fileName.equals (trackFileName))
    			return true;
    	}
    	return false;
    }

	/**
	 * Fills the entry from the parsed track; if NavTrack.load returns null the entry stays
	 * unloaded and its row shows only its file name.
	 */
	private void loadTrack(TrackEntry entry) {
		NavTrack track = NavTrack.load(
				entry.fileName);
		if (track == null) {
			return;
		}
		
		entry.displayName = track.name;
		// The file name is replaced by the one the loaded track reports, so later lookups use that
		// name.
		entry.fileName = track.getFileName();
		entry.loaded = true;

		// The start time is taken from the first point, so the track must contain at least one
		// point.
		entry.startTime = track.pointAt(0).getTime();

		float trackDistance = track.calculateDistance();
		entry.length = trackDistance;

		entry.totalTime = track.getDuration();

		// Distance divided by the duration in seconds; for example, 1800 over 600000 ms gives 1800
		// / 600.0 = 3.0, which bindTrack converts as metres per second.
		entry.averageSpeed = (float) (trackDistance / (entry.totalTime / 1000.0));
	}


	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(ResourceIds.IdResources.track_manager, menu);
		
		// The menu is rebuilt each time invalidateOptionsMenu is called from the row click
		// listener or after a delete, so the enabled states follow the current count.
		int checkedItemCount = trackList.getCheckedItemCount();
		
		// Enable/disable menu items
		MenuItem searchItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_search);
		// Search works on a single track, so it needs exactly one checked row; the other actions
		// accept one or more.
		searchItem.setEnabled(checkedItemCount == 1);
		
		MenuItem renameItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_rename);
		renameItem.setEnabled(checkedItemCount >= 1);
		
		MenuItem removeItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_remove);
		removeItem.setEnabled(checkedItemCount >= 1);
		
		MenuItem setcolorItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_setcolor);
		setcolorItem.setEnabled(checkedItemCount >= 1);

		MenuItem mergeItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_merge);
		mergeItem.setEnabled(checkedItemCount >= 1);

		MenuItem emailItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_email);
		emailItem.setEnabled(checkedItemCount >= 1);

		MenuItem emailGpxItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_emailgpx);
		emailGpxItem.setEnabled(checkedItemCount >= 1);

		MenuItem exportItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_export);
		exportItem.setEnabled(checkedItemCount >= 1);

		MenuItem exportGpxItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_exportgpx);
		exportGpxItem.setEnabled(checkedItemCount >= 1);

		MenuItem importGpxItem = menu.findItem(ResourceIds.Ids.menu_trackmanager_importgpx);
		importGpxItem.setEnabled(checkedItemCount >= 1);
		
		// Hide these items
		setcolorItem.setVisible(false);
		// These actions are hidden whatever the selection, and their branches in
		// onOptionsItemSelected only return true.
		mergeItem.setVisible(false);
		emailItem.setVisible(false);
		emailGpxItem.setVisible(false);
		importGpxItem.setVisible(false);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Up navigation returns to the parent activity declared for this one.
		if (itemId == android.R.id.home) {
			// This ID represents the Home or Up button. Navigate up one level
			// in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		} else if (itemId == ResourceIds.Ids.menu_trackmanager_search) {
    		// We use the selected track to search
			if (selectedPositions.size() == 0)
				return false;
			// positionAt returns -1 for an index past the end; the size check below also guards
			// against a position beyond the current list.
			int itemPosition = selectedPositions.positionAt(0); 
			if (itemPosition > -1) {
				if (tracks.size() <= itemPosition)
					return false;
				TrackEntry selectedTrack = tracks.get(itemPosition);
				// Add it to the list of tracks that need to be shown on the map
				if (!checkedNames.contains (selectedTrack.fileName)) {
					checkedNames.add (selectedTrack.fileName);
				}
				// The chosen file name is left in the static resultTrackName and added to
				// checkedNames, so the map shows the track after this activity finishes.
				resultTrackName = selectedTrack.fileName;
				finish();
			}
			return true;
		}
		else if (itemId == ResourceIds.Ids.menu_trackmanager_rename)
		{
			showRenameDialog();
			return true;
		}
		else if (itemId == ResourceIds.Ids.menu_trackmanager_remove) {
			// A dialog is not shown while the activity is finishing; deletion runs only after the
			// user confirms with OK.
			if( !isFinishing() ) {
		    	new AlertDialog.Builder(this)
			        .setTitle(getString(ResourceIds.StringIds.confirm))
			        .setMessage(getString(ResourceIds.StringIds.trackmanager_confirmdelete1) + " " + trackList.getCheckedItemCount() + " " +
			                	getString(ResourceIds.StringIds.trackmanager_confirmdelete2))
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSelected();					
						}
					})
			        .setNegativeButton(android.R.string.no, null)
					.show();
			}
			return true;
		}
		else if (itemId == ResourceIds.Ids.menu_trackmanager_setcolor)
		{
			return true;
		}
		else if (itemId == ResourceIds.Ids.menu_trackmanager_merge)
		{
			return true;
		}
		else if (itemId == ResourceIds.Ids.menu_trackmanager_export)
		{
			// The result of the export methods is returned as the menu result.
			return exportXtrack ();
		}
		else if (itemId == ResourceIds.Ids.menu_trackmanager_email)
		{
			return true;
		}
		else if (itemId == ResourceIds.Ids.menu_trackmanager_emailgpx)
		{
			return true;
		}
		else if (itemId == ResourceIds.Ids.menu_trackmanager_importgpx)
		{
			return true;
		}
		else if (itemId == ResourceIds.Ids.menu_trackmanager_exportgpx)
		{
			return exportGpx ();
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Converts each selected track to a GPX document, writes the files to the gpx folder under the
     * external files directory, then shares them all at once. If a selected track fails to load,
     * it returns false before any file is written.
     */
    private boolean exportGpx () {
		String exportDir = DisplayUtils.getExternalFilesDir()
				+ "/seltefen/gpx/";
		File fExportDir = new File(exportDir);
		if (!fExportDir.exists()) {
			fExportDir.mkdirs();
		}
		// Gather file paths for selected tracks to pass on to the actual sending routine
		// We do the following steps
		// - Export to GPX format as defined in GpxWriter
		// - Share file

		ArrayList<GpxDocument> gpxDocuments = new ArrayList<GpxDocument> ();
		ArrayList<String> exportFilePaths = new ArrayList<String> ();
		// Each position in selectedPositions indexes the current tracks list, so the list must not
		// have been re-sorted since the selection was made.
		for (int curTrackIndex : selectedPositions) {
			TrackEntry track = tracks.get(curTrackIndex);

			NavTrack navTrack = NavTrack.load(track.fileName);

			// One track that will not load stops the whole export.
			if (navTrack == null) {
				return false;
			}
			// Create GPX document
			GpxDocument gpxDoc = new GpxDocument ();
			GpxSegment gpxSeg = new GpxSegment ();
			gpxSeg.setName(navTrack.name);
			gpxSeg.setPoints(new ArrayList<GpxWaypoint>());
			
			// For correct conversion from Epoch in MS to Date in local time
			Calendar cal = Calendar.getInstance();

			// Move on to translate all tracks and write out the file
			for (GpsFix point : navTrack) {
				GpxWaypoint wp = new GpxWaypoint("", 0.0F, 0.0F);
				// Track coordinates are held in radians, so they are converted to degrees for GPX.
				wp.setLatitude(Math.toDegrees (point.getLatitude()));
				wp.setLongitude(Math.toDegrees (point.getLongitude()));
				if (point.getTime() > 0) {
					// Times are turned from local epoch to UTC by subtracting the current zone and
					// DST offsets; for example, at an offset of +3600000 ms a point at 13:00 is
					// written as 12:00. Points with a time of 0 or less get no time.
					wp.setTime(new Date (point.getTime() - (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET))));
				}
				gpxSeg.getPoints().add(wp);
			}
			gpxDoc.addTrack (gpxSeg);

			String fileName = track.fileName;
			// A file name without .trk is skipped, so no GPX file is made for it; for example,
			// Trip.trk becomes Trip.gpx in the export folder.
			int extPosition = fileName.lastIndexOf (".trk");
			if (extPosition == -1)
				continue;
			String exportFilePath = exportDir + fileName.substring(0, fileName.lastIndexOf (".trk")) + ".gpx";

			exportFilePaths.add(exportFilePath);
			gpxDocuments.add (gpxDoc);
		}
		
		GpxWriter gpxW = new GpxWriter ();
		java.io.FileOutputStream gpxFileOStream = null;
		
		String state = Environment.getExternalStorageState();
		// Files are written only while storage is mounted; otherwise nothing is written or shared,
		// yet the method still returns true.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				for (int i = 0; i < gpxDocuments.size (); i++) {
					String exportFilePath = exportFilePaths.get (i);
					gpxFileOStream = new java.io.FileOutputStream (exportFilePath);
					gpxW.writeGpx(gpxDocuments.get(i), gpxFileOStream);
					gpxFileOStream.close();
					gpxFileOStream = null;
				}
				DisplayUtils.shareFiles(this, exportFilePaths, getResources().getString(ResourceIds.StringIds.trackmanager_wingps_gpxtracks),
						getResources().getString(ResourceIds.StringIds.action_trackmanager_exportgpx));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// After an exception the loop stops with the current stream still open, and this
				// closes it; files written before that point remain, but nothing is shared.
				if (gpxFileOStream != null) 
					try{
						gpxFileOStream.close();
					}catch(IOException e){
						e.printStackTrace();
					}
			}

		}
		return true;

	}
	
	/**
	 * Shares the existing track files from the xtrack folder as they are, with no conversion and
	 * no copying.
	 */
	private boolean exportXtrack () {
		String exportDir = DisplayUtils.getExternalFilesDir()
				+ "/seltefen/xtrack/";
		File fExportDir = new File(exportDir);
		if (!fExportDir.exists()) {
			fExportDir.mkdirs();
		}
		// Gather file paths for selected tracks to pass on to the actual sending routine
		ArrayList<String> exportFilePaths = new ArrayList<String> ();
		for (int curTrackIndex : selectedPositions) {
			TrackEntry track = tracks.get(curTrackIndex);
			String exportFilePath = exportDir + track.fileName;
			exportFilePaths.add (exportFilePath);
		}
		
		DisplayUtils.shareFiles(this, exportFilePaths, getResources().getString(ResourceIds.StringIds.trackmanager_wingps_tracks),
				getResources().getString(ResourceIds.StringIds.action_trackmanager_export));
		return true;

	}
	
	//
	// Show dialog with edit field
	// Operation depends on number of selected items
	// One item: Rename selected item
	// More than one item: Specify generic name and apply appended numbers to items
	//
	private void showRenameDialog() {
    	DisplayUtils.printCallerName();
    	
    	// Kept in a field so the text watcher and the OK handler can read the edit field and the
    	// preview from the same view.
    	renameView = getLayoutInflater().inflate(ResourceIds.LayoutResources.dialog_trackmanager_rename, null);

    	// If only one item is selected, display its name
    	if (selectedPositions.size() == 1) {
    		int itemPosition = selectedPositions.positionAt(0);
    		if (itemPosition > -1) {
    			TrackEntry selectedTrack = tracks.get(itemPosition);
    			((EditText)renameView.findViewById(ResourceIds.Ids.trackmanager_rename_edittext)).setText(selectedTrack.displayName);
    		}
    	}
    	
    	// If more than one item selected, list the names of the first ones
    	if (selectedPositions.size() > 1) {
    		// Before the user types, the preview lists the current display names of up to three
    		// selected tracks, adding a line with ... when more are selected.
    		String newNamesText = "New names:";
    		for (int i = 0; i < selectedPositions.size() && i < 3; i++) {
        		int itemPosition = selectedPositions.positionAt(i);
        		if (itemPosition > -1) {
        			TrackEntry selectedTrack = tracks.get(itemPosition);
        			newNamesText += System.getProperty("line.separator") + selectedTrack.displayName;
        		}
    		}
    		if (selectedPositions.size() > 3)
    			newNamesText += System.getProperty("line.separator") + "...";
    		((TextView) renameView.findViewById(ResourceIds.Ids.trackmanager_newnames)).setText(newNamesText);
    		EditText editText = ((EditText)renameView.findViewById(ResourceIds.Ids.trackmanager_rename_edittext)); 
    		editText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String newNamesText = "New names:";
	        		// Walks i from size-1 down to at most three values, giving suffixes 1, 2, 3;
	        		// for example, with 5 selected and text Leg, the preview shows Leg 1, Leg 2,
	        		// Leg 3 and then a line with ...
	        		for (int i = selectedPositions.size() - 1; i >= 0 && i > selectedPositions.size() - 1 - 3; i--) {
	        			newNamesText += System.getProperty("line.separator") + s + " " + String.valueOf(selectedPositions.size() - i);
	        		}
	        		if (selectedPositions.size() > 3)
	        			newNamesText += System.getProperty("line.separator") + "...";
	        		((TextView) renameView.findViewById(ResourceIds.Ids.trackmanager_newnames)).setText(newNamesText);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
    	}

		if( !isFinishing() ) {
        	new AlertDialog.Builder(this)
		        .setTitle(getString(ResourceIds.StringIds.action_trackmanager_rename))
		        .setView(renameView)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is read when OK is pressed, not as it is typed; an empty field
						// is passed on as it is.
						String newName = ((EditText)renameView.findViewById(ResourceIds.Ids.trackmanager_rename_edittext)).getText().toString();
                		TrackManagerActivity thisActivity = TrackManagerActivity.this;
						// More than one selection goes to numbered renaming; exactly one is
						// renamed to the text as typed.
						if (selectedPositions.size() > 1) {
							thisActivity.renameSelected(newName);
						}
						
						// Rename the single selection
						if (selectedPositions.size() == 1) {
				    		int itemPosition = selectedPositions.positionAt(0);
				    		if (itemPosition > -1) {
				    			TrackEntry selectedTrack = tracks.get(itemPosition);
				    			thisActivity.renameTrack (selectedTrack, newName);
				    		}
						}

						((ArrayAdapter) trackList.getAdapter()).notifyDataSetChanged();
					}
				})
		        .setNegativeButton(ResourceIds.StringIds.cancel, null)
				.show();
		}
	}

	// Rename the selected list of tracks with a name based on id
	protected void renameSelected(String newName) {
		// Selected tracks are always in increasing order because of the way we add them to the list
		for (int i = 0; i < selectedPositions.size(); i++) {
			// The suffix counts down, so the first of three selected tracks named Leg gets Leg 3,
			// then Leg 2 and Leg 1.
			int itemPosition = selectedPositions.positionAt(i);
    		if (itemPosition > -1) {
    			TrackEntry selectedTrack = tracks.get(itemPosition);
    			// Each call may change the entry's fileName, but selectedPositions holds
    			// positions, so the remaining entries are still found.
    			renameTrack (selectedTrack, newName + " " + String.valueOf(selectedPositions.size() - i));
    		}
    	}
	}



	/**
	 * While storage is mounted, it changes the requested name until no .trk file with its
	 * sanitized form exists, then renames through NavTrack and updates the entry and the checked
	 * lists.
	 */
	private void renameTrack (TrackEntry track, String newName) {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// Check if there is a file with the same sanitized name, and if so,  cycle through appended numbers, starting with (1) to
			// find a free name
			while(new File(DisplayUtils.getExternalFilesDir()
					+ "/seltefen/xtrack/" + DisplayUtils.sanitizeFileName(newName) + ".trk").exists()) {
				try {
					// Takes the number between the last " (" and the last ")" and adds one; for
					// example, if Trip.trk exists, Trip has no bracket, so parsing throws and the
					// name becomes Trip (1); if that file exists too, it becomes Trip (2).
					int appendedTickcount = Integer.valueOf(newName.substring(newName.lastIndexOf (" (") + 2, newName.lastIndexOf (")")));
					appendedTickcount++;
					newName = newName.substring(0, newName.lastIndexOf (" (") + 2) + String.valueOf(appendedTickcount) + newName.substring(newName.lastIndexOf (")")); 
				} catch (Exception e) {
					newName += " (1)";
				}
			}
		}
		
		// An empty error text means success; on failure the entry keeps its old name and file
		// name.
		String errorText = NavTrack.renameTrack (track.fileName, newName);
        if (errorText.length() != 0) {
        	Log.e("trackmgr", "Error renaming to " + newName + ": " + errorText);
        	return;
        }
        
        // Instead of reloading the track list, just rename the display name of the added track
        track.displayName = newName;
        // A track whose file name is WinGPSMLTrackFile.trk gets only a new display name; any other
        // track's file name is rebuilt from the sanitized new name.
        if (!track.fileName.equals("WinGPSMLTrackFile.trk")) {
        	final String oldFileName = track.fileName;
        	track.fileName = DisplayUtils.sanitizeFileName(track.displayName) + ".trk";
        	
        	// Replace its location in the checked track names
			if (checkedNames.contains (oldFileName)) {
				checkedNames.remove (oldFileName);
				checkedNames.add (track.fileName);
			}
			if (checkedNamesMirror.contains (oldFileName)) {
				checkedNamesMirror.remove (oldFileName);
				checkedNamesMirror.add (track.fileName);
			}
        }
        
	}

	/**
	 * A list of row positions whose get returns -1 for an index past the end instead of throwing;
	 * callers check for -1 before indexing tracks.
	 */
	private class SelectedPositions extends ArrayList<Integer>{
	    @Override
	    public Integer get(int index) {
	    	// Only guards the size check and the read that follow; it does not cover adds, clears
	    	// or iteration by other code.
	    	synchronized(this) {
	    		if (index < this.size())
	    			return super.get(index);
	    		else return -1;
	    	}
	    }
	    
	    public Integer positionAt(int index) {
	    	return get (index);
	    }
	}

	/**
	 * Removes the selected tracks from the list, from both checked-name lists and from storage,
	 * then clears every selection. Positions outside the list are ignored.
	 */
	private void deleteSelected() {

		ArrayList<TrackEntry> deletedTracks = new ArrayList<TrackEntry>();
		for (int curTrackIndex : selectedPositions) {
			if (curTrackIndex >= 0 && curTrackIndex < tracks.size())
				deletedTracks.add(tracks.get(curTrackIndex));
		}
		
		// Entries are collected before any removal because removing by index would shift the
		// positions of later selected tracks; removal here is by entry instead.
		for (TrackEntry track : deletedTracks) {
			// Delete items
			tracks.remove(track);
			checkedNames.remove(track.fileName);
			checkedNamesMirror.remove(track.fileName);
			NavTrack.deleteFile(track.fileName);
		}
        
		// Kick the adapter and take action
		((ArrayAdapter) trackList.getAdapter()).notifyDataSetChanged();
		// Unchecks each row and clears the choices, so no stale positions from the old list stay
		// checked.
		for (int i = 0; i < tracks.size(); i++) {
			trackList.setItemChecked(i, false);
		}
		trackList.clearChoices();
		selectedPositions.clear();
		invalidateOptionsMenu();

	}

	/**
	 * Binds TrackEntry objects to rows, reusing rows and their holders, and keeps checkedNames in
	 * step with each row's checkbox.
	 */
	private class TrackAdapter extends ArrayAdapter<TrackEntry> {
		public TrackAdapter(Context context, int resource,
				ArrayList<TrackEntry> tracks) {
			super(context, resource, tracks);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrackViewHolder holder;

			// A recycled row without a holder tag is inflated again, so only rows made here are
			// reused.
			if (convertView != null && convertView.getTag() != null) {
				holder = (TrackViewHolder) convertView.getTag();
			} else {
				LayoutInflater inflater = (LayoutInflater)(TrackManagerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		        convertView = inflater.inflate(ResourceIds.LayoutResources.trackmanager_item, null);
		        holder = new TrackViewHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(ResourceIds.Ids.checkBoxTrack);
				holder.trackNameView = (TextView) convertView.findViewById(ResourceIds.Ids.trackName);
				holder.startTimeView = (TextView) convertView.findViewById(ResourceIds.Ids.trackStartTime);
				holder.lengthView = (TextView) convertView.findViewById(ResourceIds.Ids.trackLength);
				holder.speedView= (TextView) convertView.findViewById(ResourceIds.Ids.trackAverageSpeed);
				holder.totalTimeView= (TextView) convertView.findViewById(ResourceIds.Ids.trackTimeTotal);
				convertView.setTag(holder);
				// The listener is attached once per created row, so it reads the bound entry from
				// the checkbox tag; bindTrack updates that tag on each reuse.
				holder.checkBox.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						TrackEntry track = (TrackEntry) checkBox.getTag();
						if (checkBox.isChecked()) {
							checkedNames.add (track.fileName);
							checkedNamesMirror.add (track.fileName);

						} else {
							checkedNames.remove (track.fileName);
							checkedNamesMirror.remove (track.fileName);
						}
						notifyDataSetChanged();
					}
				});
			}
			// Before API level 11, the checked row is marked with a background drawable, which the
			// list does not draw by itself there.
			if (Build.VERSION.SDK_INT < 11) {
				if (((ListView)parent).getCheckedItemPosition() == position) {
					convertView.setBackgroundResource(ResourceIds.Drawable2.gradient_bg);
				} else {
					convertView.setBackgroundResource(0);
				}				
			}

			TrackEntry track = null;
			// A position outside the list hides the row's contents instead of throwing.
			if (position >= 0 && position < tracks.size()) {
				track = tracks.get (position);
			}
			// If there is no valid track for this position, hide the item container
			if (track != null) {
				convertView.findViewById(ResourceIds.Ids.trackmanager_item_container).setVisibility(View.VISIBLE);
				bindTrack (holder, track);
			} else {
				convertView.findViewById(ResourceIds.Ids.trackmanager_item_container).setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Loaded entries show all their figures; unloaded ones show only the file name. The
		 * checkbox state comes from checkedNames, not from the list's own checked positions.
		 */
		public void bindTrack(TrackViewHolder holder, TrackEntry track) {
			if (track.loaded) {
		        holder.trackNameView.setText(track.displayName);
		    
				// Uses the short date and time style of the default locale.
				java.text.DateFormat dateFormatter =
						java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT);
	
		        if (track.startTime > 0) {
		        	holder.startTimeView.setText(dateFormatter.format(new Date (track.startTime)));
		        }
		
		        holder.lengthView.setText(UnitConverter.format(track.length, largeDistUnit, smallDistUnit));
		        if (track.averageSpeed > 0) {
		        	// Speed is shown only when positive, converted from metres per second into the
		        	// chosen unit with one decimal place.
		        	holder.speedView.setText(String.format("%.1f" + UnitConverter.unitSymbol(speedUnit),
		        			UnitConverter.convert((float) track.averageSpeed, UnitConverter.Unit.MPS, speedUnit)));
		        }
				// Splits milliseconds into whole hours and leftover minutes; for example, 5400000
				// gives 1 and 30, shown as "1h 30".
				int totalTimeHours = (int) (track.totalTime / 3600000);
				int totalTimeMinutes = (int) (track.totalTime % 3600000) / 60000;
		        holder.totalTimeView.setText(totalTimeHours + "h " + totalTimeMinutes);
			} else {
		        holder.trackNameView.setText(track.fileName);
			}
	
	        holder.checkBox.setButtonDrawable(ResourceIds.Drawable2.btn_checkbox);
	        // The tag is set after the checked state, and the listener reads it on the next click,
	        // so a reused row always reports its current track.
	        holder.checkBox.setChecked(checkedNames.contains(track.fileName));
	        holder.checkBox.setText("");
	        holder.checkBox.setTag (track);
	        holder.trackNameView.setClickable (false);
		}
	}
}
