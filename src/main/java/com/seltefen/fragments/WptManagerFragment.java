/*
 * Shows the waypoints collected from the shared WaypointManager in a multi-choice list, sorted by
 * distance from a passed-in location or by name. From the list the user can inspect, delete,
 * export, find or navigate to waypoints. readArguments supplies the location in radians, a
 * coordinate format and two distance units, which feed both the row distances and the extras
 * passed on to the detail screen. The acted-on waypoint is tracked by GUID in selectedWptGuid,
 * which clicks, sorting, reloads and saved state keep in step with the ListView's check state. In
 * two-pane layouts details go into an embedded WptInfoFragment; otherwise WptsActivity is started,
 * and the find, navigate and edit actions end the activity with a result intent.
 */
package com.seltefen.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.stwingpsmarinelibrary.WptsActivity;
import com.seltefen.util.CoordinateFormat.FormatStyle;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.UnitConverter.Unit;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.Waypoint2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.UUID;

public class WptManagerFragment extends androidx.fragment.app.ListFragment {

	/**
	 * Puts attached waypoints first, then active ones, then orders by distance to currentLocation.
	 * When currentLocation is null it reports every pair as equal, but sortAdapter only uses it
	 * when a location exists.
	 */
	private class DistanceComparator implements Comparator<Object> {

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByDistance((Waypoint2) arg0, (Waypoint2) arg1);
		}

