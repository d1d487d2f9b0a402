/*
 * Builds a context menu for a long press on the map. The integer extra "LongpressType" picks the
 * case: 0 is the chart, 1 a route and 2 a waypoint, and each case shows some of three menu tables.
 * Which rows are visible or enabled depends on WaypointManager state, the active route GUID and
 * one stored activation value. onCreate copies the intent extras into fields before wiring the
 * buttons, because every click handler later passes through finishWithResult, which echoes those
 * fields back with a numeric item code. Rows are usually paired with a neighbouring separator
 * view, found by sibling index and hidden together with its row.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.Waypoint2;

import java.util.UUID;

public class MapViewLongPressMenu extends Activity {

	/**
	 * GUID of the long-pressed route or waypoint. onCreate parses it into a UUID, and
	 * finishWithResult returns it unchanged.
	 */
	private String itemGuid;
	private int longpressType;
	private double posLat, posLon;
	private boolean posValid;
	/**
	 * Index of the route point that was hit, or -1 when the extra is absent. Any value above -1
	 * shows the navigate-to and delete route point rows.
	 */
	private int rpIndex;
	/**
	 * Returned only when non-empty, together with sectionPos.
	 */
	private String sectionGuid;
	private double sectionPos;
	private TableLayout chartMenuLayout;
	private TableLayout routeMenuLayout;
	private TableLayout waypointMenuLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which would otherwise return null.
		setContentView(R.layout.menu_longpress);
		
		WaypointManager wptManager = WaypointManager.getInstance();
		Resources res = getResources();

		chartMenuLayout = (TableLayout)findViewById(R.id.LongprsMnu_ClickonChart);
		routeMenuLayout = (TableLayout)findViewById(R.id.LongprsMnu_ClickonRoute);
		waypointMenuLayout = (TableLayout)findViewById(R.id.LongprsMnu_ClickonWaypoint);
		
		// hide stop route while not clicking on the route button 
		findViewById(R.id.LongprsMnu_StopRouteWhileNotClickingRoute).setVisibility(View.GONE);
		
		// determine type of longpress
		Intent intent = getIntent();
		// A missing extra counts as a chart long press. A value other than 0, 1 or 2 wires no
		// buttons, so the tables keep their layout defaults.
		longpressType = intent.getIntExtra("LongpressType", 0);
		itemGuid = intent.getStringExtra("ItemGUID");
		rpIndex = intent.getIntExtra("RPIndex", -1);
		posLat = intent.getDoubleExtra("PosLat", 0.0);
		posLon = intent.getDoubleExtra("PosLon", 0.0);
		// Defaults to true. False disables the buttons that need a position: create waypoint,
		// navigate to a route point, start or stop a route, and navigate to a waypoint.
		this.posValid = intent.getBooleanExtra("PosValid", true);
		sectionGuid = intent.getStringExtra("SectionGUID");
		sectionPos = intent.getDoubleExtra("SectionPos", 0.0);
		String activeRouteGuidStr = intent.getStringExtra("ActiveGUID");
		UUID routeId = null;
		UUID activeRouteId = null;
		Route activeRoute = null;
		// For type 2 this UUID is a waypoint id, even though the name says route. UUID.fromString
		// throws IllegalArgumentException on a malformed string, and a null or empty extra leaves
		// it null.
		if(itemGuid != null && itemGuid.length() > 0) {
			routeId = UUID.fromString(itemGuid);
		}
		if(activeRouteGuidStr != null && activeRouteGuidStr.length() > 0) {
			activeRouteId = UUID.fromString(activeRouteGuidStr);
		}
		// Stays null when no active GUID was passed or when the manager knows no route with that
		// id.
		if(activeRouteId != null) activeRoute = wptManager.findRoute(activeRouteId);
		
		// hide/show components 
		ActivationManager apm = ActivationManager.getInstance();
		// Stored integer keyed by package name, device id and app id. It is compared below against
		// four literal values that gate route creation, and two of those values also gate the data
		// plotter.
		int prevStoredInfo = apm.getStoredInt(getPackageName(), 
				DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));

		if(longpressType == 0) {
			// longpress on chart
			chartMenuLayout.setVisibility(View.VISIBLE);
			routeMenuLayout.setVisibility(View.GONE);
			waypointMenuLayout.setVisibility(View.GONE);

			// button to stop a route when a user clicks outside a route and a route is active
			if(activeRouteId != null ){
				// Shown only when an ActiveGUID was supplied. It returns code 5, the same code the
				// route menu's stop button uses.
				findViewById(R.id.LongprsMnu_StopRouteWhileNotClickingRoute).setVisibility(View.VISIBLE);
				Button mb = (Button)findViewById(R.id.LongprsMnu_ButtonStopRouteWhileNotClickingRoute);
				mb.setEnabled(true);
				mb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { finishWithResult(5);}
				});
			}

			Button mb = (Button)findViewById(R.id.LngprsMnu_ToggleEditWpt);
			mb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { finishWithResult(0);}
			});
			// Only the label changes with the tracking state; the caller gets code 0 either way
			// and decides whether that means start or stop.
			if(wptManager.isTracking()){
				mb.setText(res.getString(R.string.longpress_menu_wptedit_stop));
			}
			else{
				mb.setText(res.getString(R.string.longpress_menu_wptedit_start));
			}

			// only these activation states allow creating a route
			TableRow tr = (TableRow)findViewById(R.id.LngprsMnu_RowCreateRoute);
			// The separator view directly after the row shares its visibility, so hiding the row
			// leaves no stray divider. For example, a row at index 4 pairs with the child at index
			// 5.
			int rowIndex = chartMenuLayout.indexOfChild(tr);
			View vw = chartMenuLayout.getChildAt(rowIndex+1); 
			if(prevStoredInfo == 69632 || prevStoredInfo == 102402
					|| prevStoredInfo == 69633 || prevStoredInfo == 102403){
				if(activeRoute != null){
				// if a route is active, do not show create route
					tr.setVisibility(View.GONE);
					vw.setVisibility(View.GONE);
				}
				else{
					tr.setVisibility(View.VISIBLE);
					vw.setVisibility(View.VISIBLE);
					mb = (Button)findViewById(R.id.LngprsMnu_CreateRoute);
					mb.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) { finishWithResult(1);}
					});
				}
			}
			else{
				tr.setVisibility(View.GONE);
				vw.setVisibility(View.GONE);
			}
			
			mb = (Button)findViewById(R.id.LngprsMnu_CreateActWaypoint);
			mb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { finishWithResult(2);}
			});
			// The row stays visible but is disabled while a route is active or the position is
			// invalid.
			boolean allowCreateWpt = true;
			if(activeRoute != null) allowCreateWpt = false;
			if(!this.posValid) allowCreateWpt = false;
			mb.setEnabled(allowCreateWpt);	

			// data charts, only if meteo data available
			if((prevStoredInfo == 69633 || prevStoredInfo == 102403)
					&& intent.getBooleanExtra("MeteoAvailable", false)){
				mb = (Button)findViewById(R.id.LngprsMnu_DataPlotter);
				mb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { finishWithResult(12);}
				});
			}
			else{
				vw =  findViewById(R.id.LngprsMnu_RowDataPlotter);
				vw.setVisibility(View.GONE);
				// Here the separator comes before the row (index - 1), unlike the create route
				// row, whose separator follows it.
				vw = chartMenuLayout.getChildAt(chartMenuLayout.indexOfChild(vw)-1);
				vw.setVisibility(View.GONE);
			}
		}
		else
			if(longpressType == 1){
				// longpress on route
				chartMenuLayout.setVisibility(View.GONE);
				routeMenuLayout.setVisibility(View.VISIBLE);
				waypointMenuLayout.setVisibility(View.GONE);

				// add navigate to route point
				TableRow tr = (TableRow) findViewById(R.id.LngprsMnu_RowNavtoRP);
				int rowIndex = routeMenuLayout.indexOfChild(tr);
				View vw = routeMenuLayout.getChildAt(rowIndex+1);
				if(rpIndex > -1){
					tr.setVisibility(View.VISIBLE);
					vw.setVisibility(View.VISIBLE);
					Button nbp = (Button)findViewById(R.id.LngprsMnu_NavtoRoute);
					boolean enableNavRP = true;
					if(!posValid) enableNavRP = false;
					nbp.setEnabled(enableNavRP);
					nbp.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) { finishWithResult(3);}
					});
				}
				else{
					tr.setVisibility(View.GONE);
					vw.setVisibility(View.GONE);				
				}
				// Null when the GUID matches no route. The enabled checks below guard against
				// this, and the delete route button does not check it.
				Route trte = wptManager.findRoute(routeId);

				// add delete route point
				tr = (TableRow) findViewById(R.id.LngprsMnu_RowDeleteRP);
				rowIndex = routeMenuLayout.indexOfChild(tr);
				vw = routeMenuLayout.getChildAt(rowIndex+1);
				if(rpIndex > -1){
					tr.setVisibility(View.VISIBLE);
					vw.setVisibility(View.VISIBLE);
					Button dbp = (Button)findViewById(R.id.LngprsMnu_DelRoutePoint);
					dbp.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) { finishWithResult(11);}
					});
				}
				else{
					tr.setVisibility(View.GONE);
					vw.setVisibility(View.GONE);				
				}
				
				Button mb = (Button)findViewById(R.id.LngprsMnu_EditRoute);
				mb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { finishWithResult(4);}
				});
				// True when no route is active. Otherwise it is true only when the clicked route
				// equals the active one; for example, with route A active and route B pressed,
				// edit is disabled.
				boolean activeSameAsClicked = true;
				if(activeRoute != null){
					activeSameAsClicked = routeId.compareTo(activeRouteId)==0;
				}
				// Editing needs a known route that is not closed and that does not conflict with
				// the active route.
				mb.setEnabled(trte != null && activeSameAsClicked && !trte.isClosed());				
				
				// edit RTE point
				Button editRTEPointBut = (Button)findViewById(R.id.LngprsMnu_EditRTEPoint);
				editRTEPointBut.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) { finishWithResult(13);}
				});
				// The enabled state is still computed and a listener attached, but the button and
				// the separator after its row are hidden right below, so code 13 cannot be chosen
				// here.
				editRTEPointBut.setEnabled(trte != null && activeSameAsClicked);
				// hide edit RTE point
				editRTEPointBut.setVisibility(View.GONE);
				View viewEditETE = routeMenuLayout.getChildAt(
						routeMenuLayout.indexOfChild(findViewById(R.id.LngprsMnu_RowEditRTEPoint))+1);
				viewEditETE.setVisibility(View.GONE);
				
				  
				// stop route
				Button jb = (Button)findViewById(R.id.LngprsMnu_StopRoute);
				jb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { finishWithResult(5);}
				});
				// Enabled for any known route while the position is valid. The label reads "stop"
				// only when the pressed route is the active one and "start" otherwise, yet both
				// return code 5.
				jb.setEnabled(trte != null && posValid);
				if(trte != null && activeRouteId != null && routeId.compareTo(activeRouteId)==0)
					jb.setText(res.getString(R.string.longpress_menu_stop_route));
				else
					jb.setText(res.getString(R.string.action_rtemanager_rtestart));

				mb = (Button)findViewById(R.id.LngprsMnu_DelRoute);
				mb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { finishWithResult(6);}
				});
			}
			else 
				if(longpressType == 2){
					// longpress on waypoint
					chartMenuLayout.setVisibility(View.VISIBLE);
					routeMenuLayout.setVisibility(View.GONE);
					waypointMenuLayout.setVisibility(View.VISIBLE);

					// remove toggle edit waypoint
					TableRow tr = (TableRow)findViewById(R.id.LngprsMnu_RowToggleEditWpt);
					int rowIndex = chartMenuLayout.indexOfChild(tr);
					View vw = chartMenuLayout.getChildAt(rowIndex+1); 
					tr.setVisibility(View.GONE);
					vw.setVisibility(View.GONE);

					// only these activation states allow creating a route
					tr = (TableRow)findViewById(R.id.LngprsMnu_RowCreateRoute);
					rowIndex = chartMenuLayout.indexOfChild(tr);
					vw = chartMenuLayout.getChildAt(rowIndex+1); 
					if((prevStoredInfo == 69632 || prevStoredInfo == 102402
							|| prevStoredInfo == 69633 || prevStoredInfo == 102403)
							&& activeRoute == null	){
						tr.setVisibility(View.VISIBLE);
						// Unlike the chart case, this shows the create route row but keeps the
						// separator after it hidden.
						vw.setVisibility(View.GONE);
						Button mb = (Button)findViewById(R.id.LngprsMnu_CreateRoute);
						mb.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) { finishWithResult(1);}
						});
					}
					else{
						tr.setVisibility(View.GONE);
						vw.setVisibility(View.GONE);
					}
					
					// remove create active waypoint when clicked on waypoint
					tr = (TableRow)findViewById(R.id.LngprsMnu_RowCreateActWaypoint);
					rowIndex = chartMenuLayout.indexOfChild(tr);
					vw = chartMenuLayout.getChildAt(rowIndex+1); 
					tr.setVisibility(View.GONE);
					vw.setVisibility(View.GONE);

					// data charts, only if meteo data available
					if((prevStoredInfo == 69633 || prevStoredInfo == 102403)
							&& intent.getBooleanExtra("MeteoAvailable", false)){
						Button mb = (Button)findViewById(R.id.LngprsMnu_DataPlotter);
						mb.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) { finishWithResult(12);}
						});
					}
					else{
						vw =  findViewById(R.id.LngprsMnu_RowDataPlotter);
						vw.setVisibility(View.GONE);
						vw = chartMenuLayout.getChildAt(chartMenuLayout.indexOfChild(vw)-1);
						vw.setVisibility(View.GONE);
					}
	
					// Null when the GUID matches no waypoint. That hides the edit, delete and
					// properties rows, and rules out the tracked-route test.
					Waypoint2 w = wptManager.findWaypoint(routeId);

					Button mb = (Button)findViewById(R.id.LngprsMnu_NavtoWaypoint);
					mb.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) { finishWithResult(7);}
					});				
					tr = (TableRow)findViewById(R.id.LngprsMnu_RowNavToWaypoint);
					rowIndex = waypointMenuLayout.indexOfChild(tr);
					vw = waypointMenuLayout.getChildAt(rowIndex+1); 
					// do not show navigate to waypoint when currently navigating  
					if((wptManager.getLastWaypoint() != null && routeId.compareTo(wptManager.getLastWaypoint().getGuid())==0)
							|| (wptManager.getTrackedRoute() != null && w != null && w.getRoutePoint() != null 
									&& w.getRoutePoint() == wptManager.getTrackedRoute())    ){
						tr.setVisibility(View.GONE);
						vw.setVisibility(View.GONE);
					}
					else{
						// The enabled state is set only in this branch; when the row is hidden it
						// is left as it is.
						mb.setEnabled(posValid);					
						tr.setVisibility(View.VISIBLE);
						vw.setVisibility(View.VISIBLE);
					}

					// handle edit waypoint
					tr = (TableRow)findViewById(R.id.LngprsMnu_RowEditWaypoint);
					rowIndex = waypointMenuLayout.indexOfChild(tr);
					vw = waypointMenuLayout.getChildAt(rowIndex-1); 
					boolean ok = w != null;
					if(ok){
						// Only an active waypoint that is not a navigation waypoint can be edited.
						ok = !w.isNavWaypoint() && w.isActive() ;
					}
					if(ok){
						tr.setVisibility(View.VISIBLE);
						vw.setVisibility(View.GONE);
						mb = (Button)findViewById(R.id.LngprsMnu_EditWaypoint);
						mb.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) { finishWithResult(8);}
						});
					}
					else{
						tr.setVisibility(View.GONE);
						vw.setVisibility(View.GONE);
					}

					// stop nav to waypoint
					tr = (TableRow)findViewById(R.id.LngprsMnu_RowStopNavtoWaypoint);
					rowIndex = waypointMenuLayout.indexOfChild(tr);
					vw = waypointMenuLayout.getChildAt(rowIndex-1); 
					mb = (Button)findViewById(R.id.LngprsMnu_StopNavtoWaypoint);
					mb.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) { finishWithResult(9);}
					});
					// Repeats the test above. The separator before the stop row is hidden only
					// when both the navigate-to and edit rows are already gone, which reads the
					// visibility set earlier, so this block must stay after them.
					if((wptManager.getLastWaypoint() != null && routeId.compareTo(wptManager.getLastWaypoint().getGuid())==0 )
							|| (wptManager.getTrackedRoute() != null && w != null && w.getRoutePoint() != null 
									&& w.getRoutePoint() == wptManager.getTrackedRoute())  ){
						tr.setVisibility(View.VISIBLE);
						if(findViewById(R.id.LngprsMnu_RowNavToWaypoint).getVisibility() == View.GONE &&
								findViewById(R.id.LngprsMnu_RowEditWaypoint).getVisibility() == View.GONE){
							vw.setVisibility(View.GONE);
						}
					}
					else{
						tr.setVisibility(View.GONE);
						vw.setVisibility(View.GONE);
					}

					// handle delete waypoint row
					tr = (TableRow)findViewById(R.id.LngprsMnu_RowDelWaypoint);
					rowIndex = waypointMenuLayout.indexOfChild(tr);
					vw = waypointMenuLayout.getChildAt(rowIndex-1); 
					// Delete needs a known waypoint that is also active; properties, below, needs
					// only a known waypoint.
					if(w != null && w.isActive()){
						tr.setVisibility(View.VISIBLE);
						vw.setVisibility(View.VISIBLE);
						mb = (Button)findViewById(R.id.LngprsMnu_DelWaypoint);
						mb.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) { finishWithResult(10);}
						});
					}
					else{
						tr.setVisibility(View.GONE);
						vw.setVisibility(View.GONE);
					}

					// handle properties row
					tr = (TableRow)findViewById(R.id.LngprsMnu_RowWaypointMoreInfo);
					rowIndex = waypointMenuLayout.indexOfChild(tr);
					vw = waypointMenuLayout.getChildAt(rowIndex-1); 
					if(w != null ){
						tr.setVisibility(View.VISIBLE);
						vw.setVisibility(View.VISIBLE);
						mb = (Button)findViewById(R.id.LngprsMnu_WaypointMoreInfo);
						mb.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) { finishWithResult(14);}
						});
					}
					else{
						tr.setVisibility(View.GONE);
						vw.setVisibility(View.GONE);
					}
				}
	}

	/**
	 * Returns results of long press menu selection to activity.
	 *
	 * @param clickedItemId the clicked item id
	 */
	private void finishWithResult(int clickedItemId){
		// Item codes run from 0 to 14, one per button. The caller tells the actions apart only by
		// this number, so existing codes must not be reused or renumbered.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("ItemClickedId", clickedItemId);
		returnIntent.putExtra("ItemGUID", itemGuid);
		returnIntent.putExtra("RPIndex", rpIndex);
		returnIntent.putExtra("PosLat", posLat);
		returnIntent.putExtra("PosLon", posLon);
		// The section extras are left out when empty, so the caller sees them as absent instead of
		// empty.
		if(sectionGuid != null && sectionGuid.length() > 0){
			returnIntent.putExtra("SectionGUID", sectionGuid);
			returnIntent.putExtra("SectionPos", sectionPos);
		}
		// setResult has to come before finish for the result to reach the caller.
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
