/*
 * Fetches weather and current data files for a map area and stores them under the external files
 * directory. Each public entry method first stores a GribCallback in the shared callback field,
 * then either starts a GribScriptTask, which POSTs an encoded query to the grib script and leaves
 * the reply in the shared response field, or starts a DownloadTask directly. When the script task
 * finishes, the stored callback parses response, prepares a folder and starts a DownloadTask,
 * which writes each file, unzips .zip downloads and ends with listener.attach or listener.detach
 * on progressFragment. Because callback, response, model and progressFragment are per instance, a
 * new request overwrites the state of one still in flight.
 */
package com.seltefen.weather;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.seltefen.map.view.MapView;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.MeteoTidesActivity;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.settings.AppSettings;
import com.seltefen.util.DisplayUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class GribDownloader
{
	/**
	 * Endpoint of every script request; serverUrl may swap its scheme and host for the configured
	 * server base URL.
	 */
	private static String gribUrl = "http://www.marinesoft.example/grib/grib.php";
	private GribCallback callback;
	
	/**
	 * Written by GribScriptTask on a background thread and read by the callbacks on the UI thread.
	 * Its first line echoes the request parameters, so the server's own lines start at index 1,
	 * which is why the parsers read lines[2] and lines[3].
	 */
	String response = "";
	
	/**
	 * Each entry method replaces the instance's callback with its own subclass; onResult receives
	 * the task's callbackId, which every call here passes as 0.
	 */
	abstract class GribCallback
	{
		public void onResult(int resultId)
		{	
		}
	}

	private Context context;
	String model = "";
	/**
	 * Stays null unless an entry method was given an activity; DownloadTask and the listener
	 * receive it even when it is null.
	 */
	UpdateDialog progressFragment = null;
	private androidx.fragment.app.FragmentManager fragmentManager = null;

	public GribDownloader(Context context)
	{
		this.context = context;
	}

	public GribDownloader()
	{
		this.context = null;
	}

	/**
	 * Converts the osmdroid E6 bounding box to degrees and passes it in the order west, north,
	 * east, south. Nothing happens when view is null.
	 */
	public void updateGribForView(ConnectionObserver listener, String modelName, MapView view)
	{
		if (view != null)
			{
				org.osmdroid.util.BoundingBoxE6 box = view.getBoundingBox();
				updateGrib2(listener, modelName, box.getLonWestE6() / 1E6, box.getLatNorthE6() / 1E6, box.getLonEastE6()/ 1E6, box.getLatSouthE6()/ 1E6,
					view.getHeight(), view.getWidth());
			}
	}

	/**
	 * The intent extras must hold "mapview_bbox" as west, north, east, south and "mapview_h_w" as
	 * height, width, the same layout getNOAAGribForView builds. Setting progressFragment here is
	 * what makes updateGrib2 show the dialog.
	 */
	public void updateGribForActivity(ConnectionObserver listener,
		String modelName, MeteoTidesActivity activity)
	{
		progressFragment = new UpdateDialog();
		fragmentManager = activity.getSupportFragmentManager();
		double[] bbx = activity.getIntent().getExtras().getDoubleArray("mapview_bbox");
		int[] hw = activity.getIntent().getExtras().getIntArray("mapview_h_w");
		updateGrib2(listener, modelName, bbx[0], bbx[1], bbx[2], bbx[3], hw[0], hw[1]);
	}

	/**
	 * Widens the visible area and asks the script for a file; when the reply arrives with id 0,
	 * downloadFromResponse reads the file path from it and downloads it.
	 */
	@SuppressLint("NewApi")
	public void updateGrib2(final ConnectionObserver listener, String modelName,
		double west, double north, double east, double south, int height, int width)
	{
		System.out.println("updateGrib()");
		model = modelName;
		this.callback = new GribCallback()
			{
				public void onResult(int resultId)
				{
					if (resultId == 0)
					{
						downloadFromResponse(listener);
					}
				}
			};

		// Handles a box crossing the antimeridian: west 170 and east -170 become east 190, so the
		// midpoint is 180 and not 0.
		if (west > east)
		{
			east += 360;
		}
		// Worked example: west 0, east 10, south 50, north 56 gives midLong 5, midLat 53,
		// extendLong 6 and extendLat 3.6. Width 500 and height 1000 give f 0.5, so extendLat
		// becomes 1.8. The minimums then raise the half-spans to 10 and 5, giving the box west -5,
		// east 15, north 58, south 48.
		double midLong = west + 0.5 * (east - west);
		double midLat = south + 0.5 * (north - south);
		double extendLong = Math.abs(midLong - west) * 1.2;
		double extendLat = Math.abs(midLat - south) * 1.2;

		//Adjust drawn area for aspect ratio
		if (height > 0)
		{
			float f = ((float) width) / height;
			if (extendLong > extendLat)
			{
				extendLat = extendLat * f;
			}
			else
			{
				extendLong = extendLong / f;
			}
		}
	
		//Enforce minimal area
		extendLong = Math.max(extendLong, 10);
		extendLat = Math.max(extendLat, 5);
		
		west = midLong - extendLong;
		east = midLong + extendLong;

		north = midLat + extendLat;
		south = midLat - extendLat;
		// The dialog is shown only if progressFragment was set, either by updateGribForActivity or
		// by an earlier call, because the field is never cleared.
		if (progressFragment != null)
			progressFragment.show(fragmentManager, "progressdialogTag");

		// The corners are sent as north-west (lat1, long1) and south-east (lat2, long2). Tasks run
		// on the thread pool, so two requests from one instance can overlap and overwrite
		// response.
		new GribScriptTask(0, "c=rf&id=1" +
			"&lat1=" + north +
			"&long1=" + west +
			"&lat2=" + south +
			"&long2=" + east +
			"&resolution=" + 0.5 +
			"&interval=3"+
			"&days=7"+
			"&params=" + "wind;rain;pressure")
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	/**
	 * Looks up the download url of a yr.no GRIB file and downloads it.
	 */
	public void fetchStations(final ConnectionObserver listener, String model, MeteoTidesActivity activity)
	{
		// The callback treats an empty response as failure. Otherwise it drops the first three and
		// last three lines and reads records of 15 lines each. The first line of a record is its
		// id and the sixth line is the file URL: "yrno_ne" looks for id "11" and "yrno_ce" for id
		// "12".
		this.model = model;
		this.callback = new GribCallback()
			{
				public void onResult(int resultId)
				{
					if (response.length() < 1)
					{
						listener.detach(progressFragment);
						return;
					}
					// YR north europe
					String idstr = "";
					if (GribDownloader.this.model.equals("yrno_ne"))
					{
						idstr = "11";
					}
					// YR central europe
					if (GribDownloader.this.model.equals("yrno_ce"))
					{
						idstr = "12";
					}
					String[] lines = response.split("\n");
					String[] sublines;
					try {
						// copyOfRange throws when the start index is past the end index, which
						// happens when the response has fewer than six lines; exactly six lines
						// give an empty array.
						sublines = Arrays.copyOfRange(lines, 3, lines.length - 3);
					} catch (IllegalArgumentException e) {
						Log.e("gribdev", "lines = Arrays.copyOfRange(lines, 3, lines.length - 3);" +
								" IllegalArgumentException");
						listener.detach(progressFragment);
						return;
					}
					String url = "not intialized";
					
					// With i = 0 the id is sublines[0] and the URL is sublines[5]; the next record
					// starts at sublines[15].
					for (int i = 0; i < sublines.length; i+=15)
					{
						if (sublines[i].equals(idstr))
						{
							url = sublines[i + 5];
							break;
						}
					}
					System.out.println("url: " + url);
					// The file is saved as grib_<model>.grb in the weather folder, the same name
					// downloadFromResponse uses for that model.
					new DownloadTask(listener,
						"/seltefen/weather", "/grib_" + GribDownloader.this.model + ".grb").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
				}
			};
		if (activity != null)
		{
			progressFragment = new UpdateDialog();
			fragmentManager = activity.getSupportFragmentManager();
			progressFragment.show(fragmentManager, "progressdialogTag");
		}
		// Query "c=rs3" returns the record list that the callback above searches.
		new GribScriptTask(0, "c=rs3").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * doInBackground does the network call off the UI thread; onPostExecute runs on the UI thread
	 * and calls whatever callback is stored at that moment, not necessarily the one set when this
	 * task started.
	 */
	private class GribScriptTask extends AsyncTask<Void, String, String>
	{
		private String params = null;
		private int callbackId = 0;

		public GribScriptTask(int callbackId, String params)
		{
			System.out.println("GribScriptTask()");
			this.callbackId = callbackId;
			this.params = params;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Cleared first so that a skipped or failed request leaves an empty response, which
			// every callback treats as failure. The connectivity check is skipped when
			// MainActivity.instance is null.
			response = "";
			if (null != MainActivity.instance) {
				if (!DisplayUtils.isNetworkConnected(MainActivity.instance)) return "";
			}
			return postScript(this.params);
		}

		protected void onPostExecute(String result) {
			onScriptResult(result);
		}

		protected void onScriptResult(String result)
		{
			callback.onResult(callbackId);
		}

		/**
		 * Encodes params and POSTs them as the form field "d", then rebuilds response as the
		 * echoed params line followed by each reply line, each ending in "\n". After an
		 * IOException the method returns the response value already stored, which is empty if
		 * nothing was assigned since doInBackground cleared it.
		 */
		private String postScript(String params)
		{
			System.out.println("callGribScript()");
			// XOR each character and send it as upper case hex
			String encodedParams = "";
			// Example: 'c' is 0x63, and 0x63 ^ 0x56 is 0x35, so it becomes "35"; '=' is 0x3D,
			// giving 0x6B and "6B".
			for (int i = 0; i < (int) params.length(); i++)
			{
				int tableValue = 0x56;
				int paramValue = (int) params.charAt(i);
				encodedParams += Integer.toHexString(tableValue ^ paramValue).toUpperCase();
			}

			try
			{
				URL url = new URL(serverUrl(gribUrl));
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
				writer.write("d=" + encodedParams);
				writer.flush();
				writer.close();

				System.out.println("encodedparams: " + encodedParams);
				
				InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
				BufferedReader buffered = new BufferedReader(reader);
				StringBuilder builder = new StringBuilder();
				// The echo line shifts the server's lines down by one, which the parsers' indexes
				// depend on.
				builder.append(params + "\n");
				String line;
				while ((line = buffered.readLine()) != null)
				{
					builder.append(line + "\n");
				}
				response = builder.toString();
				System.out.println("phpResponse:\n" + response);
				reader.close();
				buffered.close();
			}
			catch (IOException e)
			{
				System.out.println("Error doing POST request.\n" + encodedParams);
				e.printStackTrace();
			}
			return response;
		}
	}

	/**
	 * The url with its scheme and host replaced by the server base url setting, when that is set.
	 */
	static String serverUrl(String url)
	{
		String base = AppSettings.getInstance().getServerBaseUrl();
		if (base == null || base.length() == 0)
			return url;
		int pathStart = url.indexOf('/', url.indexOf("//") + 2);
		return base + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	/**
	 * No progress dialog is created on this path; an older progressFragment, if one exists, is
	 * still used.
	 */
	public void getNOAAGribForView(final ConnectionObserver listener, MapView mapview)
	{
		org.osmdroid.util.BoundingBoxE6 box = mapview.getBoundingBox();
		double[] bbx = { box.getLonWestE6() / 1E6, box.getLatNorthE6() / 1E6, box.getLonEastE6() / 1E6, box.getLatSouthE6() / 1E6 };
		int[] hw = { mapview.getHeight(), mapview.getWidth() };
		getNOAAGrib2File2(listener, bbx, hw);
	}

	public void getNOAAGribForActivity(final ConnectionObserver listener, MeteoTidesActivity activity)
	{
		progressFragment = new UpdateDialog();
		fragmentManager = activity.getSupportFragmentManager();
		progressFragment.show(fragmentManager, "progressdialogTag");
		double[] bbx = activity.getIntent().getExtras().getDoubleArray("mapview_bbox");
		int[] hw = activity.getIntent().getExtras().getIntArray("mapview_h_w");
		getNOAAGrib2File2(listener, bbx, hw);
	}

	/**
	 * On reply, the callback empties the NOAA folder (files only) or creates it, reads a file
	 * count from lines[2] and downloads the count URLs that follow. The area is widened exactly as
	 * in updateGrib2, with heightWidthCache holding height at index 0 and width at index 1.
	 */
	public void getNOAAGrib2File2(final ConnectionObserver listener, double[] bbxCache, int[] heightWidthCache)
	{
		System.out.println("getNOAAGrib2File()");
		this.callback = new GribCallback()
			{
				public void onResult(int resultId)
				{
					String[] lines = response.split("\n");
					if (lines.length <= 2)
					{
						listener.detach(progressFragment);
						return;
					}
					File dir = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/NOAA");
					if (dir.exists())
					{
						for (File file : dir.listFiles())
						{
							file.delete();
						}
					}
					else
					{
						dir.mkdirs();
					}
					int count = 0;
					try
					{
						count = Integer.parseInt(lines[2]);
					} catch (java.lang.NumberFormatException e)
					{
						listener.detach(progressFragment);
						return;
					}
					String[] urls = Arrays.copyOfRange(lines, 3, 3 + count);
					new DownloadTask(listener, "/seltefen/weather/NOAA", urls).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			};

		double west = bbxCache[0];
		double north = bbxCache[1];
		double east = bbxCache[2];
		double south = bbxCache[3];
		if (west > east)
		{
			east += 360;
		}
		double midLong = west + 0.5 * (east - west);
		double midLat = south + 0.5 * (north - south);
		double extendLong = Math.abs(midLong - west) * 1.2;
		double extendLat = Math.abs(midLat - south) * 1.2;

		//Adjust drawn area for aspect ratio
		if (heightWidthCache[0] > 0)
		{
			float f = ((float) heightWidthCache[1]) / heightWidthCache[0];
			if (extendLong > extendLat)
			{
				extendLat = extendLat * f;
			}
			else
			{
				extendLong = extendLong / f;
			}
		}
		
		//Enforce minimal area
		extendLong = Math.max(extendLong, 10);
		extendLat = Math.max(extendLat, 5);
		
		west = midLong - extendLong;
		east = midLong + extendLong;

		north = midLat + extendLat;
		south = midLat - extendLat;
		
		// Unlike updateGrib2, this request uses the "rf2" command with id 10, sends no resolution
		// and adds temperature.
		String queryString = "c=rf2&id=10" +
			"&lat1=" + north +
			"&long1=" + west +
			"&lat2=" + south +
			"&long2=" + east +
			"&interval=3"+
			"&days=7"+
			"&params=" + "wind;rain;pressure;temperature";
		new GribScriptTask(0, queryString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * The reply lists a count at lines[2] and then relative file names. The id selects the URL
	 * prefix for 38, 39, 43 and 44; any other id leaves the prefix empty, so the names are used as
	 * they are. Files go to BSH_<id>, which is emptied first. This path shows the dialog without
	 * storing fragmentManager.
	 */
	public void getBSHCurrents2(final ConnectionObserver listener, final int id, MeteoTidesActivity activity)
	{
		System.out.println("getBSHCurrents()");
		this.callback = new GribCallback()
		{
			public void onResult(int resultId)
			{
				String[] lines = response.split("\n");
				if (lines.length <= 2)
				{
					listener.detach(progressFragment);
					return;
				}
				String folderName = "/seltefen/weather/BSH_" + id;
				File dir = new File(DisplayUtils.getExternalFilesDir() + folderName);
				if (dir.exists())
				{
					for (File file : dir.listFiles())
					{
						file.delete();
					}
				}
				else
				{
					dir.mkdirs();
				}
				int count = 0;
				try
				{
					count = Integer.parseInt(lines[2]);
				} catch (java.lang.NumberFormatException e)
				{
					listener.detach(progressFragment);
					return;
				}
				String urlPrefix = "";
				switch (id)
				{
					case 38:
						urlPrefix = "http://marinesoft.example/grib/bsh/no";
						break;
					case 39:
						urlPrefix = "http://marinesoft.example/grib/bsh/db";
						break;
					case 43:
						urlPrefix = "http://marinesoft.example/grib/bsh/ba";
						break;
					case 44:
						urlPrefix = "http://marinesoft.example/grib/bsh/wb";
						break;
				}
				
				String[] urls = new String[count];
				for (int i = 0; i < count; i++)
				{
					urls[i] = urlPrefix + lines[i + 3];
				}
				new DownloadTask(listener, folderName, urls).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		};
		if (activity != null)
		{
			progressFragment = new UpdateDialog();
			progressFragment.show(activity.getSupportFragmentManager(), "progressDialog");
		}
		String queryString = "c=rf2&id=" + id + "&forecastfor=all";
		new GribScriptTask(0, queryString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * Uses the framework fragment manager, while the progress dialogs use the support one.
	 */
	public void showAreaDialog(ConnectionObserver listener, MeteoTidesActivity activity)
	{
		AreaDialog dialog = new AreaDialog(this, listener, activity);
		dialog.show(activity.getFragmentManager(), null);
	}

	/**
	 * The eight list entries map by position to the eight file names in downloadKustfijnArea, so
	 * the two lists must keep the same order and length.
	 */
	public static class AreaDialog extends DialogFragment
	{
		GribDownloader grib;
		ConnectionObserver listener;
		MeteoTidesActivity activity;

		/**
		 * Used when the system recreates the dialog, e.g. on rotation. It then has no downloader
		 * and closes in onCreate.
		 */
		public AreaDialog()
		{
		}

		public AreaDialog(GribDownloader grib, ConnectionObserver listener, MeteoTidesActivity activity)
		{
			this.grib = grib;
			this.listener = listener;
			this.activity = activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// After recreation grib is null, and a click would otherwise call a null downloader,
			// so the dialog closes itself.
			if (grib == null)
				dismiss();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			//create list of available areas
			CharSequence[] areaList = {getString(R.string.meteotides_rwsos_area_nl), 
										getString(R.string.meteotides_rwsos_area_wadden),
										getString(R.string.meteotides_rwsos_area_zeeland),
										getString(R.string.meteotides_rwsos_area_ijsselmeer),
										getString(R.string.meteotides_rwsos_area_markermeer),
										getString(R.string.meteotides_rwsos_area_ijmond),
										getString(R.string.meteotides_rwsos_area_rijnmond),
										getString(R.string.meteotides_rwsos_area_noordzee)};
	
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.meteotides_kustfijn_choose_area)
					.setItems(areaList, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// which is the 0-based index of the tapped entry, from 0 to 7.
							grib.downloadKustfijnArea(listener, activity, which);
						}
					});
			return builder.create();
		}
	}
	
	/**
	 * Does nothing for a null view; otherwise passes the box in degrees to updateCurrents.
	 */
	public void updateWindGribForView(final ConnectionObserver listener, MapView view)
	{
		if (view == null) return;
			
		org.osmdroid.util.BoundingBoxE6 box = view.getBoundingBox();
		updateCurrents(listener, box.getLonWestE6() / 1E6, box.getLatNorthE6() / 1E6, box.getLonEastE6() / 1E6, box.getLatSouthE6() / 1E6,
			view.getHeight(), view.getWidth());
		
	}

	/**
	 * The minimum half-spans here are 0.5 and 0.25 degrees, far smaller than the 10 and 5 used
	 * elsewhere. The reply must have a fourth line (the echo plus three server lines) holding a
	 * relative path: exactly three lines means no file for the area, and fewer means an error. The
	 * file is saved as kustfijn.sbf. No progress dialog is created here.
	 */
	public void updateCurrents(final ConnectionObserver listener, double west, double north, double east, double south, int height, int width)
	{
		this.callback = new GribCallback()
		{
			public void onResult(int resultId)
			{
				if (resultId == 0)
				{
					// Splits on the platform line separator rather than "\n", which works only
					// when that separator matches the newline postScript appends.
					String[] lines = response.split(System.getProperty("line.separator"));
                	if (lines.length == 3)
                	{
                		System.out.println("No file available for this region");
						listener.detach(progressFragment);
                	}else if (lines.length < 3)
                	{
                		System.err.println("Error getting file url");
						listener.detach(progressFragment);
                	}else
                	{
                		String folderName = "/seltefen/weather/";
                		String url = "http://marinesoft.example/grib/" + lines[3];
                		System.out.println(url);
                		new DownloadTask(listener, folderName, "kustfijn.sbf").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                	}
				}
			}
		};
		
		if (west > east)
		{
			east += 360;
		}
		double midLong = west + 0.5 * (east - west);
		double midLat = south + 0.5 * (north - south);
		double extendLong = Math.abs(midLong - west) * 1.2;
		double extendLat = Math.abs(midLat - south) * 1.2;

		//Adjust drawn area for aspect ratio
		if (height > 0)
		{
			float f = ((float) width) / height;
			if (extendLong > extendLat)
			{
				extendLat = extendLat * f;
			}
			else
			{
				extendLong = extendLong / f;
			}
		}

		//Enforce minimal area
		extendLong = Math.max(extendLong, 0.5);
		extendLat = Math.max(extendLat, 0.25);

		west = midLong - extendLong;
		east = midLong + extendLong;

		north = midLat + extendLat;
		south = midLat - extendLat;
		
		String queryString = "c=rf2&id=24"
							+ "&lat1=" + north
							+ "&long1=" + west
							+ "&lat2=" + south
							+ "&long2=" + east
							+ "&params=current;waterlevel;waterdepth";

		new GribScriptTask(0, queryString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * An area outside 0 to 7 throws. Example: area 1 downloads the wadden zip into
	 * weather/kustfijn.sbf. Because the URL ends in .zip, it is unzipped, the downloaded file is
	 * deleted, and if the zip held one entry, that entry is renamed to kustfijn.sbf.
	 */
	private void downloadKustfijnArea(ConnectionObserver listener, MeteoTidesActivity activity, int area)
	{
		progressFragment = new UpdateDialog();
		fragmentManager = activity.getSupportFragmentManager();
		progressFragment.show(fragmentManager, "progressdialogTag");
		
		fragmentManager = activity.getSupportFragmentManager();
		String areaFile = new String[]{"rws-zuno-nederland.sbf.zip", "rws-zuno-wadden.sbf.zip", "rws-zuno-zeeland.sbf.zip",
										"wdij_ijsselmeer_fews.sbf.zip", "wdij_markermeer_fews.sbf.zip", "ijmond_v3.sbf.zip",
										"zeedelta_v1.sbf.zip", "zuno.sbf.zip"}[area];
			
		
		new DownloadTask(listener, "/seltefen/weather", "kustfijn.sbf").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://marinesoft.example/grib/kustfijn/"+areaFile);
	}
	
	/**
	 * Downloads a fixed zipped file; if the zip holds one entry, that entry ends up named
	 * harmonie.grb.
	 */
	public void downloadHarmonie(ConnectionObserver listener, MeteoTidesActivity activity)
	{
		if (activity != null)
		{
			progressFragment = new UpdateDialog();
			fragmentManager = activity.getSupportFragmentManager();
			progressFragment.show(fragmentManager, "progressdialogTag");
		}

		new DownloadTask(listener, "/seltefen/weather", "harmonie.grb").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									"http://marinesoft.example/grib/kustfijn/harmonie/harmonie-latest.grb.zip");
		
	}

	/**
	 * Same box conversion as getNOAAGribForView, passed on to the wave request.
	 */
	public void getNOAAWavesForView(final ConnectionObserver listener, MapView mapview)
	{
		org.osmdroid.util.BoundingBoxE6 box = mapview.getBoundingBox();
		double[] bbx = { box.getLonWestE6() / 1E6, box.getLatNorthE6() / 1E6, box.getLonEastE6() / 1E6, box.getLatSouthE6() / 1E6 };
		int[] hw = { mapview.getHeight(), mapview.getWidth() };
		getNOAAWaves(listener, bbx, hw);
	}

	/**
	 * Reads the same intent extras as getNOAAGribForActivity and shows the dialog before the
	 * request.
	 */
	public void getNOAAWavesForActivity(final ConnectionObserver listener, MeteoTidesActivity activity)
	{
		progressFragment = new UpdateDialog();
		fragmentManager = activity.getSupportFragmentManager();
		progressFragment.show(fragmentManager, "progressdialogTag");
		
		double[] bbx = activity.getIntent().getExtras().getDoubleArray("mapview_bbox");
		int[] hw = activity.getIntent().getExtras().getIntArray("mapview_h_w");
		getNOAAWaves(listener, bbx, hw);
	}

	/**
	 * Same flow and area widening as getNOAAGrib2File2, but with id 10 replaced by 30, no
	 * parameter list, and the NOAAWaves folder, which is emptied before downloading.
	 */
	public void getNOAAWaves(final ConnectionObserver listener, double[] bbxCache, int[] heightWidthCache)
	{
		System.out.println("getNOAAGrib2File()");
		this.callback = new GribCallback()
			{
				public void onResult(int resultId)
				{
					String[] lines = response.split("\n");
					if (lines.length <= 2)
					{
						listener.detach(progressFragment);
						return;
					}
					File dir = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/NOAAWaves");
					if (dir.exists())
					{
						for (File file : dir.listFiles())
						{
							file.delete();
						}
					}
					else
					{
						dir.mkdirs();
					}
					int count = 0;
					try
					{
						count = Integer.parseInt(lines[2]);
					} catch (java.lang.NumberFormatException e)
					{
						listener.detach(progressFragment);
						return;
					}
					String[] urls = Arrays.copyOfRange(lines, 3, 3 + count);
					new DownloadTask(listener, "/seltefen/weather/NOAAWaves", urls).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			};

		double west = bbxCache[0];
		double north = bbxCache[1];
		double east = bbxCache[2];
		double south = bbxCache[3];
		if (west > east)
		{
			east += 360;
		}
		double midLong = west + 0.5 * (east - west);
		double midLat = south + 0.5 * (north - south);
		double extendLong = Math.abs(midLong - west) * 1.2;
		double extendLat = Math.abs(midLat - south) * 1.2;

		//Adjust drawn area for aspect ratio
		if (heightWidthCache[0] > 0)
		{
			float f = ((float) heightWidthCache[1]) / heightWidthCache[0];
			if (extendLong > extendLat)
			{
				extendLat = extendLat * f;
			}
			else
			{
				extendLong = extendLong / f;
			}
		}
		
		//Enforce minimal area
		extendLong = Math.max(extendLong, 10);
		extendLat = Math.max(extendLat, 5);
		
		west = midLong - extendLong;
		east = midLong + extendLong;

		north = midLat + extendLat;
		south = midLat - extendLat;
		
		String queryString = "c=rf2&id=30" +
			"&lat1=" + north +
			"&long1=" + west +
			"&lat2=" + south +
			"&long2=" + east;
		new GribScriptTask(0, queryString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	

	/**
	 * An empty fileName makes DownloadTask take the name from Content-Disposition or the URL, for
	 * example "<model>.grb.zip". After unzipping a single entry, stripping ".zip" renames that
	 * entry to "<model>.grb".
	 */
	public void downloadKustfijnFile(ConnectionObserver listener, MeteoTidesActivity activity, String model)
	{
		if (activity != null)
		{
			progressFragment = new UpdateDialog();
			fragmentManager = activity.getSupportFragmentManager();
			progressFragment.show(fragmentManager, "progressdialogTag");
		}

		new DownloadTask(listener, "/seltefen/weather", "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										"http://marinesoft.example/grib/kustfijn/"+model+".grb.zip");
		
	}

	/**
	 * Reads lines[2], the second server line, as a path on the grib service and adds a separating
	 * "/" when the path lacks one. The result is stored as grib_<model>.grb.
	 */
	final void downloadFromResponse(final ConnectionObserver listener)
	{
		String gribService = "http://gribservice.grib.us";
		String[] lines = response.split(System.getProperty("line.separator"));
		if (lines.length < 3)
		{
			System.err.println("Error getting file url");
			listener.detach(progressFragment);
		}
		else
		{
			String newUrl = lines[2];
			if (newUrl.charAt(0) != '/') gribService += "/";
			System.out.println(gribService+newUrl);
			new DownloadTask(listener, "/seltefen/weather", "/grib_" + model + ".grb").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					gribService + newUrl);
		}
	}

	/**
	 * Has two modes. With a single URL passed to execute, the file gets fileName. With a urls
	 * array, the execute argument is ignored and each file name gets an index suffix when there is
	 * more than one URL. failed decides whether the listener receives attach or detach.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Void>
	{
		ConnectionObserver listener;
		String directory;
		String fileName;
		String[] urls = null;
		// Stays true until at least one file has been downloaded
		boolean failed = true;

		public DownloadTask(ConnectionObserver listener, String directory, String fileName)
		{
			this.listener = listener;
			this.fileName = fileName;
			this.directory = DisplayUtils.getExternalFilesDir().getPath() + directory;
		}

		public DownloadTask(ConnectionObserver listener, String directory, String[] urls)
		{
			this(listener, directory, "");
			this.urls = urls;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Gives the dialog a reference to this task through its updateTask field. The cast
			// requires the fragment's dialog to be a ProgressDialog.
			if (progressFragment != null && progressFragment.getDialog() != null)
			{
				progressFragment.updateTask = this;
				((ProgressDialog) progressFragment.getDialog()).setMessage("Downloading...");
			}
		}

		@Override
		protected Void doInBackground(String... url)
		{
			System.out.println("dInBackground()");
			if (urls != null)
			{
				for (int i = 0; i < urls.length; i++)
				{
					downloadFile2(urls[i], i);
				}
			}
			else
			{
				downloadFile2(url[0], -1);
			}
			return null;
		}

		/**
		 * Runs on the UI thread; the value is a percentage from 0 to 100 covering all files of the
		 * task.
		 */
		protected void updateProgress(Integer... progress)
		{
			super.onProgressUpdate(progress);
			if (progressFragment != null && progressFragment.getDialog() != null)
			{
				((ProgressDialog) progressFragment.getDialog()).setProgress(progress[0]);
			}
		}

		/**
		 * A single successful file in list mode is enough for attach.
		 */
		protected void onDownloadComplete(Void value)
		{
			super.onPostExecute(value);
			if (failed)
			{
				listener.detach(progressFragment);
			}
			else
			{
				listener.attach(progressFragment);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}

		@Override
		protected void onPostExecute(Void value) {
			onDownloadComplete(value);
		}

		/**
		 * The name is chosen in this order: the given fileName; the quoted filename in
		 * Content-Disposition, cut to its last path part; the last URL segment; and finally
		 * "grib". Example: filename="a/b.grb" gives "b.grb", while "." and ".." are rejected.
		 */
		private void downloadFile2(String dataURL, int index)
		{
			System.out.println("downloadFile()");
			InputStream inputStream = null;
			OutputStream outputStream = null;

			try
			{
				System.out.println("url: " + dataURL);
				URL url = new URL(serverUrl(dataURL));
				URLConnection conexion = url.openConnection();
				conexion.connect();
				float progress = 0;
				// getContentLength returns -1 when the server sends no length, which switches
				// progress to the estimating branch below.
				int fileLength = conexion.getContentLength();
				String newFileName = fileName;
				if (newFileName.equals(""))
				{
					String raw = conexion.getHeaderField("Content-Disposition");
					if (raw == null)
					{
						int fileNameOffset = Math.max(dataURL.lastIndexOf("\\"), dataURL.lastIndexOf("/"));
						if (fileNameOffset + 1 < dataURL.length())
						{
							newFileName = dataURL.substring(fileNameOffset + 1);
						}
					}
					else
					{
						if (raw.contains("="))
						{
							String headerName = raw.split("=")[1].split("\"")[1];
							headerName = headerName.substring(Math.max(headerName.lastIndexOf("\\"),
									headerName.lastIndexOf("/")) + 1);
							if (!headerName.equals(".") && !headerName.equals(".."))
							{
								newFileName += headerName;
							}
						}
					}
				}
				if (newFileName.equals("")) newFileName += "grib";

				// The suffix goes after the extension, so "x.grb" becomes "x.grb_0" for the first
				// URL.
				if (urls != null && urls.length > 1 && index >= 0)
				{
					newFileName += "_" + index;
				}
				if (directory.charAt(directory.length() - 1) == '/')
					directory = directory.substring(0, directory.length() - 1);

				System.out.println("downloading file: " + newFileName);
				File dirFile = new File(directory);
				if (!dirFile.exists())
					dirFile.mkdirs();

				String fullFilenameName = directory + "/" + newFileName;
				inputStream = new BufferedInputStream(url.openStream());
				// Writing to a _temp file and renaming it keeps an interrupted download from
				// appearing under the final name; the cleanup at the end removes leftover temp
				// files.
				String tempName = fullFilenameName + "_temp";
				outputStream = new FileOutputStream(tempName);

				byte dataBuffer[] = new byte[1024];
				int bytesRead;

				long total = 0;
				while ((bytesRead = inputStream.read(dataBuffer)) != -1)
				{
					total += bytesRead;
					if (fileLength >= 0)
						progress = (int) ((total * 100) / fileLength);
					else
					{
						// Without a length, each chunk closes 0.1% of the gap to 99: 0 becomes
						// 0.099, then about 0.198, so the value approaches 99 but never reaches
						// it.
						progress = 99 - (float) (0.999 * (99 - progress));
					}
					if (progress < 0)
						progress = 0;

					if (urls != null)
					{
						// Example: with 4 URLs, index 2 and progress 50, 200/4 is 50 and 50/4 is
						// 12.5, so 62 is published.
						this.publishProgress((int) (index * 100 / urls.length
								+ progress / urls.length));
					}
					else
					{
						this.publishProgress((int) progress);
					}
					outputStream.write(dataBuffer, 0, bytesRead);
				}
				// After the last file, the bar is set to 100 and the thread waits half a second,
				// so the full bar stays visible before onPostExecute runs.
				if ((urls != null && index == urls.length - 1) || (urls == null))
				{
					this.publishProgress(100);
					Thread.sleep(500);
				}
				outputStream.flush();
				outputStream.close();

				boolean didFail = false;
				File tempFile = new File(tempName);
				File newFile = new File(fullFilenameName);
				tempFile.renameTo(newFile);
				inputStream.close();

				// Unzipping is decided by the URL's extension, not the stored name, so a .zip URL
				// saved as kustfijn.sbf is still extracted.
				int fileNameEndIndex = dataURL.lastIndexOf('.');
				if (fileNameEndIndex > 0 && dataURL.substring(fileNameEndIndex)
						.equals(".zip"))
				{
					ArrayList<String> outZipFiles = unzip(directory + "/", newFileName);
					if (!outZipFiles.isEmpty())
					{
						// Retry deleting the zip file until it succeeds
						int counter = 0;
						// Up to ten delete attempts. Only a successful delete leads to the rename
						// of a single entry, and with several entries each keeps its own extracted
						// name.
						while (counter < 10)
						{
							boolean result = newFile.delete();
							if (result && counter < 10)
							{
								if (outZipFiles.size() == 1)
								{
									if (fullFilenameName.contains(".zip"))
									{
										fullFilenameName = fullFilenameName.substring(0,
												fullFilenameName.lastIndexOf(".zip"));
									}
									File outZip = new File(directory + "/" + outZipFiles.get(0));
									outZip.renameTo(new File(fullFilenameName));
								}
								break;
							}
							Log.d("gribdev", "zipfile deleted: " + result);
							counter++;
						}
					}else
					{
						// A zip that yields no entries, including one whose extraction failed,
						// does not count as a success for this file.
						didFail = true;
					}
				}
				if (!didFail)
				{
					failed = false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs even after an exception above, deleting every file ending in _temp in the
			// directory, including temp files of other downloads there.
			try
			{
				File dirFile = new File(directory);
				if (dirFile.exists())
				{
					for (File file: dirFile.listFiles())
					{
						String filename = file.getName();
						if (filename.endsWith("_temp"))
						{
							System.out.println("Cleaning up temp-file");
							file.delete();
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * dir must end with "/". Each non-directory entry is written flat under its last path segment,
	 * so entries with the same base name overwrite each other. The list keeps extraction order,
	 * and on an error it holds the names added so far, the last of which may be partly written.
	 */
	private ArrayList<String> unzip(String dir, String zipname)
	{
		ArrayList<String> outList = new ArrayList<String>();
		FileInputStream fileInputStream;
		ZipInputStream zipInputStream = null;
		ZipEntry zipEntry = null;
		FileOutputStream fileOutputStream = null;
		try
		{
			fileInputStream = new FileInputStream(dir + zipname);
			zipInputStream = new ZipInputStream(
					new BufferedInputStream(fileInputStream));

			int readBufferSize = 1024;
			byte dataBuffer[] = new byte[readBufferSize];
			int bytesRead;
			while ((zipEntry = zipInputStream.getNextEntry()) != null)
			{
				String entryName = zipEntry.getName();
				if (zipEntry.isDirectory())
					continue;
				entryName = entryName.substring(entryName.lastIndexOf("/") + 1); //strip extra folders
				fileOutputStream = new FileOutputStream(dir + entryName);
				outList.add(entryName);
				while ((bytesRead = zipInputStream.read(dataBuffer)) != -1)
				{
					fileOutputStream.write(dataBuffer, 0, bytesRead);
				}
				fileOutputStream.close();
				zipInputStream.closeEntry();
			}
			zipInputStream.close();
		}
		catch (ZipException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();

		}
		finally
		{
			try
			{
				if (fileOutputStream != null)
				{
					fileOutputStream.close();
				}
				if (zipInputStream != null)
				{
					zipInputStream.closeEntry();
					zipInputStream.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return outList;
	}
}