		public int compareByDistance(Waypoint2 wpt1, Waypoint2 wpt2) {
			if ( wpt1 == wpt2 || currentLocation == null ) {
				return 0;
			} else {
				boolean wpt1Attached = wpt1.isAttached();
				boolean wpt2Attached = wpt2.isAttached();
				if (wpt1Attached && !wpt2Attached)
					return -1;
				if (!wpt1Attached && wpt2Attached)
					return 1;
				
				boolean wpt1Active = wpt1.isActive();
				boolean wpt2Active = wpt2.isActive();
				if (wpt1Active && !wpt2Active)
					return -1;
				if (!wpt1Active && wpt2Active)
					return 1;
				
				// tmpPoint is shared scratch space: each export overwrites it, so dist1 must be
				// computed before wpt2 is exported.
				wpt1.exportMicrodegrees(tmpPoint);
				int dist1 = currentLocation.distanceTo(tmpPoint);

				wpt2.exportMicrodegrees(tmpPoint);
				int dist2 = currentLocation.distanceTo(tmpPoint);
				if (dist1 == dist2)
					return 0;
				// Example: dist1 = 500 and dist2 = 1200 give -1, so the nearer waypoint sorts
				// first; equal distances fall out as 0 just above.
				if (dist1 >= dist2)
					return 1;
				else
					return -1;
			}
		}

	}

	/**
	 * Uses the same attached-then-active precedence, then String.compareTo on the names. That
	 * comparison is case-sensitive by UTF-16 value, so "Zeta" sorts before "alpha".
	 */
	private class NameComparator implements Comparator<Object> {

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByNameAndFlags((Waypoint2) arg0, (Waypoint2) arg1);
		}

		public int compareByNameAndFlags(Waypoint2 wpt1, Waypoint2 wpt2) {
			if ( wpt1 == wpt2 ) {
				return 0;
			} else {
				boolean wpt1Attached = wpt1.isAttached();
				boolean wpt2Attached = wpt2.isAttached();
				if (wpt1Attached && !wpt2Attached)
					return -1;
				if (!wpt1Attached && wpt2Attached)
					return 1;
				
				boolean wpt1Active = wpt1.isActive();
				boolean wpt2Active = wpt2.isActive();
				if (wpt1Active && !wpt2Active)
					return -1;
				if (!wpt1Active && wpt2Active)
					return 1;
				
				return wpt1.getName().compareTo(wpt2.getName());
			}
		}

	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {

		ImageView iconView;

		TextView nameView;

		TextView subNameView;

		TextView distanceView;

	}
	
	private class WptAdapter extends ArrayAdapter<Waypoint2> {

		public WptAdapter(Context context, int resource, ArrayList<Waypoint2> wpts) {
			super(context, resource, wpts);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Only a fresh row is inflated and given a holder; a recycled convertView already
			// carries its holder in its tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(
						ResourceIds.LayoutResources.wptmanager_item, null);

				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(ResourceIds.Ids.wptTypeImage);
				holder.nameView = (TextView) convertView
						.findViewById(ResourceIds.Ids.wptName);
				holder.subNameView = (TextView) convertView
						.findViewById(ResourceIds.Ids.wptSubName);
				holder.distanceView = (TextView) convertView
						.findViewById(ResourceIds.Ids.wptDistance);

				LinearLayout wptInfoBox = (LinearLayout) convertView
						.findViewById(ResourceIds.Ids.wptInfoBox);
				// The info box must not consume clicks, or the row would not reach onListItemClick
				// and would not toggle its check state.
				wptInfoBox.setClickable(false);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Waypoint2 wpt = getItem(position);

			// show the next waypoint in a different color
			int color = 0xFFFFFFFF;
			// The row whose GUID matches the manager's next waypoint is drawn green (0xFF00FF00)
			// and every other row white. The colour is set on every bind, because recycled rows
			// keep the colour of their previous item.
			if (wptManager.getNextWaypoint() != null) {
				if (wpt.getGuid().compareTo(wptManager.getNextWaypoint().getGuid()) == 0) {
					color = 0xFF00FF00;
				}
			}
			holder.nameView.setTextColor(color);
			holder.subNameView.setTextColor(color);
			holder.distanceView.setTextColor(color);

			holder.iconView.setImageDrawable(wpt.getSymbol().getDrawable());
			holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			String wptName = wpt.getName();
			String wptSubName = wpt.getSubname();
			// When both name and subname are empty, the symbol's name stands in and the subname
			// line is hidden. When only the name is empty, the "no name" text is shown with the
			// subname below it.
			if (wptName.length() == 0 && wptSubName.length() == 0) {
				holder.nameView.setText(wpt.getSymbol().getName());
				holder.nameView.setVisibility(View.VISIBLE);
				holder.subNameView.setVisibility(View.GONE);
			} else {
				// display wpts without name as "no name"
				if (wpt.getName().length() == 0)
					wptName = getActivity().getResources().getString(ResourceIds.StringIds.text_no_name);
				holder.nameView.setText(wptName);
				holder.subNameView.setText(wptSubName);
				holder.nameView.setVisibility(View.VISIBLE);
				holder.subNameView.setVisibility(wptSubName.length() != 0 ? View.VISIBLE
						: View.GONE);
			}
			// The suffix is added after the name has been chosen, so it also marks rows that show
			// the symbol-name fallback.
			if ( wpt.isAttached() ) {
				String name = holder.nameView.getText() + " (*nav*)";
				holder.nameView.setText(name);
			}

			// Waypoint coordinates are in radians; 57.29577951308232 is 180/π, and the result is
			// truncated to microdegrees. Example: 0.5 rad becomes 28.6479 degrees, stored as
			// 28647889.
			if (currentLocation != null) {
				tmpPoint.setCoordsE6(
						(int) (wpt.getLatitude() * 57.29577951308232 * 1E6),
						(int) (wpt.getLongitude() * 57.29577951308232 * 1E6));
				int distance = currentLocation.distanceTo(tmpPoint);
				// The integer distance is formatted with the two units read from the arguments;
				// without a location the text is cleared so a recycled row shows no stale
				// distance.
				String distString = UnitConverter.format(distance, unitDistLarge, unitDistSmall);
				holder.distanceView.setText(distString);
			} else {
				holder.distanceView.setText("");
			}
			
			// Child views stay non-clickable and non-focusable so that taps and focus go to the
			// row itself.
			holder.nameView.setClickable(false);
			holder.nameView.setFocusable(false);
			holder.subNameView.setClickable(false);
			holder.subNameView.setFocusable(false);
			holder.distanceView.setClickable(false);
			holder.distanceView.setFocusable(false);
			
			 return convertView;
		}
	}

	/**
	 * Backs the list; reloadWpts takes it from getListAdapter and refills it in place.
	 */
	private WptAdapter adapter;

	/**
	 * Reference point for row distances and for distance sorting. It stays null when the arguments
	 * carry no location, which blanks the distances and makes sortAdapter sort by name.
	 */
	private org.osmdroid.util.GeoPoint currentLocation = null;

	private FormatStyle posFormat;

	/**
	 * Scratch point reused by getView and DistanceComparator so that no point is allocated per row
	 * or per comparison; it is valid only right after it is set.
	 */
	private org.osmdroid.util.GeoPoint tmpPoint = new org.osmdroid.util.GeoPoint(0, 0);

	private Unit unitDistLarge;

	private Unit unitDistSmall;

	private WaypointManager wptManager;

	/**
	 * True when the activity layout contains the info frame. It decides whether showWpt embeds a
	 * fragment or starts an activity, and whether the info menu item is hidden.
	 */
	private boolean twoPane;

	/**
	 * GUID of the waypoint that find, info and navigate act on. It can be null while several rows
	 * are checked.
	 */
	private UUID selectedWptGuid= null;

	/**
	 * 1 sorts by distance (falling back to name without a location) and 2 sorts by name; the list
	 * starts in distance mode.
	 */
	private int sortMode = 1;

	/**
	 * Can return false while rows are still checked, for example after an uncheck leaves two rows
	 * checked.
	 */
	public boolean hasSelection() {
		return selectedWptGuid != null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Two-pane mode is detected by whether the activity layout contains the info frame.
		twoPane = getActivity().findViewById(
				ResourceIds.Ids.fragments_WptInfo) != null;

        // The empty view is added to the list's parent because setEmptyView only toggles its
        // visibility; it must already be in the hierarchy to appear.
        View emptyView = getActivity().getLayoutInflater().inflate(ResourceIds.LayoutResources.listview_empty, null);
        TextView tv = (TextView)emptyView.findViewById(ResourceIds.Ids.tvListViewEmpty);
		ViewGroup root = (ViewGroup) getListView().getParent();
        root.addView(emptyView);
        tv.setText(getActivity().getResources().getString(ResourceIds.StringIds.wptmanager_no_wpts));
		getListView().setEmptyView(emptyView);
		
		// A cache colour hint of 0 makes the list draw its scroll cache transparent over the
		// background.
		getListView().setCacheColorHint(0);

		// Arguments must be read before sortAdapter runs, because sorting needs currentLocation
		// and the restored check needs selectedWptGuid.
		readArguments();

		wptManager = WaypointManager.getInstance();
		ArrayList<Waypoint2> wpts = new ArrayList<Waypoint2>();
		wptManager.collectWaypoints(wpts);
		adapter = new WptAdapter(getActivity(),
				ResourceIds.LayoutResources.wptmanager_item, wpts);

		sortAdapter(adapter);
		setListAdapter(adapter);

		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// A saved selection overrides the one from the arguments; a missing or empty string clears
		// it.
		if ( savedInstanceState != null ) {
    		String guidString = savedInstanceState.getString("SelectedWptGUID");
			selectedWptGuid = guidString != null && guidString.length() > 0 ? UUID.fromString(guidString) : null;
		}
		// The selection is shown either on first creation (taken from the arguments) or in
		// two-pane mode. After recreation in one-pane mode it is only re-checked by sortAdapter,
		// so WptsActivity is not launched again.
		if ( (selectedWptGuid != null && savedInstanceState == null) || (selectedWptGuid != null && twoPane) ) {
			int wptIndex = adapter.getPosition(wptManager.findWaypoint(selectedWptGuid));
			getListView().setItemChecked(wptIndex, true);
			getListView().setSelectionFromTop(wptIndex, 20);
			showWpt(selectedWptGuid);
		} else if ( twoPane ) {
            FrameLayout frame = (FrameLayout)getActivity().findViewById(ResourceIds.Ids.fragments_WptInfo);
            if ( frame.getVisibility() == View.VISIBLE )
            	frame.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Fields change only when arguments exist; with no arguments the previous location, selection,
	 * format and units are kept.
	 */
	public void readArguments() {
		Bundle args = getArguments();
		if ( args != null ) {
			currentLocation = null;
			selectedWptGuid = null;
			String guidString = args.getString("WptGUID");
			// UUID.fromString throws IllegalArgumentException if the string is not a well-formed
			// UUID.
			selectedWptGuid = guidString != null ? UUID.fromString(guidString) : null;
			posFormat = FormatStyle.fromCode(args.getInt("PosFormat", 0));
			
			// coordinates are passed in radians, values of 10.0 or more mean "no location"
			double lat = args.getDouble("LocLat", 10.0);
			double lon = args.getDouble("LocLon", 10.0);
			// Radians are converted to degrees. Example: LocLat 0.9599 and LocLon 0.2094 give a
			// GeoPoint of about 55.0 and 12.0 degrees; the default of 10.0 for either leaves the
			// location null.
			if ( lat < 10.0 && lon < 10.0 ) {
				currentLocation  = new org.osmdroid.util.GeoPoint(lat*(180/Math.PI), lon*(180/Math.PI));
			}
			
			// Without unit arguments, kilometres and metres are used.
			int unit = args.getInt("UnitDistLarge", Unit.KM.getCode());
			unitDistLarge = Unit.fromCode(unit);
			unit = args.getInt("UnitDistSmall", Unit.M.getCode());
			unitDistSmall = Unit.fromCode(unit);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// add option menu to action bar
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(ResourceIds.IdResources.wpt_manager, menu);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The click has already toggled the row. A newly checked row becomes the selection. After
		// an uncheck, a single remaining checked row becomes the selection and otherwise the
		// selection is cleared. Example: rows 2 and 5 checked, uncheck 5, and row 2 is selected;
		// with 2, 5 and 7 checked, uncheck 7, and the selection becomes null.
		if ( l.isItemChecked(position) ) {
			Waypoint2 wpt = (Waypoint2)l.getItemAtPosition(position);
			selectedWptGuid = wpt != null ? wpt.getGuid() : null;
		} else {
			if ( l.getCheckedItemCount() == 1 )
				selectedWptGuid = getLastCheckedWpt().getGuid();
			else
				selectedWptGuid = null;
		}
		// Invalidating the menu makes onPrepareOptionsMenu re-evaluate which actions are enabled
		// and how they are titled.
		androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
        // on twoPane on click show information directly in
        // the information fragment
        if ( twoPane && selectedWptGuid != null ) {
            showWpt(selectedWptGuid);
    	}
	}

	/**
	 * The two sort items map to sortMode 1 (distance) and 2 (name), the same codes that
	 * sortAdapter tests.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if ( item.getItemId() == android.R.id.home ) {
			androidx.core.app.NavUtils.navigateUpFromSameTask(getActivity());
			return true;
		} else if ( item.getItemId() == ResourceIds.Ids.menu_wptmanager_wpteditmode ) {
			toggleEditMode();
			return true;
		} else if ( item.getItemId() == ResourceIds.Ids.menu_wptmanager_wptnav ) {
			// Start or stop navigation to a waypoint
			toggleNavigation();
		} else if ( item.getItemId() == ResourceIds.Ids.menu_wptmanager_wptfind ) {
			// Return selected wpt to the calling activity
			returnSelectedWpt();
			return true;
		} else if ( item.getItemId() == ResourceIds.Ids.menu_wptmanager_wptinfo ) {
			// Show info of the selected wpt
			showWptInfo();
			return true;
		} else if ( item.getItemId() == ResourceIds.Ids.menu_wptmanager_wptdelete ) {
			// Show delete confirmation
			confirmDelete();
			return true;
		} else if ( item.getItemId() == ResourceIds.Ids.menu_wptmanager_sortmode_dist ) {
			// Sort waypoints by distance
			setSortMode(1);
			return true;
		} else if ( item.getItemId() == ResourceIds.Ids.menu_wptmanager_sortmode_name ) {
			// Sort waypoints by name
			setSortMode(2);
			return true;
		} else if ( item.getItemId() == ResourceIds.Ids.menu_wptmanager_export_gpx ) {
			// Export the selected waypoints to gpx file
			exportGpx();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Every enablement below depends on the checked-row count together with selectedWptGuid,
		// so both must be current when the menu is invalidated.
		int nCheckedItems = getListView().getCheckedItemCount();
		// disable delete button, if there are no wpts to delete, or if we have selected a database wpt
		boolean allWptsInactive = canDeleteSelection();
		// The selected waypoint's active and attached flags decide the title of the info action.
		boolean selectedWptActive = selectedWptGuid != null ? wptManager.findWaypoint(selectedWptGuid).isActive() : false;
		boolean selectedWptAttached = selectedWptGuid != null ? wptManager.findWaypoint(selectedWptGuid).isAttached() : false;
   	 	// change title of edit action
        MenuItem item = menu.findItem(ResourceIds.Ids.menu_wptmanager_wpteditmode);
        // The edit action's title reflects whether the manager is already tracking.
        if ( wptManager.isTracking() )
            item.setTitle(ResourceIds.StringIds.action_wptmanager_stopedit);
        else
            item.setTitle(ResourceIds.StringIds.action_wptmanager_startedit);
        
   	 	// enable wpt-find action button if we have selected 1 wpt
   	 	item = menu.findItem(ResourceIds.Ids.menu_wptmanager_wptfind);
   	 	// Find needs exactly one checked row and a resolved selection, since it returns a single
   	 	// GUID.
   	 	item.setEnabled(nCheckedItems == 1 && selectedWptGuid != null);

        // enable wpt-info action button if we have selected 1 wpt (only on onePane)
    	item = menu.findItem(ResourceIds.Ids.menu_wptmanager_wptinfo);
    	item.setEnabled(nCheckedItems == 1 && selectedWptGuid != null);
	    // In two-pane mode the info action is hidden, because details already appear beside the
	    // list.
	    item.setVisible(!twoPane);
        // change title of info action
	    if ( selectedWptActive && !selectedWptAttached ) {
            item.setTitle(ResourceIds.StringIds.action_wptmanager_wptedit);
        } else {
            item.setTitle(ResourceIds.StringIds.action_wptmanager_wptinfo);
        }

        // enable wpt-delete button if we have selected wpts that are inactive
    	item = menu.findItem(ResourceIds.Ids.menu_wptmanager_wptdelete);
    	// Delete is enabled only when canDeleteSelection confirms that every checked waypoint is
    	// active.
    	item.setEnabled(nCheckedItems > 0 && allWptsInactive);

   	 	// enable wpt-nav if we have selected 1 wpt or a wpt is being navigated to
    	Waypoint2 lastWpt = wptManager.getLastWaypoint();
		item = menu.findItem(ResourceIds.Ids.menu_wptmanager_wptnav);
		// Navigation stays enabled while a waypoint is being navigated to, even with nothing
		// selected, so that it can be stopped. Its title becomes stop when the selection is that
		// waypoint, or when nothing is selected and navigation is running.
		item.setEnabled((nCheckedItems == 1 && selectedWptGuid != null) || lastWpt != null);
		
        if ( selectedWptGuid != null ) {
        	// change title of navigation action
		    if ( lastWpt != null && selectedWptGuid.compareTo(lastWpt.getGuid()) == 0 )
		        item.setTitle(ResourceIds.StringIds.action_wptmanager_wptnavstop);
		    else
		        item.setTitle(ResourceIds.StringIds.action_wptmanager_wptnav);
        } else if ( lastWpt != null ) {
	        item.setTitle(ResourceIds.StringIds.action_wptmanager_wptnavstop);
        }
	    
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only a non-null selection is stored; onActivityCreated reads a missing or empty string as no
		// selection.
		if ( selectedWptGuid != null )
			outState.putString("SelectedWptGUID", selectedWptGuid.toString());
	}

	/**
	 * Re-fetches the singleton manager and refills the existing adapter where there is one, so the
	 * ListView keeps the same adapter instance.
	 */
	public void reloadWpts() {
		wptManager = WaypointManager.getInstance();
		ArrayList<Waypoint2> wpts = new ArrayList<Waypoint2>();
		wptManager.collectWaypoints(wpts);

		// reuse the old adapter if there is one
	    adapter = (WptAdapter)getListAdapter();
	    if ( adapter == null ) {
		    adapter = new WptAdapter(getActivity(),
					ResourceIds.LayoutResources.wptmanager_item, wpts);
			setListAdapter(adapter);
	    } else {
		    adapter.clear();
			
		    // add the current waypoint list to the listview
		    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
		    	adapter.addAll(wpts);
		    } else {
		    	for (int i=0; i<wpts.size(); i++) 
		    		adapter.add(wpts.get(i));
		    }
	    }

	    // (re)sort the inserted elements
		sortAdapter(adapter);
	    
        if ( selectedWptGuid != null ) {
        	// if the selected wpt is no more in the list, reset selected guid
        	// and deselect the list item
        	Waypoint2 wpt = wptManager.findWaypoint(selectedWptGuid);
        	// The selection is reset when the manager no longer finds the waypoint or the
        	// freshly collected list does not contain it.
        	if ( wpt == null || !wpts.contains(wpt) ) {
        		selectedWptGuid = null;
        		clearSelectionIfGone();
        	}
        }
	}

	/**
	 * Nothing is deleted until the user confirms; the positive button removes every checked
	 * waypoint.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Resources res = getActivity().getResources();
		builder.setTitle(res.getString(ResourceIds.StringIds.wptmanager_deletewpt_title));
		builder.setMessage(res.getString(ResourceIds.StringIds.wptmanager_deletewpt_msg));
		builder.setPositiveButton(res.getString(ResourceIds.StringIds.button_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// collect positons of selected wpts
				SparseBooleanArray 	checked = getListView().getCheckedItemPositions();
				if ( checked != null ) {
					// delete selected wpts
					for ( int i=checked.size()-1; i>=0; i-- ) {
						if ( checked.valueAt(i) ) {
							int pos = checked.keyAt(i);
							Waypoint2 wpt = (Waypoint2)getListView().getItemAtPosition(pos);
							if ( wpt != null ) {
								// deselect listview item
						   		getListView().setItemChecked(pos, false);
						   		// delete wpt from global list
						   		wptManager.removeWaypoint(wpt.getGuid());
						   		// delete wpt from listview
						    	adapter.remove(wpt);
							}
						}
					}
			   		// reset selection
			   		selectedWptGuid = null;
						androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
				}

			}});
		builder.setNegativeButton(res.getString(ResourceIds.StringIds.button_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {;}});

		// The dialog is not shown over a finishing activity, because its window would no longer be
		// valid.
		if ( !getActivity().isFinishing() ) {
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Result code 1 under "WptManagerResult" marks a find; toggleNavigation sends 2 with the same
	 * GUID extra.
	 */
	private void returnSelectedWpt() {
		if ( selectedWptGuid != null ) {
			// return selected wpt to the calling activity
			Intent result = new Intent();
			result.putExtra("WptManagerResult", 1);
			result.putExtra("WptManagerWpt", selectedWptGuid.toString());
			getActivity().setResult(Activity.RESULT_OK, result);
			getActivity().finish();
		}
	}

	private boolean canDeleteSelection() {
		// An empty list or an empty selection can never be deleted. Otherwise deletion is allowed
		// only if every checked waypoint is active (a user waypoint), the only kind
		// WaypointManager.removeWaypoint removes.
		if ( getListView().getCount() == 0 ) {
			return false;
		} else {
			SparseBooleanArray 	selection = getListView().getCheckedItemPositions();
			if ( selection != null ) {
				if ( selection.size() == 0 ) {
					return false;
				}
				for ( int i=0; i<selection.size(); i++ ) {
					if ( selection.valueAt(i) ) {
						int pos = selection.keyAt(i);
						// Checked positions beyond the adapter's count are skipped rather than
						// looked up.
						if ( pos < getListView().getAdapter().getCount() ) {
							Waypoint2 wpt = (Waypoint2)getListView().getItemAtPosition(pos);
							if ( !wpt.isActive() )
								return false;
						}
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * keyAt is ascending, so the highest checked position wins; the method returns null when no
	 * row is checked.
	 */
	private Waypoint2 getLastCheckedWpt() {
		Waypoint2 lastWpt = null;
		// collect positons of selected wpts
		SparseBooleanArray 	checked = getListView().getCheckedItemPositions();
		if ( checked != null ) {
			// keep the last checked waypoint
			for ( int i=0; i<checked.size(); i++ ) {
				if ( checked.valueAt(i) ) {
					int pos = checked.keyAt(i);
					lastWpt = (Waypoint2)getListView().getItemAtPosition(pos);
				}
			}
		}
		return lastWpt;
	}

	/**
	 * If the selection is the waypoint being navigated to, navigation stops and the list is
	 * redrawn to drop its highlight. Another selection is returned to the caller with result code
	 * 2. With no selection, any running navigation is stopped.
	 */
	public void toggleNavigation() {
		Waypoint2 lastWpt = wptManager.getLastWaypoint();
		if ( selectedWptGuid != null ) {
		    if ( lastWpt != null && lastWpt.getGuid().compareTo(selectedWptGuid) == 0 ) {
		        // stop navigation
		    	wptManager.clearTrackWaypoint();
		    	adapter.notifyDataSetChanged();	
				androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
		    } else {
		    	// set the selected wpt as new next wpt and leave the activity
				Intent result = new Intent();
				result.putExtra("WptManagerResult", 2);
				result.putExtra("WptManagerWpt", selectedWptGuid.toString());
				getActivity().setResult(Activity.RESULT_OK, result);
				getActivity().finish();
		    }
		} else if ( lastWpt != null ) {
	    	// stop navigation
	    	wptManager.clearTrackWaypoint();
	    	adapter.notifyDataSetChanged();	
			androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
		}
	}

	private void showWptInfo() {
		if ( selectedWptGuid != null )
			showWpt(selectedWptGuid);
	}

	/**
	 * Switching tracking off happens at once. Switching it on asks for confirmation first when a
	 * route is active. Both ways of switching on mark the user group as changed, enable tracking
	 * and finish with an empty RESULT_OK intent. The local wptManager hides the field of the same
	 * name.
	 */
	private void toggleEditMode() {
		WaypointManager wptManager = WaypointManager.getInstance();
    	if ( wptManager.isTracking() ) {
        	wptManager.setTracking(false);
    		androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
    	} else {
   	    	if ( wptManager.findActiveRoute() != null ) {
   	        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
   	    		Resources res = getActivity().getResources();
       	    	builder.setTitle(res.getString(ResourceIds.StringIds.wptmanager_seteditmode_title));
       	    	builder.setMessage(res.getString(ResourceIds.StringIds.wptmanager_seteditmode_msg));
       	    	builder.setPositiveButton(res.getString(ResourceIds.StringIds.button_yes), new DialogInterface.OnClickListener() {
       	    		public void onClick(DialogInterface dialog, int which) {
       		    		// edit mode was activated => set changed flag 
        	        	WaypointManager.getInstance().getUserGroup().setChanged(true);
        	        	// switch on edit mode
        	        	WaypointManager.getInstance().setTracking(true);
       		    		// close the waypoint manager
       		    		Intent result = new Intent();
       		    		getActivity().setResult(Activity.RESULT_OK, result);
       		    		getActivity().finish();
       	    		}});
       	    	builder.setNegativeButton(res.getString(ResourceIds.StringIds.button_no), new DialogInterface.OnClickListener() {
       	    		public void onClick(DialogInterface dialog, int which) {}
       	    	});

       	    	// Create and show the alert dialog
       	    	if ( !getActivity().isFinishing() ) {
       	    		builder.show();
       	    	}
   	        } else {
	    		// edit mode was activated => set changed flag 
	        	wptManager.getUserGroup().setChanged(true);
	        	// switch on edit mode
	        	wptManager.setTracking(true);
	    		// close the waypoint manager
	    		Intent result = new Intent();
	    		getActivity().setResult(Activity.RESULT_OK, result);
	    		getActivity().finish();
   	        }
    	}
	}

	/**
	 * Picking the mode already in use does nothing, so the list is not re-sorted.
	 */
	private void setSortMode(int i) {
		if ( i != sortMode ) {
			sortMode = i;
			sortAdapter((WptAdapter)getListAdapter());
		}
	}
	
	/**
	 * Every caller passes selectedWptGuid, so both branches send the same GUID. The location goes
	 * back out in radians, the inverse of readArguments, and the units are sent only together with
	 * a location.
	 */
	private void showWpt(UUID wptGuid) {
		if (twoPane) {

			FrameLayout frame = (FrameLayout)getActivity().findViewById(ResourceIds.Ids.fragments_WptInfo);
            // reactivate the frame layout if needed
            if ( frame.getVisibility() == View.GONE )
            	frame.setVisibility(View.VISIBLE);

            WptInfoFragment infoFragment = new WptInfoFragment();
			Bundle arguments = new Bundle();
			arguments.putString("WptGUID", selectedWptGuid.toString());
			arguments.putInt("PosFormat", posFormat.getCode());
			if ( currentLocation != null ) {
				arguments.putDouble("LocLat", currentLocation.getLatitude()/(180/Math.PI));
				arguments.putDouble("LocLon", currentLocation.getLongitude()/(180/Math.PI));
				arguments.putInt("UnitDistLarge", unitDistLarge.getCode());
				arguments.putInt("UnitDistSmall", unitDistSmall.getCode());
			}
			infoFragment.setArguments(arguments);
			
            // The soft keyboard is hidden before the info fragment is replaced, so that it does
            // not linger over the new content.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(frame.getWindowToken(), 0);

			androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(ResourceIds.Ids.fragments_WptInfo, infoFragment);
			fragmentTransaction.commit();
		} else {
			Intent intent = new Intent(getActivity(), WptsActivity.class);
			intent.putExtra("WptGUID", wptGuid.toString());
			intent.putExtra("PosFormat", posFormat.getCode());
			if ( currentLocation != null ) {
				intent.putExtra("LocLat", currentLocation.getLatitude()/(180/Math.PI));
				intent.putExtra("LocLon", currentLocation.getLongitude()/(180/Math.PI));
				intent.putExtra("UnitDistLarge", unitDistLarge.getCode());
				intent.putExtra("UnitDistSmall", unitDistSmall.getCode());
			}
			startActivity(intent);
		}
	}

	/**
	 * The sort uses distance only in mode 1 with a known location, and name otherwise. After
	 * sorting, the choices are cleared and only the selected waypoint is re-checked at its new
	 * position, so any other checked rows are lost. Example: rows 1 and 4 checked with row 4
	 * selected; after the sort only the selected waypoint's new row is checked.
	 */
	private void sortAdapter(WptAdapter adapter) {

	    if ( sortMode == 1 ) {
		    if ( currentLocation != null ) {
		    	adapter.sort(new DistanceComparator());
		    } else {
		    	adapter.sort(new NameComparator());
		    }
		} else {
			adapter.sort(new NameComparator());
		}

        // select wpt that was selected before on sort
        if (selectedWptGuid != null) {
			int wptIndex = adapter.getPosition(wptManager
					.findWaypoint(selectedWptGuid));
			getListView().clearChoices();
			getListView().setItemChecked(wptIndex, true);
		}
	    
	    // let the adapter know, that data has changed
	    adapter.notifyDataSetChanged();
	}

    /**
     * Clears every checked row, but only once the selection has already been reset to null.
     */
    private void clearSelectionIfGone() {
		if ( selectedWptGuid == null ) {
			getListView().clearChoices();
		}
	}
    
    /**
     * Collects the checked waypoints from highest position to lowest and unchecks each, so the GPX
     * file lists them in reverse list order. Coordinates are converted from radians to degrees as
     * floats. With nothing checked, a document with no waypoints is written. The file is always
     * named waypoints.gpx and is overwritten on each export.
     */
    private void exportGpx() {
		ArrayList<Waypoint2> exportWpts = new ArrayList<Waypoint2>();
		// collect positons of selected wpts
		SparseBooleanArray 	checked = getListView().getCheckedItemPositions();
		if ( checked != null ) {
			// collect selected wpts
			for ( int i=checked.size()-1; i>=0; i-- ) {
				if ( checked.valueAt(i) ) {
					int pos = checked.keyAt(i);
					Waypoint2 wpt = (Waypoint2)getListView().getItemAtPosition(pos);
					if ( wpt != null ) {
						// deselect listview item
				   		getListView().setItemChecked(pos, false);
				   		// append waypoint to export list
				   		exportWpts.add(wpt);
					}
				}
			}

			androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());

		}

		com.gpxlib.writer.model.GpxDocument exportDoc = new com.gpxlib.writer.model.GpxDocument();
		Iterator<Waypoint2> it = exportWpts.iterator();
		while (it.hasNext()) {
			Waypoint2 wpt = it.next();
			com.gpxlib.writer.model.GpxWaypoint exportWpt = new com.gpxlib.writer.model.GpxWaypoint(
					wpt.getName(),
					(float) Math.toDegrees(wpt.getLatitude()),
					(float) Math.toDegrees(wpt.getLongitude()));
			exportWpt.setDescription(wpt.getSubname());
			exportDoc.addWaypoint(exportWpt);
		}
		
		String gpxPath = DisplayUtils.getExternalFilesDir()+"/seltefen/gpx/";
		String fname = "waypoints";
		File dir = new File(gpxPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String gpxName = gpxPath+fname+".gpx";
		
		FileOutputStream out = null;
		String state = Environment.getExternalStorageState();
		// Writing happens only while external storage is mounted. Any failure is printed and
		// swallowed, and the stream is closed in the finally block.
		if( Environment.MEDIA_MOUNTED.equals(state) ) {
			try {
				out = new FileOutputStream(gpxName);
				com.gpxlib.writer.GpxWriter writer = new com.gpxlib.writer.GpxWriter();
				writer.writeGpx(exportDoc, out);
				ArrayList<String> fileList = new ArrayList<String>();
				fileList.add(gpxName);
				// The file is offered for sharing as soon as writeGpx returns, before the stream
				// is closed in the finally block.
				DisplayUtils.shareFiles(getActivity(), fileList, getResources().getString(ResourceIds.StringIds.wptmanager_export_title), getResources().getString(ResourceIds.StringIds.action_wptmanager_exportgpx));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}
	
}
