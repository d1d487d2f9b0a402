/*
 * Coordinates a process-wide set of waypoints, waypoint databases and routes; initialize creates
 * the single instance and loads settings, databases, routes and then user waypoints, in that
 * order. Database files listed for the activated products are found in the chart directory and
 * loaded by a background AsyncTask, whose categories join groupList, a synchronized list both
 * threads use and that is iterated here under its lock. Routes are held in memory, saved through
 * RouteStore after createRoute, addRouteAt, removeRoute and finishActiveRoute, and replanned by
 * RoutePlanTask or by the RouteNavigator while one exists, which setGpsFix feeds with each GPS
 * fix. Group visibility and route states go to two SharedPreferences files.
 */
package com.seltefen.waypoint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartStorage;
import com.seltefen.map.overlay.WaypointOverlay;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.ActivationManager.ActivationCode;
import com.seltefen.route.Leg;
import com.seltefen.route.RoutePlanTask;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.util.MediaFile;
import com.seltefen.util.Resources2;
import com.seltefen.doc.values.IntValue;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.RegionFlags;
import com.seltefen.waterway.WaterwayNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class WaypointManager {
	
	/**
	 * Category of user-created waypoints, backed by storage; null until loadSettings runs, so the
	 * waypoint methods need initialize first.
	 */
	private Category userGroup;
	private WaypointSymbol defaultType;
	/**
	 * Vessel parameters (draught, height, length, beam) set by setRouteParameters and handed to
	 * every RoutePlanTask and RouteNavigator.
	 */
	private Leg displayConfig;
	private float zoomScale;
	/**
	 * Loaded databases; the background loader adds to it only in onPostExecute, and scanDatabases
	 * removes those no longer found.
	 */
	private ArrayList<WptDatabase> databases;
	private static WaypointManager instance;
	/**
	 * True from when scanDatabases starts a loader until that loader's onPostExecute.
	 */
	private boolean loadingDatabases;
	private Handler handler;
	private GpsFix gpsFix;
	private RoutePlanTask tracker;
	Hashtable<Route, RoutePlanTask> activeTasks;
	private RouteNavigator navigation;
	private ArrayList<Route> routes;
	private boolean autoSave;
	private Waypoint trackedRoute;
	/**
	 * Region flags given to routes made by createRoute and createTrackRoute, persisted under
	 * WATERBODYMASK.
	 */
	private int waterbodyMask;
    private SharedPreferences settings;
    private SharedPreferences groupSettings;
    private WaypointStore storage;
    private boolean tracking;
    /**
     * Category list shared with the loader thread; every iteration in this class holds its lock,
     * as Collections.synchronizedList requires.
     */
    private List<Category> groupList;
    private Waypoint2 nextWaypoint;
	/**
	 * Set to the man-overboard waypoint by createWaypoint; cleared by removeWaypoint when that
	 * waypoint is deleted, and by clearTrackWaypoint.
	 */
	private Waypoint2 lastWaypoint;
	private boolean dirty;

	public static boolean navigating;
	
	/**
	 * Only initialize calls this; settings, storage, userGroup and defaultType stay null until
	 * loadSettings runs.
	 */
	private WaypointManager(Handler handler, WaterwayNetwork network) {
		
		displayConfig = new Leg();
		zoomScale = 3.0f;
		databases = new ArrayList<WptDatabase>();
		loadingDatabases = false;
		this.handler = handler;
		gpsFix = null;
		tracker = null;
		activeTasks = new Hashtable<Route, RoutePlanTask>();
		navigation = null;
		routes = new ArrayList<Route>();
		autoSave = true;
		trackedRoute = null;
        settings = null;
        groupSettings = null;
        waterbodyMask = 0;
        tracking = false;
        groupList = Collections.synchronizedList(new ArrayList<Category>());
        nextWaypoint = null;
		lastWaypoint = null;
		
	}
	
	public Route createRoute() {
		
		Route route = new Route(this, waterbodyMask);
		// Named from the current count, so with two routes the new one is Route3; every route is
		// saved straight away.
		route.setName("Route" + String.valueOf(routes.size() + 1));
		routes.add(route);
		
		saveRoutes();
		
		return route;
		
	}

    public Route addRouteAt(double latitude, double longitude, int flags, Fairway reach, double distance) {

        // Uses the caller's flags instead of waterbodyMask and starts the route with one unnamed
        // waypoint.
        Route route = new Route(this, flags);
        route.setName("Route" + String.valueOf(routes.size() + 1));
        route.addWaypoint(latitude, longitude, "", reach, distance);
        routes.add(route);
        saveRoutes();

        return route;

    }
	
	/**
	 * Insert loaded route
	 */
	Route loadRoute(UUID guid, String name, long created, int flags) {
		
		// Unlike createRoute and addRouteAt, nothing is saved here.
		Route route = new Route(this, guid, name, created, flags);
		routes.add(route);
		
		return route;
		
	}
	
	/**
	 * Create temporary route for track overlay
	 */
	public Route createTrackRoute() {
		
		// Not added to routes, so it is never saved and findRoute cannot return it.
		Route route = new Route(this, waterbodyMask);
		route.track = true;
		
		return route;
		
	}
	
	/**
	 * create single waypoint
	 */
	public Waypoint2 createWaypoint(double latitude, double longitude, boolean isMob) {
		
		UUID guid = UUID.randomUUID();
		Date now = new Date();
		
		Waypoint2 waypoint;
		
		// A man-overboard mark reuses the user group's first navigation waypoint and only moves
		// it, so repeated marks keep a single such waypoint; otherwise a new one named MOB is
		// made.
		if(isMob) {
			
			waypoint = this.findCurrentWaypoint();
			
			if(waypoint == null) {
			
				waypoint = new Waypoint2(this, guid, now, now, latitude, longitude, "MOB", "", null, 5, 0.0f, 0f, true, true);
				
			} else{
				
			    waypoint.setPosition(latitude, longitude);
				
			}
			
		} else{
			
			// With four user waypoints the next is named Wpt5.
			String name = "Wpt" + String.valueOf(userGroup.getGeocacheCount() + 1);
			
			waypoint = new Waypoint2(this, guid, now, now, latitude, longitude, name, "", null, 5, 0.0f, 0f, true, false);
		}
		
		storage.saveWaypoint(waypoint);
		waypoint.setSymbol(defaultType);
		// The contains check keeps a reused man-overboard waypoint from being added a second time.
		if(!userGroup.getGeocaches().contains(waypoint))
			userGroup.addGeocache(waypoint);
		
		if(isMob)
			this.setLastWaypoint(waypoint);
			
		return waypoint;
		
	}
	
	public void removeRoute(UUID uuid) {
		
		Route route = findRoute(uuid);
		if(route != null) {
		
			routes.remove(route);
			saveRoutes();
			
		}
		
	}
	
	public void removeWaypoint(UUID uuid) {
		
		Waypoint2 waypoint = findWaypoint(uuid);
		// Only waypoints whose isActive() is true are deleted.
		if(waypoint != null && waypoint.isActive()) {
			
			// Compared by GUID so the man-overboard reference is dropped before the waypoint is
			// deleted.
			if(lastWaypoint != null && waypoint.getGuid().equals(lastWaypoint.getGuid()))
				this.setLastWaypoint(null);
		
			storage.deleteWaypoint(waypoint);
			userGroup.removeGeocache(waypoint);
			
		}
		
	}
	
	public Route findRoute(UUID uuid) {
		
		for(Route item: routes) {
			
			if(item.getUuid().equals(uuid))
				return item;
			
		}
		
		return null;
		
	}
	
	/**
	 * Find waypoint in all registered databases
	 * @param guid WPT guid
	 */
	public Waypoint2 findWaypoint(UUID guid) {
		
		// User waypoints are searched before the databases, so a GUID present in both resolves to
		// the user's copy.
		for(Waypoint2 waypoint: userGroup.getGeocaches()) {
			
			if(waypoint.getGuid().equals(guid))
				return waypoint;
			
		}
		
		for(WptDatabase database : databases) {
			
			for(Waypoint2 waypoint: database.getGeocaches()) {
				
				if(waypoint.getGuid().equals(guid))
					return waypoint;
				
			}
			
		}
		
		return null;
		
	}
	
	public Waypoint2 findCurrentWaypoint()
    {
    	for(Waypoint2 waypoint : this.userGroup.getGeocaches())
    	{
    		if(waypoint.isNavWaypoint())
    		{
    			return waypoint;
    		}
    	}
    	
    	return null;
    }
	
	public Leg getDisplayConfig() {
		return displayConfig;
	}

	public float getZoomScale() {
		return zoomScale;
	}

	public ArrayList<WptDatabase> getDatabases() {
		return databases;
	}

	/**
	 * A route counts as active here when isClosed() returns true; the first such route in list
	 * order is returned, and finishActiveRoute clears the flag with setClosed(false).
	 */
	public Route findActiveRoute() {
		
		for(Route route: routes) {
			
			if(route.isClosed())
				return route;
			
		}
		
		return null;
		
	}
	
	public void collectWaypoints(ArrayList<Waypoint2> waypoints){
		this.collectWaypoints(null, null, waypoints);
	}
	
	public void collectWaypoints(Context context, WaypointOverlay overlay, ArrayList<Waypoint2> waypoints) {
		
		// The output list is cleared first, so it holds only the groups visible now.
		waypoints.clear();
		
		synchronized(groupList) {
			
			for(Category group : groupList) {
				
				if(!group.isVisible())
					continue;
				
				// Groups without a database, such as the user group, are taken whenever visible;
				// database groups also need their database enabled.
				if(group.getDatabase() == null) {
					
					waypoints.addAll(group.getGeocaches());
					
				} else if(group.getDatabase().isEnabled()) {
					
					try {
						
						waypoints.addAll(group.getGeocaches());
						
					} catch(OutOfMemoryError e) {
						
						// On running out of memory this group is skipped, a toast is shown if a
						// context was given, the overlay list is marked not ready and collection
						// goes on with the next group, so the result can be partial.
						Log.e("NavApp", e.toString());
						
						if(context != null)
							Toast.makeText(context, context.getString(Resources2.Strings.error_waypoints_out_of_memory), Toast.LENGTH_LONG).show();
						
						if(overlay != null)
							overlay.setListReady(false);
						
						System.gc();
						
					}
					
				}
				
			}
			
		}
		
	}
	
	public static synchronized WaypointManager getInstance() { 
		
		// Null until initialize has run.
		return instance;

	}
	
	public static synchronized WaypointManager initialize(Context context, Handler handler, WaterwayNetwork network) {
		
		// Only the first call builds the instance; later calls ignore their arguments.
		// loadSettings runs while the class lock is held, so callers of getInstance wait for it.
		if(instance == null) {
			
			instance = new WaypointManager(handler, network);
			instance.loadSettings(context);
			
			
		}
		
		return instance;
	}

	public RouteNavigator getNavigation() {
		return navigation;
	}

	public ArrayList<Route> getRoutes() {
		return routes;
	}

	boolean isAutoSave() {
		return autoSave;
	}

	public Waypoint getTrackedRoute() {
		return trackedRoute;
	}

	public Category getUserGroup() {

		return userGroup;

	}

	public WaypointSymbol getDefaultType() {
		return defaultType;
	}
	
	public int getWaterbodyMask() {
		return waterbodyMask;
	}

	public boolean isTracking() {
		return tracking;
	}

	public Waypoint2 getNextWaypoint() {

		return this.nextWaypoint;

	}

	public Waypoint2 getLastWaypoint() {

		return this.lastWaypoint;

	}
	
	public void setGpsFix(GpsFix fix) {
		
		// Kept so that startNavigation and calcRoute can start from the latest GPS fix.
		gpsFix = fix;

		if(navigation != null) {
			
			navigation.recalculate(fix);
			
			// When update reports true, navigation stops and the route is replanned.
			if(navigation.update(fix)) {
				
				stopNavigation();
				
			}
			
		}
		
	}
	
	public void convertRouteUnits() {
		
		IntValue index = new IntValue();
		int i, k;
		Route route;
		Fairway fairway;
		Waypoint waypoint;
		WaterwayNetwork network;
		
		// The network must exist whenever any route has points; loadSettings checks this before
		// calling.
		network = WaterwayNetwork.getInstance();
		
		for(i = 0; i < routes.size(); ++i) {
			
			route = routes.get(i);
			
			for(k = 0; k < route.getWaypointCount(); ++k) {
				
				waypoint = route.getWaypoint(k);
				
				// Route points without a reach UUID, or whose reach the network does not know,
				// keep their values.
				if(waypoint.uuid == null || !network.findReachIndex(waypoint.uuid, index))
					continue;
				
				fairway = network.getReach(index.getValue());
				// The stored elevation is scaled by the fairway length: 0.25 on a fairway of
				// length 800 gives 200.
				waypoint.setProfile(fairway, waypoint.elevation * fairway.getLength());
				
			}
			
		}
		
	}
	
	private void loadSettings(Context context) {
		
        // Mode 0 is Context.MODE_PRIVATE; groupSettings is the same file the database loader reads
        // visibility from.
        settings = context.getSharedPreferences("Seltefen.WptDB.Settings", 0);
        groupSettings = context.getSharedPreferences("Seltefen.WptDB.VisibleGroups", 0);
		waterbodyMask = settings.getInt("WATERBODYMASK", RegionFlags.INLAND);

		Date now = new Date();
		Drawable icon = context.getResources().getDrawable(Resources2.Drawables.default_icon);

        // The anchor is the icon centre less half a pixel: a 32-pixel-wide icon gives 16 - 0.5 =
        // 15.5, and integer division makes a 33-pixel icon give 15.5 as well.
        defaultType = new WaypointSymbol(null, "Default type", now, now, icon, icon.getIntrinsicWidth() / 2-0.5f, icon.getIntrinsicHeight() / 2 - 0.5f, (byte) 11, Color.BLACK, (byte) 8,
                Color.BLACK, (byte) 9, Color.BLACK, false);
        defaultType.setSelected(false);

        // Databases are scanned before userGroup exists, so loaded categories may reach groupList
        // before the user group; restoreRouteStates needs loadRoutes to have filled routes first.
        scanDatabases(context);
        loadRoutes();
        restoreRouteStates();
		
		userGroup = new Category(null, "User database", true);
		storage = new WaypointStore(this, context);
		
		ArrayList<Waypoint2> waypoints = new ArrayList<Waypoint2>();
		storage.loadWaypoints(waypoints, this.defaultType);
		userGroup.addGeocaches(waypoints);
		
		// Locked because the loader started by scanDatabases may be adding categories at the same
		// time.
		synchronized(groupList) {
			
			groupList.add(userGroup);
			
		}
		
		// Route units are converted only when a network instance exists and is not still loading.
		if(WaterwayNetwork.getInstance() != null && !WaterwayNetwork.getInstance().isLoading()) {
			
			convertRouteUnits();
			
		}
		
	}
	
	public boolean isLoadingDatabases() {
		
		return loadingDatabases;
		
	}
	
	private boolean loadRoutes() {
		
		RouteStore store = new RouteStore(this, WaterwayNetwork.getInstance(), "seltefen/Seltefen.WptDB.Routes");
		
		try {
			
			// Routes are cleared first so that loading does not duplicate them; an IOException
			// yields false.
			routes.clear();
			return store.load();
			
		} catch (IOException e) {
			
			return false;
			
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean scanDatabases(Context context) { 
		
		int i, k;
		String name, type;
		WptDatabase database;
		MediaFile file, chartDir;
		DbHeader header;
		ArrayList<DbEntry> loadList = new ArrayList<DbEntry>();
		IntValue index = new IntValue();
		DbEntry entry;
		UUID uuid;
		
		ChartStorage storage = ChartStorage.getInstance();
		
		chartDir = storage.getChartDir();
		
		// Without a chart directory the scan returns false and existing databases keep their
		// current visibility.
		if(!chartDir.exists2())
			return false;
		
		int currentProduct = context.getResources().getInteger(Resources2.Integers.pid);
		int currentModule = context.getResources().getInteger(Resources2.Integers.module);
		
		ActivationManager activationManager = ActivationManager.getInstance();
		ArrayList<ActivationCode> codes = new ArrayList<ActivationCode>();
		
		// -1 / 999 means all activated products and modules
		if(currentProduct == -1 && currentModule == 999) {
			
			int count = activationManager.getCodeCount();
			
			for(i = 0; i < count; ++i) {
				
				ActivationCode code = new ActivationCode();
				activationManager.loadActivationCode(i, code);
				
				codes.add(code);
				
			}
			
		} else {
			
			ActivationCode code = new ActivationCode();
			code.moduleId = currentModule;
			code.productId = currentProduct;
			
			codes.add(code);
			
		}
		
		// Codes whose files fail verifyFiles are dropped; i-- keeps the loop on the element that
		// moved into the freed slot.
		for(i = 0; i < codes.size(); ++i) {
			
			ActivationCode code = codes.get(i);
			
			if(!activationManager.verifyFiles(code.productId, code.moduleId))
				codes.remove(i--);
			
		}
		
		// Every database is first marked invisible; the file loop marks found ones visible again
		// and the final loop removes the rest.
		for(WptDatabase item: databases)
			item.setVisible(false);
		
		for(i = 0; i < codes.size(); ++i) {
			
			ActivationCode code = codes.get(i);
			int count = activationManager.getFileCount(code.productId, code.moduleId);
			
			for(k = 0; k < count; ++k) {
				
				name = activationManager.getFileName(code.productId, code.moduleId, k);
				// Only files with a db extension, in any letter case, are considered; a name
				// without a dot is compared whole, because lastIndexOf returns -1.
				type = name.substring(name.lastIndexOf(".") + 1);
				
				if(!type.equalsIgnoreCase("db"))
					continue;
				
				file = new MediaFile(chartDir, name);
				
				if(!file.exists2())
					continue;
				
				header = new DbHeader();
				
				if(!WptDatabase.readFile(file, header))
					continue;
				
				// While a waterway network exists, a database whose header comment equals this
				// fixed string is skipped.
				if(WaterwayNetwork.getInstance() != null && header.getComment() != null && header.getComment().equals("WinGPS5 WWNetwork Database"))
					continue;
				
				name = header.getName();
				
				// A header without a name ends the scan with false before any loader starts or
				// invisible databases are removed.
				if(name == null)
					return false;
				
				// The header name, with its first and last characters dropped, is parsed as the
				// database GUID.
				uuid = UUID.fromString(name.substring(1, name.length() - 1));
				
				// Unknown GUIDs are queued for loading; known ones are only made visible again.
				if(!findDatabaseIndex(uuid, index)) {
					
					entry = new DbEntry();
					entry.database = file;
					entry.groupIndex = code.moduleId;
					entry.databaseId = code.productId;
					loadList.add(entry);
					
				} else{
					
					database = databases.get(index.getValue());
					database.setVisible(true);
					
				}
				
			}
			
		}
		
		if(loadList.size() > 0) {
			
			loadingDatabases = true;
			
			LoadDatabasesTask task = new LoadDatabasesTask(this, context, loadList);
	
			// From Honeycomb on, execute() runs tasks serially, so the thread pool executor is
			// named to let the load run alongside other tasks.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				task.execute();
			else
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}
		
		// Newly queued databases are not in databases yet, so this removal does not touch them.
		for(i = 0; i < databases.size(); ++i)
			if(!databases.get(i).isVisible())
				this.removeDatabase(i--);
		
		return true;
		
	}
	
	private void restoreRouteStates() {
		
		// Bit 0 of the stored state makes a route visible: a stored 5 sets it, while 4 leaves the
		// route as loaded.
		for(Route route : routes)
			if((settings.getInt("RTESTATE" + route.getUuid(), 0) & 0x01) == 0x01)
				route.setVisibleFlag(true);
		
	}
	
	/**
	 * groupIndex carries the activation module ID and databaseId the product ID.
	 */
	private class DbEntry {
		
		MediaFile database;
		int groupIndex;
		long databaseId;
		
	}
	
	private class LoadDatabasesTask extends AsyncTask<Void, Void, Boolean> {
		
		private WaypointManager owner;
		private Context context;
		private ArrayList<DbEntry> entries;
		private SharedPreferences prefs;
		/**
		 * Filled on the worker thread and handed to databases only in onPostExecute, on the main
		 * thread.
		 */
		private ArrayList<WptDatabase> loaded = new ArrayList<WptDatabase>();
		
		public LoadDatabasesTask(WaypointManager owner, Context context, ArrayList<DbEntry> list) { 

			this.owner = owner;
			this.context = context;
			this.entries = list;
			this.prefs = context.getSharedPreferences("Seltefen.WptDB.VisibleGroups", 0);

		}
		
		protected Boolean doInBackground(Void... param) {
			
			int i;
			DbEntry entry;
			WptDatabase database;
			
			for(i = 0; i < entries.size(); ++i) {
				
				entry = entries.get(i);
				database = new WptDatabase(owner, context, (int)entry.databaseId, entry.groupIndex);
				
				if(database.loadDatabase(entry.database)) {
					
					loaded.add(database);
					
					// After each successful load, visibility for the whole list is reapplied from
					// the saved preferences with true as default, using the keys
					// saveGroupVisibility writes; the unnamed category uses GrpNull.
					synchronized(groupList) {
						
						groupList.addAll(database.getCategories());
						
						for(Category category : groupList) {
							
							if(category.getName() == null)
								category.setVisible(prefs.getBoolean("GrpNull", true));
							else {
								
								category.getDatabase().setEnabled(prefs.getBoolean("DB" + category.getDatabase().getGuid(), true));
								category.setVisible(prefs.getBoolean("Grp" + category.getName(), true));
								
							}
							
						}
						
					}
					
				}
				
			}
			
			return true;
			
		}
		
		/**
		 * refreshDatabaseGroups then overrides the enabled flag wherever a chart state exists; the
		 * handler gets a message with what set to 30, since doInBackground always returns true.
		 */
		protected void onPostExecute(Boolean result) {
			
			databases.addAll(loaded);
			refreshDatabaseGroups();
			loadingDatabases = false;
			
			if(result && handler != null) {
				
				Message message = Message.obtain();
				message.what = 30;
				
				handler.sendMessage(message);
				
			}

		}
		
	}
	
	public void calcRoute(Route route) {
		
		if(route == null)
			return;
		
		// Only the route the navigator follows, and only with a known GPS fix, is replanned by the
		// navigator; every other case gets a RoutePlanTask.
		boolean isNavigationRoute = navigation != null && route == navigation.getRoute();
		
		if(isNavigationRoute && gpsFix != null) {
			
			navigation.requestRoute(gpsFix);
			
		} else {
			
			RoutePlanTask task = new RoutePlanTask(WaterwayNetwork.getInstance(), handler, displayConfig, route);
			
			// The serial executor keeps plans running one at a time in submission order.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				task.execute();
			else
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			
		}
		
	}
	
	public void recalcAll(boolean visibleOnly) {
		
		for(Route route : routes) {
			
			// The condition reduces to visibleOnly and not visible: with false every route is
			// replanned, with true only the visible ones.
			if(visibleOnly && (!visibleOnly || !route.isVisible()))
				continue;
			
			calcRoute(route);
			
		}
		
	}
	
	/**
	 * Removes the database's categories from groupList before the database itself; callers looping
	 * by index must step back, as scanDatabases does with i--.
	 */
	private void removeDatabase(int index) {
		
		for(Category group : databases.get(index).getCategories()) {
			
			synchronized(groupList) {
				
				groupList.remove(group);
				
			}
			
		}
		
		databases.remove(index);
		
	}
	
	void clearNavigation() {
		
		this.clearTrackWaypoint();

	}
	
	public boolean saveRoutes() {
		
		RouteStore store = new RouteStore(this, WaterwayNetwork.getInstance(), "seltefen/Seltefen.WptDB.Routes");
		
		try {
			
			return store.save(routes);
			
		} catch (IOException e) {
			
			return false;
			
		}
		
	}
	
	public void saveGroupVisibility() {
		
		// The file is cleared and rewritten, so only categories now in groupList keep an entry;
		// categories of one database share its DB key.
		SharedPreferences.Editor editor = groupSettings.edit();
		editor.clear();
		
		synchronized(groupList) {
			
			for(Category category : groupList) {
				
				if(category.getName() == null)
					editor.putBoolean("GrpNull", category.isVisible());
				else {
					editor.putBoolean("DB" + category.getDatabase().getGuid(), category.getDatabase().isEnabled());
					editor.putBoolean("Grp" + category.getName(), category.isVisible());
				}
				
			}
			
		}
		
		// commit writes synchronously on the calling thread.
		editor.commit();
		
	}
	
	void saveRouteStates() {
		
		SharedPreferences.Editor editor = settings.edit();
		// clear() wipes the whole settings file, so WATERBODYMASK is written back with the route
		// states.
		editor.clear();
		editor.putInt("WATERBODYMASK", waterbodyMask);
		
		// The full flag word is stored; restoreRouteStates reads only bit 0.
		for(Route route : routes)
			editor.putInt("RTESTATE" + route.getUuid(), route.getFlags());
		
		editor.commit();
		
	}
	
	public void setZoomScale(float zoomScale, boolean recalc) {
		
		this.zoomScale = zoomScale;

		if(recalc)
			recalcAll(false);
		
	}
	
	public void setNextWaypoint(Waypoint2 waypoint) {

		this.nextWaypoint = waypoint;

	}
	
	public void setAutoSave(boolean autoSave) {
		
		this.autoSave = autoSave;
		
	}
	
	public void setTrackedRoute(Waypoint waypoint) {
		
		this.trackedRoute = waypoint;
		
	}
	
	public void setWaterbodyMask(int waterbodyMask) {
		
		this.waterbodyMask = waterbodyMask;
		
	}

	public void setTracking(boolean tracking) {

        // Turning tracking on closes any active route first.
        if(tracking && findActiveRoute() != null)
            finishActiveRoute();

		this.tracking = tracking;

	}
	
	public void setLastWaypoint(Waypoint2 waypoint) {

		this.lastWaypoint = waypoint;

	}
	
	public void startNavigation(Waypoint waypoint, long time) {

		// Built from the current gpsFix, which may still be null.
		navigation = new RouteNavigator(WaypointManager.instance, gpsFix, tracker, displayConfig, waypoint, 0.0, time, 200f, handler);
		// clearNavigation detaches any last waypoint and clears navigating, which
		// resetNavigationFlag clears again.
		clearNavigation();
		WaypointManager.resetNavigationFlag();

		waypoint.getRoute().setVisible(true);

	}
	
	public void stopNavigation() {
		
		if(navigation != null) {
			
			Route route = navigation.getRoute();
			// navigation is cleared before calcRoute so the route goes to a new RoutePlanTask
			// instead of back to the navigator.
			navigation = null;
			
			calcRoute(route);
			
			WaypointManager.navigating = false;
			
		}
		
	}
	
	public void finishActiveRoute() {
		
		Route route = this.findActiveRoute();
		
		if(route != null) {
			
			route.setClosed(false);
			
			// An empty route is removed, which also saves; otherwise the routes are saved with
			// this one no longer active.
			if(route.getWaypointCount() == 0) {
				
				this.removeRoute(route.getUuid());
			
			} else{
			
				saveRoutes();
				
			}
			
		}
		
	}

	public void clearTrackWaypoint() {

		// trackedRoute is cleared only when a last waypoint was set, while navigating is reset in
		// every case.
		if(lastWaypoint != null) {

			lastWaypoint.setAttached(false);
			lastWaypoint = null;
			trackedRoute = null;

		}

		navigating = false;

	}

	public void setRouteParameters(boolean enabled, float draught, float height, float length, float beam, boolean recalc) {

		displayConfig.setEnabled(enabled);
		displayConfig.setDraught(draught);
		displayConfig.setHeight(height);
		displayConfig.setLength(length);
		displayConfig.setBeam(beam);

		// recalc replans every route, not only the visible ones.
		if(recalc)
			recalcAll(false);

	}
	
	public void refreshDatabaseGroups() {
		
		ChartManager.ChartState state;
		ChartManager chartManager = ChartManager.getInstance();
		
		for(WptDatabase database : databases) {
			
			// Databases without a chart state keep their enabled flag.
			state = chartManager.findChartState((long) database.getVersion(), database.getFlags());
			
			if(state != null)
				database.setEnabled(state.moduleInViewer);
			
		}
		
	}

    public void reloadSettings(Context context) {

        // Only rescans the databases; the preference files are not read again.
        scanDatabases(context);

    }

	/**
	 * Called once the waterway network has loaded: the stored fairway links of the route points
	 * are resolved and every route is planned again.
	 */
	public void reload() {

		convertRouteUnits();
		recalcAll(false);

	}

	public void setDirty(boolean dirty) {

		this.dirty = dirty;

	}

	/**
	 * Called when the main screen is destroyed; the manager itself stays for the process.
	 */
	public void close() {

		saveRoutes();
		saveGroupVisibility();

	}

	/**
	 * Saves the given waypoint if it is active.
	 */
	public boolean saveWaypoint(Waypoint2 item) {

		if(!item.isActive())
			return false;

		storage.saveWaypoint(item);

		return true;

	}

	private boolean findDatabaseIndex(UUID uuid, IntValue index) {
		
		for(int i = 0; i < databases.size(); ++i) {
			
			if(databases.get(i).getGuid().equals(uuid)) {
				
				// index is written only on a match and left unchanged otherwise.
				index.setValue(i);
				return true;
				
			}
			
		}
		
		return false;
	}

    public static void resetNavigationFlag() {

	    // Clears the flag only once an instance exists.
	    if(WaypointManager.getInstance() != null)
	    	WaypointManager.navigating = false;

    }

}
