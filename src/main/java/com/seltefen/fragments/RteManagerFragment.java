/*
 * Shows the stored routes as a list, newest first, and lets the user create, edit, rename,
 * reverse, delete, locate, navigate and export them to GPX. Data comes from the WaypointManager
 * singleton, and the adapter wraps the list that getRoutes returns. The selected route is tracked
 * by UUID in selectedRouteGuid, which every menu action reads and which onPrepareOptionsMenu uses
 * to enable items. Actions that hand a route back to the caller put a result code in an Intent and
 * finish the activity. Route points appear either in a side pane (two-pane layout) or as a
 * replacing fragment on the back stack.
 */
package com.seltefen.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seltefen.services.StService;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.util.CoordinateFormat.FormatStyle;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.UnitConverter.Unit;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.RouteNavigator;
import com.seltefen.waypoint.Waypoint;
import com.seltefen.waypoint.WaypointManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class RteManagerFragment extends androidx.fragment.app.ListFragment {
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups. The adapter
	 * stores it as the row's tag when it inflates the row.
	 */
	private class RouteViewHolder {
		CheckBox visibleCheckBox;
		TextView nameText;
		TextView distanceText;
		TextView startTimeText;
		TextView pointCountText;
	}
	
	/**
	 * Orders routes by creation time, newest first, by comparing rhs against lhs. For example, lhs
	 * created at 100 and rhs at 200 gives a positive result, so lhs sorts after rhs.
	 */
	private class RouteDateComparator implements Comparator<Route> {

		@Override
		public int compare(Route lhs, Route rhs) {
			// The same instance compares as equal without reading either timestamp.
			if(lhs == rhs) return 0;
			return Long.valueOf(rhs.getCreatedAt()).compareTo(lhs.getCreatedAt());
		}
	}
	     
	/**
	 * Binds each Route to a row of the rtemanager_item layout and colours the route being
	 * navigated green.
	 */
	private class RouteAdapter extends ArrayAdapter<Route> {

		/**
		 * Read once in the constructor, so the green highlight reflects the navigation state from
		 * when the adapter was built.
		 */
		RouteNavigator navigation;

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
               View v = convertView;
               RouteViewHolder holder;
               // A new row is inflated and gets its holder and checkbox listener only once.
               // Recycled rows reuse both through the tag.
               if (v == null) {
                     LayoutInflater vi = (LayoutInflater)RteManagerFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     v = vi.inflate(R.layout.rtemanager_item, null);
                     holder = new RouteViewHolder();
                     holder.visibleCheckBox = (CheckBox)v.findViewById(R.id.rteCheckBoxVisible);
                     holder.nameText = (TextView)v.findViewById(R.id.rteName);
                     holder.startTimeText = (TextView)v.findViewById(R.id.rteStartTime);
                     holder.distanceText = (TextView)v.findViewById(R.id.rteDistance);
                     holder.pointCountText = (TextView)v.findViewById(R.id.rtePointCount);
                     v.setTag(holder);
     				holder.visibleCheckBox.setOnClickListener(new View.OnClickListener() {
     					@Override
     					public void onClick(View v) {
     						CheckBox checkBox = (CheckBox)v;
     						Route route = (Route)checkBox.getTag();
     						route.setVisible(checkBox.isChecked());
     					}
     				});
               } else {
            	   holder = (RouteViewHolder)v.getTag();
               }
               Route rte = getItem(pos);
               int textColor = Color.WHITE;
               if(navigation != null) {
            	   // Identity comparison: only the exact Route object held by the navigator is
            	   // highlighted.
            	   if(navigation.getRoute() == rte) textColor = Color.GREEN;
               }
               holder.nameText.setTextColor(textColor);
               // The layout may lack a start-time view, so every use of startTimeText is
               // null-guarded.
               if(holder.startTimeText != null)
            	   holder.startTimeText.setTextColor(textColor);
               holder.distanceText.setTextColor(textColor);
               holder.pointCountText.setTextColor(textColor);

           	String rteName = rte.getName();
         	// An empty name is replaced by a localized placeholder for display only. The route
         	// keeps its empty name.
         	if(rteName.length() == 0) {
         		rteName = getActivity().getResources().getString(R.string.text_no_name);
         	}
            holder.nameText.setText(rteName);
            
            // "---" stays when computeLength reports failure. Otherwise the length goes into the
            // DoubleValue and is formatted with the fragment's large and small distance units.
            holder.distanceText.setText("---");
            DoubleValue rteLength = new DoubleValue();
           	if(rte.computeLength(rteLength)) {
           		holder.distanceText.setText(UnitConverter.format(rteLength.getValue(), largeDistUnit, smallDistUnit));
           	}

    		if(holder.startTimeText != null) {
				java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
				java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
				DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
				Date startDate = new Date(rte.getCreatedAt());
				// Date and time use the device's locale formats and are joined with a space.
				holder.startTimeText.setText(dateFormat.format(startDate)+" "+timeFormat.format(startDate));
			}

           	holder.pointCountText.setText(String.valueOf(rte.getWaypointCount()));

           	holder.visibleCheckBox.setChecked(rte.isVisible());
			holder.visibleCheckBox.setTag(rte);

			// The row's text views are made non-clickable and non-focusable, so a tap or long
			// press reaches the ListView item instead of a child view.
			holder.nameText.setClickable(false);
			holder.nameText.setFocusable(false);
			if(holder.startTimeText != null) {
				holder.startTimeText.setClickable(false);
				holder.startTimeText.setFocusable(false);
			}
			holder.distanceText.setClickable(false);
			holder.distanceText.setFocusable(false);
			holder.pointCountText.setClickable(false);
			holder.pointCountText.setFocusable(false);
			
            return v;
        }
       
        public RouteAdapter(Context context, int layoutResourceId, ArrayList<Route> data) 
        {
            super(context, layoutResourceId, data);
			navigation = WaypointManager.getInstance().getNavigation();
        }
   }
	     

	/**
	 * Created in onResume and cleared in onStop, so the service is bound at most once per visible
	 * period.
	 */
	private ServiceConnection serviceConnection;
	/**
	 * Set by the binder callback and cleared on disconnect. It is null until the connection
	 * completes.
	 */
	private StService stService;
	
	/**
	 * The route the caller reported as navigating ("ActiveGUID" argument). It drives the
	 * start/stop menu item and is cleared when navigation is stopped here.
	 */
	private UUID activeRouteGuid = null; 
	/**
	 * Passed in as "PosValid", defaulting to true. Starting a new navigation needs it.
	 */
	private boolean posValid;
	/**
	 * Set by loadArguments and reset in onCreate, so onActivityCreated reads the arguments only
	 * when they have not already been loaded.
	 */
	private boolean stateRestored = false;
	/**
	 * The UUID of the checked row, or null. Menu enabling and every action read it.
	 */
	private UUID selectedRouteGuid = null;
	private WaypointManager dbManager;
	private RouteAdapter routeAdapter;
	/**
	 * True when the activity layout contains the fragments_RteInfo side pane.
	 */
	private boolean twoPane;
	/**
	 * When set, onResume opens the selected route's points instead of binding the service.
	 * showRoutePoints clears it so this happens once.
	 */
	private boolean pendingRouteLoad;
	private Unit largeDistUnit;
	private Unit smallDistUnit;

	private FormatStyle posFormat;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Resources res = getActivity().getResources();

		ActionBar actionBar = getActionBar();
	    actionBar.setTitle(res.getString(R.string.title_activity_rte_manager));

		// The layout decides the mode: the side-pane container exists only in the two-pane layout.
		twoPane = (getActivity().findViewById(R.id.fragments_RteInfo) != null);
		
		// The empty view is added to the ListView's parent, because setEmptyView only toggles
		// visibility and does not attach the view.
		View emptyView = getActivity().getLayoutInflater().inflate(R.layout.listview_empty, null);
		TextView emptyViewText = (TextView)emptyView.findViewById(R.id.tvListViewEmpty);
		ViewGroup viewGroup = (ViewGroup)getListView().getParent();
		viewGroup.addView(emptyView);
		emptyViewText.setText(res.getString(R.string.rtemanager_no_routes));
		getListView().setEmptyView(emptyView);

		getListView().setCacheColorHint(0);
		
		pendingRouteLoad = false;

		// Arguments are loaded only once, and a pending points load is requested only on a fresh
		// start, not after a state restore.
		if(!stateRestored) {
			loadArguments();
			if(savedInstanceState == null) {
				pendingRouteLoad = true;
			}
		}

		dbManager = WaypointManager.getInstance();
		if(dbManager == null) {
			Log.e("jdoe", "StDBManager.getManager() == null in RteManagerFragment.onActivityCreated()");
			getActivity().finish();
			return;
		}

		// The adapter wraps this list, so the sorts below reorder the manager's route list.
		ArrayList<Route> theRoutes = dbManager.getRoutes();
		
		routeAdapter = new RouteAdapter(getActivity(), R.layout.rtemanager_item, theRoutes);
		
		routeAdapter.sort(new RouteDateComparator());
		
		setListAdapter(routeAdapter);

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parentAdapter, View view, int position, long id) {
				Route selectedRoute = (Route)getListView().getItemAtPosition(position);
				showEditDialog(selectedRoute.getUuid());
				return true;
			}});
		
		if(savedInstanceState != null) {
			// A missing or empty saved value leaves no selection.
			String diUuid = savedInstanceState.getString("SelectedRteGUID");
			selectedRouteGuid = diUuid != null && diUuid.length() > 0 ? UUID.fromString(diUuid) : null;
		} else {
			// On a fresh start the selection defaults to the passed-in active route, then to the
			// manager's active route.
			if(activeRouteGuid != null) {
				selectedRouteGuid = activeRouteGuid;
			} else {
				Route activeRoute = dbManager.findActiveRoute();
				if(activeRoute != null) {
					selectedRouteGuid = activeRoute.getUuid();
				}
			}
		}
		// Drops a remembered UUID whose route no longer exists, such as one deleted elsewhere.
		if(dbManager.findRoute(selectedRouteGuid) == null) {
			selectedRouteGuid = null;
		}
		// Evaluates as (selected and fresh start) or (selected and two-pane). The row is
		// re-checked and scrolled to 20 pixels from the top. With no selection in two-pane mode,
		// the empty side pane is hidden.
		if(selectedRouteGuid != null && savedInstanceState == null || selectedRouteGuid != null && twoPane == true) {
			int selectedRouteIndex = routeAdapter.getPosition(dbManager.findRoute(selectedRouteGuid));
			getListView().setItemChecked(selectedRouteIndex, true);
			getListView().setSelectionFromTop(selectedRouteIndex, 20);
		} else {
			if(twoPane && getActivity().findViewById(R.id.fragments_RteInfo).getVisibility() == View.VISIBLE) {
				getActivity().findViewById(R.id.fragments_RteInfo).setVisibility(View.GONE);
			}
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one showEditDialog passes to setTargetFragment, and result code 1
		// is what the edit dialog sends on OK. After a rename or date change the list is resorted
		// and the routes are saved.
		if(requestCode == 1) {
			if(resultCode == 1) {
				// IllegalStateException is caught and logged, so the save on the next step still
				// runs.
				try {
					routeAdapter.sort(new RouteDateComparator());
					((RouteAdapter)getListView().getAdapter()).notifyDataSetChanged();
				} catch(IllegalStateException e) {
					Log.e("jdoe", e.toString());
				}
				dbManager.saveRoutes();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment add the rte_manager menu items to the action bar.
		setHasOptionsMenu(true);
		stateRestored = false;
		// A newly created fragment asks onResume to open the selected route's points.
		// onActivityCreated narrows this to fresh starts.
		pendingRouteLoad = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.rte_manager, menu);
		// Uses the same enabling and title rules as onPrepareOptionsMenu, applied when the menu is
		// first built.
		Resources res = getActivity().getResources();
		
		Route selectedRoute = null;
		if(selectedRouteGuid != null) {
			selectedRoute = WaypointManager.getInstance().findRoute(selectedRouteGuid);
		}
		Route activeRoute = WaypointManager.getInstance().findActiveRoute();

		MenuItem editRteMnuItem = menu.findItem(R.id.menu_rtemanager_rteedit);
		// The edit item also serves to stop editing the manager's active route, so it is enabled
		// with no selection as long as an active route exists.
		editRteMnuItem.setEnabled(selectedRouteGuid != null || activeRoute != null);
		if(selectedRouteGuid != null) {
			// UUIDs are compared by value, so the title switches to "stop edit" when the selected
			// route is the active one.
			if(activeRoute != null && selectedRouteGuid.compareTo(activeRoute.getUuid()) == 0) {
				editRteMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestopedit));
			} else {
				editRteMnuItem.setTitle(res.getString(R.string.action_rtemanager_rteedit));
			}
		} else if(activeRoute != null) {
			editRteMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestopedit));
		}
		
		MenuItem rteProperties = menu.findItem(R.id.menu_rtemanager_rteproperties);
		rteProperties.setEnabled(selectedRouteGuid != null);
		
		MenuItem rteFindInMap = menu.findItem(R.id.menu_rtemanager_rtefind);
		// Finding a route on the map needs at least one waypoint to show.
		rteFindInMap.setEnabled(selectedRouteGuid != null && selectedRoute != null && selectedRoute.getWaypointCount() > 0);
		
		MenuItem selectRtePoints = menu.findItem(R.id.menu_rtemanager_rtepoints);
		// In two-pane mode a row click already shows the points, so this item is hidden.
		selectRtePoints.setVisible(!twoPane);
		selectRtePoints.setEnabled(selectedRouteGuid != null);
		
		MenuItem deleteRteMnuItem = menu.findItem(R.id.menu_rtemanager_rtedelete);
		deleteRteMnuItem.setEnabled(selectedRouteGuid != null);
		
		MenuItem exportGpxItem = menu.findItem(R.id.menu_rtemanager_export_gpx);
		exportGpxItem.setEnabled(selectedRouteGuid != null);
		
		MenuItem reverseRouteItem = menu.findItem(R.id.menu_rtemanager_reverse_route);
		reverseRouteItem.setEnabled(selectedRouteGuid != null);
		
		MenuItem startRtMnuItem = menu.findItem(R.id.menu_rtemanager_rtestart);
		// && binds tighter than ||. The item is enabled when the selected route has waypoints and
		// the position is valid, or when ActiveGUID was passed in, unless another route with no
		// waypoints is selected.
		// This item follows activeRouteGuid from the arguments, while the edit item follows the
		// manager's active route.
		startRtMnuItem.setEnabled(selectedRouteGuid != null && selectedRoute != null && selectedRoute.getWaypointCount() > 0 && posValid || activeRouteGuid != null && (selectedRoute == null || selectedRoute.getWaypointCount() > 0 || selectedRouteGuid.equals(activeRouteGuid)));
		if(selectedRouteGuid != null) {
			if(activeRouteGuid != null && selectedRouteGuid.compareTo(activeRouteGuid) == 0) {
				startRtMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestop));
			} else {
				startRtMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestart));
			}
		} else if(activeRouteGuid != null) {
			startRtMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestop));
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row's Route is read from the list. A null item clears the selection.
		Route selectedRoute = (Route)l.getItemAtPosition(position);
		selectedRouteGuid = selectedRoute != null ? selectedRoute.getUuid() : null;
		l.setItemChecked(position, true);
		
		// Rebuilds the menu so item enabling follows the new selection.
		androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
		
		if(twoPane == true) {
			showRoutePoints(selectedRouteGuid);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button returns to the parent activity of this task.
		if(item.getItemId() == android.R.id.home)
		{
			androidx.core.app.NavUtils.navigateUpFromSameTask(getActivity());
			return true;
		}
		if(item.getItemId() == R.id.menu_rtemanager_rteproperties) {
			showEditDialog(selectedRouteGuid);
		} else if(item.getItemId() == R.id.menu_rtemanager_rtecreate) {
			createRoute();
			return true;
		} else if(item.getItemId() == R.id.menu_rtemanager_rteedit) {
			editRoute(selectedRouteGuid);
			return true;
		} else if(item.getItemId() == R.id.menu_rtemanager_rtedelete) {
			confirmDeleteRoute();
			return true;
		} else if(item.getItemId() == R.id.menu_rtemanager_rtefind) {
			selectRouteForFind(selectedRouteGuid);
			return true;
		} else if(item.getItemId() == R.id.menu_rtemanager_rtepoints) {
			showRoutePoints(selectedRouteGuid);
			return true;
		} else if(item.getItemId() == R.id.menu_rtemanager_rtestart) {
			startOrStopNavigation(selectedRouteGuid);
			return true;
		} else if(item.getItemId() == R.id.menu_rtemanager_export_gpx) {
			exportGpx(selectedRouteGuid);
			return true;
		} else if(item.getItemId() == R.id.menu_rtemanager_reverse_route) {
			reverseRoute(selectedRouteGuid);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a new route named with a localized suffix and copies the source waypoints from last
	 * to first, with the same position, label, profile and profile parameter. Then it saves the
	 * routes and resorts the list. The source route is left unchanged.
	 */
	private void reverseRoute(UUID routeGuid) {
		
		if(routeGuid != null) {
			Route selectedRoute = dbManager.findRoute(routeGuid);
			Route reverseRoute = dbManager.createRoute();
			
			reverseRoute.setName(selectedRoute.getName()+" "+getString(R.string.rtemanager_reverse_suffix));
			
			ArrayList<Waypoint> wayPoints = selectedRoute.getWaypoints();

			// Walking down from size-1 reverses the order. For three waypoints A, B, C, the new
			// route gets C, B, A.
			for(int i=wayPoints.size()-1;i>=0;i--) {
				Waypoint srcWp = wayPoints.get(i);
				reverseRoute.addWaypoint(srcWp.getPosition().latitude, srcWp.getPosition().longitude, srcWp.getLabel(false), srcWp.getProfile(), srcWp.getProfileParam());
			}
			dbManager.saveRoutes();
			
			// Resorting by creation time places the new route by its own timestamp, then the list
			// is redrawn.
			routeAdapter.sort(new RouteDateComparator());
			
			((RouteAdapter)getListView().getAdapter()).notifyDataSetChanged();
			getListView().refreshDrawableState();
			
		}
		
	}

	/**
	 * Runs whenever the menu is invalidated and recomputes each item from the current selection,
	 * the manager's active route and activeRouteGuid.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Resources res = getActivity().getResources();
		
		Route selectedRoute = null;
		if(selectedRouteGuid != null) {
			selectedRoute = WaypointManager.getInstance().findRoute(selectedRouteGuid);
		}
		Route activeRoute = WaypointManager.getInstance().findActiveRoute();

		MenuItem editRteMnuItem = menu.findItem(R.id.menu_rtemanager_rteedit);
		editRteMnuItem.setEnabled(selectedRouteGuid != null || activeRoute != null);
		if(selectedRouteGuid != null) {
			if(activeRoute != null && selectedRouteGuid.compareTo(activeRoute.getUuid()) == 0) {
				editRteMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestopedit));
			} else {
				editRteMnuItem.setTitle(res.getString(R.string.action_rtemanager_rteedit));
			}
		} else if(activeRoute != null) {
			editRteMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestopedit));
		}
		
		MenuItem rteProperties = menu.findItem(R.id.menu_rtemanager_rteproperties);
		rteProperties.setEnabled(selectedRouteGuid != null);
		
		MenuItem rteFindInMap = menu.findItem(R.id.menu_rtemanager_rtefind);
		rteFindInMap.setEnabled(selectedRouteGuid != null && selectedRoute != null && selectedRoute.getWaypointCount() > 0);
		
		MenuItem selectRtePoints = menu.findItem(R.id.menu_rtemanager_rtepoints);
		selectRtePoints.setVisible(!twoPane);
		selectRtePoints.setEnabled(selectedRouteGuid != null);
		
		MenuItem deleteRteMnuItem = menu.findItem(R.id.menu_rtemanager_rtedelete);
		deleteRteMnuItem.setEnabled(selectedRouteGuid != null);
		
		MenuItem exportGpxItem = menu.findItem(R.id.menu_rtemanager_export_gpx);
		exportGpxItem.setEnabled(selectedRouteGuid != null);
		
		MenuItem reverseRouteItem = menu.findItem(R.id.menu_rtemanager_reverse_route);
		reverseRouteItem.setEnabled(selectedRouteGuid != null);
		
		MenuItem startRtMnuItem = menu.findItem(R.id.menu_rtemanager_rtestart);
		// Worked cases: a selected route with 2 waypoints and posValid true enables Start. With
		// posValid false, it is enabled only if activeRouteGuid is set. When the selected route is
		// the passed-in active one, the item reads "stop" and stays enabled.
		startRtMnuItem.setEnabled(selectedRouteGuid != null && selectedRoute != null && selectedRoute.getWaypointCount() > 0 && posValid || activeRouteGuid != null && (selectedRoute == null || selectedRoute.getWaypointCount() > 0 || selectedRouteGuid.equals(activeRouteGuid)));
		if(selectedRouteGuid != null) {
			if(activeRouteGuid != null && selectedRouteGuid.compareTo(activeRouteGuid) == 0) {
				startRtMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestop));
			} else {
				startRtMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestart));
			}
		} else if(activeRouteGuid != null) {
			startRtMnuItem.setTitle(res.getString(R.string.action_rtemanager_rtestop));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A pending points load takes priority. In that case the service is not bound during this
		// resume.
		if(pendingRouteLoad && selectedRouteGuid != null) {
			showRoutePoints(selectedRouteGuid);
		} else if(serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className, IBinder service) {
					stService = ((StService.LocalBinder)service).getService();
				}
	
				@Override
				public void onServiceDisconnected(ComponentName arg0) {
					stService = null;
				}
			};
			
			// BIND_AUTO_CREATE starts StService if it is not running. stService is assigned later,
			// in the callback, not here.
			getActivity().bindService(new Intent(getActivity(), StService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle saveState) {
	    super.onSaveInstanceState(saveState);
	    // Only a non-null selection is saved. onActivityCreated treats a missing key as no
	    // selection.
	    if (selectedRouteGuid != null) {
	    	saveState.putString("SelectedRteGUID", selectedRouteGuid.toString());
	    }
	}

	@Override
	public void onStop() {
		// Any exception from unbinding is ignored, and the connection is always cleared so the
		// next onResume binds again.
		if(serviceConnection != null) {
			try {
				getActivity().unbindService(serviceConnection);
			} catch(Exception ex) {
				
			}
			serviceConnection = null;
		}
		
		super.onStop();
	}

	/**
	 * Reads the launch arguments: the selected and active route UUIDs, the position format, the
	 * position-valid flag and the distance units. Missing values fall back to format code 0, valid
	 * position, kilometres and metres. Without arguments the fields are left unchanged, but the
	 * state still counts as restored.
	 */
	public void loadArguments() {
		Bundle args = getArguments();
		
		if(args != null) {
			selectedRouteGuid = null;
			String theGUID = args.getString("RteGUID");
			
			// A non-null string must be a valid UUID, or UUID.fromString throws.
			selectedRouteGuid = theGUID != null ? UUID.fromString(theGUID) : null;
			
			theGUID = args.getString("ActiveGUID");
			activeRouteGuid = theGUID != null ? UUID.fromString(theGUID) : null;

			posFormat = FormatStyle.fromCode(args.getInt("PosFormat", 0));
			posValid = args.getBoolean("PosValid", true);

			largeDistUnit = Unit.fromCode(args.getInt("UnitDistLarge", Unit.KM.getCode()));
			smallDistUnit = Unit.fromCode(args.getInt("UnitDistSmall", Unit.M.getCode()));
		}
		stateRestored = true;
	}

	/**
	 * The manager creates the route, then editRoute hands it straight back to the caller to edit.
	 */
	private void createRoute() {
		Route theRoute = dbManager.createRoute();
		editRoute(theRoute.getUuid());
	}

	/**
	 * Asks for confirmation before deleting the selected route. On "yes" it removes the route from
	 * the manager and the adapter, clears the selection and checked row, and refreshes the menu.
	 */
	private void confirmDeleteRoute() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		Resources res = getActivity().getResources();
		
		alertDialogBuilder.setTitle(res.getString(R.string.rtemanager_deleterte_title));
		alertDialogBuilder
			.setMessage(res.getString(R.string.rtemanager_deleterte_msg))
			.setPositiveButton(res.getString(R.string.button_yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// The selection is read when the button is pressed, not when the dialog is
					// built. If the route is already gone, nothing happens.
					Route selectedRoute = dbManager.findRoute(selectedRouteGuid);
					if(selectedRoute != null) {
						dbManager.removeRoute(selectedRouteGuid);
						routeAdapter.remove(selectedRoute);
						selectedRouteGuid = null;
						getListView().setItemChecked(getListView().getCheckedItemPosition(), false);
						androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
					}
				}
			})
			.setNegativeButton(res.getString(R.string.button_no),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// nothing to do, the dialog closes itself
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			if(!getActivity().isFinishing())
				alertDialog.show();
	}

	/**
	 * Toggles editing. If the route is the manager's active route, editing ends through
	 * removeActiveRoute. Otherwise the route is marked closed and returned with result 1 and its
	 * UUID, and the activity finishes. A null UUID ends editing of any active route.
	 */
	private void editRoute(UUID routeGuid) {
		Route activeRoute = dbManager.findActiveRoute();
		
		if(routeGuid != null) {
			if(activeRoute != null && activeRoute.getUuid().compareTo(routeGuid) == 0) {
				removeActiveRoute();
			} else {
				Route selectedRoute = dbManager.findRoute(routeGuid);
				// The route must exist: findRoute's result is used without a null check.
				selectedRoute.setClosed(true);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("RteManagerResult",1);
				returnIntent.putExtra("RteManagerRoute", routeGuid.toString());
				getActivity().setResult(android.app.Activity.RESULT_OK,returnIntent);
				getActivity().finish();
			}
		} else if(activeRoute != null) {
			removeActiveRoute();
		}
	}

	/**
	 * Opens the name and creation-time dialog for a route. Request code 1 routes the dialog's OK
	 * back to onActivityResult here.
	 */
	private void showEditDialog(UUID routeGuid) {
		if(routeGuid != null) {
			EditRouteDialogFragment editDialog = new EditRouteDialogFragment();
			editDialog.setStyle(0, android.R.style.Theme_Holo);
			Bundle args = new Bundle();
			args.putString("RteGUID", routeGuid.toString());
			editDialog.setArguments(args);
			editDialog.setTargetFragment(this, 1);
			editDialog.show(getFragmentManager(), "datepickertag");
		}
	}
	
	/**
	 * Makes the route visible if it is hidden, then returns result 2 with its UUID so the caller
	 * can show it on the map, and finishes.
	 */
	private void selectRouteForFind(UUID routeGuid) {
		if(routeGuid != null) {
			Route selectedRoute = dbManager.findRoute(routeGuid);
			if(!selectedRoute.isVisible()) selectedRoute.setVisible(true);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("RteManagerResult",2);
			returnIntent.putExtra("RteManagerRoute", routeGuid.toString());
			getActivity().setResult(android.app.Activity.RESULT_OK,returnIntent);
			getActivity().finish();
		}
	}


	/**
	 * Stops navigation when the route equals activeRouteGuid. Otherwise it starts navigation at
	 * the route's first waypoint with the current time and finishes with RESULT_OK and no extras.
	 * With no selection, it stops any passed-in active navigation and redraws the list.
	 */
	private void startOrStopNavigation(UUID routeGuid) {
		if(routeGuid != null) {
			// After stopping, activeRouteGuid is cleared and the menu is rebuilt, so the item
			// switches back to "start".
			if(activeRouteGuid != null && activeRouteGuid.compareTo(routeGuid) == 0) {
				dbManager.stopNavigation();
				activeRouteGuid = null;
				androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
			} else {
				Route selectedRoute = dbManager.findRoute(routeGuid);
				// Navigation starts at waypoint 0. Start is enabled only for a route with at least
				// one waypoint.
				Waypoint firstWp = selectedRoute.getWaypoint(0);
				
				dbManager.startNavigation(firstWp, System.currentTimeMillis());
				Intent returnIntent = new Intent();
				getActivity().setResult(android.app.Activity.RESULT_OK,returnIntent);
				getActivity().finish();
				
			}
		} else {
			if(activeRouteGuid != null) {
				dbManager.stopNavigation();
				activeRouteGuid = null;
				androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
				((RouteAdapter)getListView().getAdapter()).notifyDataSetChanged();
				getListView().refreshDrawableState();
				
			}
		}
	}
	
	/**
	 * Returns the platform ActionBar of the hosting activity, not a support-library one.
	 */
	private ActionBar getActionBar() {
		return getActivity().getActionBar();
	}
	
	/**
	 * Opens a RoutePointsFragment for the route and passes on the position format, units and
	 * position-valid flag. posFormat, largeDistUnit and smallDistUnit must already be set by
	 * loadArguments.
	 */
	private void showRoutePoints(UUID routeGuid) {
		if(routeGuid != null) {
			// Cleared first so onResume does not open the same points again.
			pendingRouteLoad = false;
			
			RoutePointsFragment routePointsFragment = new RoutePointsFragment();
		
			Bundle args = new Bundle();
			args.putString("RteGUID", routeGuid.toString());
			args.putInt("PosFormat", posFormat.getCode());
	
			args.putInt("UnitDistLarge", largeDistUnit.getCode());
			args.putInt("UnitDistSmall", smallDistUnit.getCode());
	
			args.putBoolean("PosValid", posValid);
			
			routePointsFragment.setArguments(args);
			
			// In two-pane mode the side pane is made visible and its content replaced, with no
			// back-stack entry. In single-pane mode the list is replaced and the entry is named
			// with the route UUID, so Back returns to the list.
			if(twoPane == true) {
				FrameLayout flRouteInfo = (FrameLayout)getActivity().findViewById(R.id.fragments_RteInfo);
				if(flRouteInfo.getVisibility() == View.GONE) {
					flRouteInfo.setVisibility(View.VISIBLE);
				}
				androidx.fragment.app.FragmentTransaction tr = getFragmentManager().beginTransaction();
				tr.replace(R.id.fragments_RteInfo, routePointsFragment);
				tr.commit();
			} else {
				androidx.fragment.app.FragmentTransaction tr = getFragmentManager().beginTransaction();
				tr.replace(R.id.rteManager_Fragment, routePointsFragment);
	
				tr.addToBackStack("RtePoints: "+routeGuid.toString());
				tr.commit();
			}
		}
	}

	/**
	 * Ends the manager's active route. An active route must exist, since its UUID is read without
	 * a null check, and every caller checks this first.
	 */
	private void removeActiveRoute() {
		Route activeRoute = dbManager.findActiveRoute();
		
		UUID routeGuid = activeRoute.getUuid();
		
		dbManager.finishActiveRoute();
		
		// If finishing removed the route from the manager, it is also removed from the list, and
		// the selection is cleared when it pointed at that route.
		if(dbManager.findRoute(routeGuid) == null) {
			routeAdapter.remove(activeRoute);
			if(selectedRouteGuid != null && selectedRouteGuid.equals(routeGuid)) {
				selectedRouteGuid = null;
				getListView().setItemChecked(getListView().getCheckedItemPosition(), false);
			}
		}
		androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
	}

	/**
	 * Writes the selected route as a single-route GPX file under the app's external files
	 * directory and offers it through a share intent.
	 */
	private void exportGpx(UUID routeGuid) {
		com.gpxlib.writer.model.GpxDocument gpxDocument = new com.gpxlib.writer.model.GpxDocument();
		Route selectedRoute;
		
		if(routeGuid != null) {
			selectedRoute = WaypointManager.getInstance().findRoute(routeGuid);
		} else selectedRoute = null;
		
		com.gpxlib.writer.model.GpxRoute theRoute = new com.gpxlib.writer.model.GpxRoute();
		
		theRoute.setName(selectedRoute.getName());
		Iterator<Waypoint> wpIter = selectedRoute.getWaypoints().iterator();
		while(wpIter.hasNext()) {
			Waypoint currentPoint = wpIter.next();
			LatLong currentPos = currentPoint.getPosition();
			// Positions are converted with Math.toDegrees, so they are stored in radians, and are
			// narrowed to float for GPX.
			theRoute.addPoint(new com.gpxlib.writer.model.GpxWaypoint(currentPoint.getLabel(false), (float)Math.toDegrees(currentPos.latitude), (float)Math.toDegrees(currentPos.longitude)));
		}
		// Only the first point carries a time, taken from the route's creation time.
		if(theRoute.getPoints().size() >= 1) {
			((com.gpxlib.writer.model.GpxWaypoint)theRoute.getPoints().get(0)).setTime(new Date(selectedRoute.getCreatedAt()));
		}

		String gpxPath = DisplayUtils.getExternalFilesDir()+"/seltefen/gpx/";

		File gpxFolder = new File(gpxPath);
		if(!gpxFolder.exists())
			gpxFolder.mkdirs();
		
		gpxDocument.addRoute(theRoute);

	    List<com.gpxlib.writer.model.GpxDocument> gpxFiles = new ArrayList<com.gpxlib.writer.model.GpxDocument>();
	    gpxFiles.add(gpxDocument);

	    // Parallel to gpxFiles: entry i is the path for document i. The file name is the sanitized
	    // route name plus ".gpx".
	    ArrayList<String> exportFileNames = new ArrayList<String>();

    	exportFileNames.add(gpxPath+DisplayUtils.sanitizeFileName(theRoute.getName()+".gpx"));

    	com.gpxlib.writer.GpxWriter gpxWriter = new com.gpxlib.writer.GpxWriter();

        FileOutputStream fos = null;

        // Nothing is written unless external storage is mounted. Failures while writing or sharing
        // are printed, and the stream is closed in finally.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
	        	for(int gpxFileIndex = 0;gpxFileIndex < gpxFiles.size();gpxFileIndex++) {
			        String fileName = exportFileNames.get(gpxFileIndex);
		        	fos = new FileOutputStream(fileName);
			        
		        	gpxWriter.writeGpx(gpxFiles.get(gpxFileIndex), fos);
	        	}
	        	DisplayUtils.shareFiles(getActivity(), exportFileNames, getResources().getString(R.string.rtemanager_export_title), getResources().getString(R.string.action_trackmanager_exportgpx));
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	        	if(fos != null) {
	        		try {
	        			fos.close();
	        		} catch(IOException ex) {
	        			ex.printStackTrace();
	        		}
	        	}
			}
        }
	}
	
	/**
	 * Edits a route's name and creation time. The route comes from the "RteGUID" argument, and the
	 * dialog shows the current values in the device's local time zone.
	 */
	public static class EditRouteDialogFragment extends androidx.fragment.app.DialogFragment { 
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_edit_rteparams, null);
			
			String routeGuid = getArguments().getString("RteGUID");
			Route editRoute;
			if(routeGuid != null) {
				editRoute = WaypointManager.getInstance().findRoute(UUID.fromString(routeGuid));
			} else editRoute = null;

			final EditText tvRteName = (EditText) view.findViewById(R.id.editTextRteName);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datetimepicker_datePicker);
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.datetimepicker_timePicker);
			
			final Route targetRoute = editRoute;
			
			tvRteName.setText(editRoute.getName());
			
			timePicker.setIs24HourView(true);
			
			Calendar cal = Calendar.getInstance();
			// DatePicker months are zero-based like Calendar.MONTH, so cal's fields can be passed
			// directly.
			cal.setTimeInMillis(editRoute.getCreatedAt());
		
			datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
			

			return new AlertDialog.Builder(getActivity(), R.style.Theme_Transparent)
				.setView(view)
				.setTitle(getResources().getString(R.string.datepicker_title))
				.setPositiveButton(R.string.ok, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// GregorianCalendar sets seconds and milliseconds to zero. A route
								// created at 10:15:42 is saved as 10:15:00 after OK.
								Calendar selectedCal = new GregorianCalendar(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute());
								targetRoute.setCreatedAt(selectedCal.getTimeInMillis());
								targetRoute.setName(tvRteName.getText().toString());
								// Calls the target's onActivityResult directly with result 1,
								// which resorts the list and saves the routes.
								EditRouteDialogFragment.this.getTargetFragment().onActivityResult(EditRouteDialogFragment.this.getTargetRequestCode(), 1, null);
							}
						}
				).setNegativeButton(R.string.cancel, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton){
							}
						}
				).create();
		}

		@Override
		public void onDismiss (DialogInterface dialog) {
			super.onDismiss(dialog);
		}

	}	

	
}
