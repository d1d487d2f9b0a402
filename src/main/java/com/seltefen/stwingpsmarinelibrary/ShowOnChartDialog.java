/*
 * Shows a panel of check boxes that switch chart overlays on and off, and saves each change as
 * soon as it is made. onCreate reads every flag from the AppSettings singleton into a boolean
 * field. It shows extra rows only for certain stored activation ids, then wires each check box so
 * that a toggle updates its field and calls saveSettings. saveSettings writes all flags together
 * into the preferences editor, commits them and, when a StService is bound, sends it a message.
 * The binding is made in onResume and released in onPause, so that message is sent only while the
 * activity is resumed; a touch outside the window, the OK button or the base frame closes the
 * dialog.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.settings.AppSettings;
import com.seltefen.util.DisplayUtils;
import com.seltefen.waterway.WaterwayNetwork;
import com.seltefen.services.StService;

public class ShowOnChartDialog extends Activity  {

	/**
	 * Check box references are kept in fields so the listeners and setupStructureLabels can reach
	 * them; showSmartLabelsCheck is assigned only when simpleMode is false.
	 */
	CheckBox showTrackCheck;
	
	CheckBox showMeteoCheck;
	CheckBox showWindVectorCheck;
	CheckBox showBordersCheck;
	CheckBox showDistCirclesCheck;
	CheckBox showScaleCheck;
	CheckBox showSmartLabelsCheck;
	CheckBox showInstrumentInfoCheck;
	CheckBox showLatLonCheck;
	CheckBox showTimebarCheck;
	CheckBox showWaypointsCheck;
	CheckBox showWWNetworkCheck;
	CheckBox showWWStructuresCheck;
	CheckBox showWWStructureLabelsCheck;
	CheckBox showCompassCheck;

	/**
	 * Current value of each option: loaded from AppSettings in onCreate, changed by the listeners,
	 * and written back together by saveSettings. showDepthLabel and showCenterButton have no check
	 * box here, so they are loaded and written back unchanged.
	 */
	boolean showAis;
	boolean showWptNames;
	boolean showRoute;
	boolean showTrack;
	boolean showMeteo;
	boolean showDepthLabel;
	boolean showBorders;
	boolean showDistCircles;
	boolean showScale;
	boolean showSmartLabels;
	boolean showInstrumentInfo;
	boolean showLatLon;
	boolean showTimebar;
	boolean showCenterButton;
	boolean showWaypoints;
	boolean showWWNetwork;
	boolean showWWStructures;
	boolean showWWStructureLabels;
	boolean showCompass;
	boolean dimScreen;
	boolean hideUi;
	
	/**
	 * Static, so one value is shared by every instance; onCreate reads it to choose whether the
	 * smart labels row is shown.
	 */
	public static boolean simpleMode;
	boolean showWindVector = false;
	
	/**
	 * Set by the connection callback and cleared on disconnect or in onPause; saveSettings
	 * messages the service only while this is non-null.
	 */
	private StService service;
	private ServiceConnection serviceConnection;
	private boolean connected = false;
	
	CheckBox showAisCheck;
	CheckBox showWptNamesCheck;
	CheckBox showRouteCheck;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		// Dims what lies behind the dialog by only a tenth, so the chart stays mostly visible.
		params.dimAmount = 0.1f;
		
		// Settings are read throughout onCreate, so the singleton must be initialized first; the
		// application context is passed rather than this activity.
		if (!AppSettings.getInstance().isInitialized())
			AppSettings.getInstance().initialize(this.getApplicationContext());
		try
		{
			setContentView(ResourceIds.LayoutResources.dialog_showonchart);
		}
		catch(OutOfMemoryError e) {
			// Inflating the layout can run out of memory; the activity then reports the error and
			// finishes before any findViewById call, which would have no views to find.
			DisplayUtils.showOutOfMemory(this, e);
			this.finish();
			
			return;
		}
		// Stretches the dialog window to fill its parent in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		//if we're activated, then continue to show the handheld activation related items
		boolean bActivated = true;
		// The stored activation id is looked up from the package name, a device id and the app id
		// resource; its value chooses which optional rows appear below.
		int myİntegerResourcesInteger = getResources().getInteger(ResourceIds.IntegerResources.appid);
        String myString = getPackageName();
        String myDeviceId2 = DeviceId.getDeviceId2(this);
        int id = ActivationManager.getInstance().getStoredInt(myString,myDeviceId2,myİntegerResourcesInteger);
        		
        // Any id other than the four literal values and the DKW_NEDERLAND_BINNEN resource leaves
        // every activation-only row hidden.
        if (id != 0x011000 && id != 0x019002 &&
        		id != 0x011001 && id != 0x019003 
        		&& id != getResources().getInteger(ResourceIds.IntegerResources.DKW_NEDERLAND_BINNEN)
        )
			bActivated = false;
		
		if (bActivated)
		{
			View dimScreenView = findViewById(ResourceIds.Ids.DimScreen);
			// 0 is View.VISIBLE; the dim screen row appears for each activated id, including
			// DKW_NEDERLAND_BINNEN.
			dimScreenView.setVisibility(0);
			
			dimScreen = AppSettings.getInstance().isShowOnChartDimscreen();
			
			// Hide UI, follow mode, AIS, route, meteo, timebar and compass rows need one of the
			// four literal ids; the DKW_NEDERLAND_BINNEN id on its own shows only the dim screen
			// row.
			if (id == 0x011000 || id == 0x019002 ||
					id == 0x011001 || id == 0x019003 
			)
			{		
				View hideuiScreenView = findViewById(ResourceIds.Ids.HideUI);
				hideuiScreenView.setVisibility(0);
				hideUi = AppSettings.getInstance().isShowOnChartHideUi();

				
				View v = findViewById(ResourceIds.Ids.SettingsGroupFollowMode);
				v.setVisibility(View.VISIBLE);
				
				v = findViewById(ResourceIds.Ids.Divider_ShowAIS);
				v.setVisibility(View.VISIBLE);
				v = findViewById(ResourceIds.Ids.ShowAIS);
				v.setVisibility(View.VISIBLE);
				showAis = AppSettings.getInstance().isShowAisTargets();
	
				v = findViewById(ResourceIds.Ids.Divider_ShowRoute);
				v.setVisibility(View.VISIBLE);
				v = findViewById(ResourceIds.Ids.ShowRoute);
				v.setVisibility(View.VISIBLE);
				showRoute = AppSettings.getInstance().isShowRoute();
				
				
				v = findViewById(ResourceIds.Ids.Divider_ShowMeteo);
				v.setVisibility(View.VISIBLE);
				v = findViewById(ResourceIds.Ids.ShowMeteo);
				v.setVisibility(View.VISIBLE);
				showMeteo = AppSettings.getInstance().isShowMeteoTides();
	
				v = findViewById(ResourceIds.Ids.Divider_ShowTimebar);
				v.setVisibility(View.VISIBLE);
				v = findViewById(ResourceIds.Ids.ShowTimebar);
				v.setVisibility(View.VISIBLE);
				showTimebar = AppSettings.getInstance().isShowTimebar();
				
				// Compass rows, including the compass follow-mode option, appear only when the
				// main activity's service reports compass sensors; otherwise they are hidden and
				// showCompass is forced to false.
				if (MainActivity.instance.stService != null && MainActivity.instance.stService.hasCompassSensors())
				{		
					v = findViewById(ResourceIds.Ids.Divider_ShowCompass);
					v.setVisibility(View.VISIBLE);
					v = findViewById(ResourceIds.Ids.ShowCompass);
					v.setVisibility(View.VISIBLE);
					v = findViewById(ResourceIds.Ids.switch_followModeCompass);
					v.setVisibility(View.VISIBLE);
					showCompass = AppSettings.getInstance().isShowCompass();
				}
				else
				{
					v = findViewById(ResourceIds.Ids.Divider_ShowCompass);
					v.setVisibility(View.GONE);
					v = findViewById(ResourceIds.Ids.ShowCompass);
					v.setVisibility(View.GONE);
					v = findViewById(ResourceIds.Ids.switch_followModeCompass);
					v.setVisibility(View.GONE);
					showCompass = false;
				}
			}
		}
		
		// These flags are loaded for every id, whatever the activation result.
		showWptNames = AppSettings.getInstance().isShowWptNames();
		showTrack = AppSettings.getInstance().isShowTrack();
		showWaypoints = AppSettings.getInstance().isShowWaypoints();
		showDepthLabel = AppSettings.getInstance().isShowDepthLabel();
		showBorders = AppSettings.getInstance().isShowChartBorders();
		showDistCircles = AppSettings.getInstance().isShowDistCircles();
		showScale = AppSettings.getInstance().isShowScaleBar();
		
		showCenterButton = AppSettings.getInstance().isShowCenterButton();

		showInstrumentInfo = AppSettings.getInstance().isDisplayCogSog();
		showLatLon = AppSettings.getInstance().isDisplayPos();
		
		
		
		// A null network instance hides all three waterway rows; their stored flags are still
		// loaded into the fields.
		WaterwayNetwork ww = WaterwayNetwork.getInstance();
		boolean hasWaterwayNetwork = ww != null;
		
		showWWNetwork = AppSettings.getInstance().isShowWwNetwork();
		showWWStructures = AppSettings.getInstance().isShowWwStructures();
		showWWStructureLabels = AppSettings.getInstance().isShowWwStructureLabels();
		
		// Reset here so that for ids other than the two below the row stays hidden and the field
		// holds false.
		showWindVector = false;
		
		// For these two ids the wind vector row appears and the meteo check box gets a different
		// label.
		if (id == 0x011001 || id == 0x019003)
		{	
			findViewById(ResourceIds.Ids.Divider_ShowWindvector).setVisibility(View.VISIBLE);
			findViewById(ResourceIds.Ids.ShowWindvector).setVisibility(View.VISIBLE);
			showWindVector = AppSettings.getInstance().isShowWindVector();
			((CheckBox)findViewById(ResourceIds.Ids.ShowMeteo)).setText(ResourceIds.StringIds.show_meteop);
		}
		
		// Each check box follows one pattern: the loaded state is set before the listener is
		// attached, so the initial setChecked does not trigger a save; afterwards each toggle
		// updates its field and saves all flags.
		showAisCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowAIS);				
		showAisCheck.setChecked(showAis);
		showAisCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showAis=isChecked;saveSettings();}});

		showWptNamesCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowWPnames);				
		showWptNamesCheck.setChecked(showWptNames);
		showWptNamesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showWptNames=isChecked;saveSettings();}});
		
		showRouteCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowRoute);				
		showRouteCheck.setChecked(showRoute);
		showRouteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showRoute=isChecked;saveSettings();}});
	
		
		showTrackCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowTrack);				
		showTrackCheck.setChecked(showTrack);
		showTrackCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showTrack=isChecked;saveSettings();}});
		
		showWaypointsCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowWaypoints);				
		showWaypointsCheck.setChecked(showWaypoints);
		showWaypointsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showWaypoints=isChecked;saveSettings();}});		

		showMeteoCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowMeteo);				
		showMeteoCheck.setChecked(showMeteo);
		showMeteoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showMeteo=isChecked;saveSettings();}});		

		showWindVectorCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowWindvector);				
		showWindVectorCheck.setChecked(showWindVector);
		showWindVectorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showWindVector=isChecked;saveSettings();}});		
		
		showWWNetworkCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowWWNetwork);
		showWWNetworkCheck.setVisibility(hasWaterwayNetwork?View.VISIBLE:View.GONE);
		// Without a network the box shows unchecked, while the field keeps the stored value for
		// saving.
		showWWNetworkCheck.setChecked(showWWNetwork && hasWaterwayNetwork);
		showWWNetworkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				showWWNetwork=isChecked;
				saveSettings();
			}
		});
		// Copied into a final local so the anonymous listener below can capture it.
		final boolean networkFlag = hasWaterwayNetwork;
		
		showWWStructuresCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowWWStructures);
		showWWStructuresCheck.setVisibility(hasWaterwayNetwork?View.VISIBLE:View.GONE);
		showWWStructuresCheck.setChecked(showWWStructures);
		showWWStructuresCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				showWWStructures=isChecked;
				saveSettings();
				// Rebuilding the labels row refreshes its enabled state, so structure labels can
				// be toggled only while structures are shown.
				setupStructureLabels(networkFlag);
			}
		});
		
		// Sets the labels row's visibility, enabled state and listener once at startup.
		setupStructureLabels(hasWaterwayNetwork);

		showBordersCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowBorders);				
		showBordersCheck.setChecked(showBorders);
		showBordersCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showBorders=isChecked;saveSettings();}});		
		
		showDistCirclesCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowDistCircles);				
		showDistCirclesCheck.setChecked(showDistCircles);
		showDistCirclesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showDistCircles=isChecked;saveSettings();}});
		
		showScaleCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowScale);				
		showScaleCheck.setChecked(showScale);
		showScaleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showScale=isChecked;saveSettings();}});
		
		// In simple mode the smart labels row is hidden and gets no listener; the value is read
		// with false as its fallback and is still written by each save.
		if (simpleMode)
		{
			findViewById(ResourceIds.Ids.ShowSmartLabels).setVisibility(View.GONE);
			showSmartLabels = AppSettings.getInstance().isShowSmartLabelsOr(false);
		}
		else{		
			showSmartLabels = AppSettings.getInstance().isShowSmartLabels();
		
			showSmartLabelsCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowSmartLabels);				
			showSmartLabelsCheck.setChecked(showSmartLabels);
			showSmartLabelsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showSmartLabels=isChecked;saveSettings();}});
		}
		
		showInstrumentInfoCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowInstrumentInfo);				
		showInstrumentInfoCheck.setChecked(showInstrumentInfo);
		showInstrumentInfoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showInstrumentInfo=isChecked;saveSettings();}});
		
		showLatLonCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowLatLon);				
		showLatLonCheck.setChecked(showLatLon);
		showLatLonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showLatLon=isChecked;saveSettings();}});
		
		showTimebarCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowTimebar);				
		showTimebarCheck.setChecked(showTimebar);
		showTimebarCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showTimebar=isChecked;saveSettings();}});
		
		showCompassCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowCompass);				
		showCompassCheck.setChecked(showCompass);
		showCompassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {showCompass=isChecked;saveSettings();}});
		
		// The dim screen and hide UI boxes are wired even when their rows stay hidden; those
		// fields then keep their false default.
		CheckBox dimscreenCheck = (CheckBox)findViewById(ResourceIds.Ids.DimScreen);				
		dimscreenCheck.setChecked(dimScreen);
		dimscreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {dimScreen=isChecked; saveSettings();}});
		
		CheckBox hideuiCheck = (CheckBox)findViewById(ResourceIds.Ids.HideUI);				
		hideuiCheck.setChecked(hideUi);
		hideuiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {hideUi=isChecked; saveSettings();}});
		
		
		RadioGroup rg = (RadioGroup)findViewById(ResourceIds.Ids.radioGroupFollowMode);
		// The follow-mode group is configured only when the layout provides it.
		if (rg != null)
		{
			// The stored follow mode is the view id of the chosen radio button; any other value,
			// including the 0 default, selects chart-up.
			int mode = AppSettings.getInstance().getFollowMode(0);
			if (mode == ResourceIds.Ids.switch_followModeCourseUp)
				rg.check(ResourceIds.Ids.switch_followModeCourseUp);
			else if (mode == ResourceIds.Ids.switch_followModeCompass)
				rg.check(ResourceIds.Ids.switch_followModeCompass);
			else
				rg.check(ResourceIds.Ids.switch_followModeChartUp);
			
			// Attached after rg.check so that restoring the selection does not write it back;
			// unlike the check boxes, this choice goes straight to AppSettings and no service
			// message is sent.
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
						AppSettings.getInstance().setFollowMode(checkedId);
				}
			});
		}
		
		// Requests a redraw of the whole content view after the visibility changes above.
		findViewById(android.R.id.content).invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action=event.getAction();
		// A touch outside the dialog window closes it; any other touch gets the default handling.
		if(MotionEvent.ACTION_OUTSIDE==action)
		{
			finish(); //close dialog
			return true;
		}
		else 
			return super.onTouchEvent(event);
	}
	/**
	 * Closing needs no save step, because each toggle has already been committed.
	 */
	public void onButtonOKClick(View view) {
		finish();
	}
	
	/**
	 * Writes every flag, not only the changed one, so the stored preferences always match the
	 * fields.
	 */
	private void saveSettings()
	{
		SharedPreferences.Editor editor = AppSettings.getInstance().getEditor();
		
		editor.putBoolean("showAisTargets", showAis);
		editor.putBoolean("showWptNames", showWptNames);
		editor.putBoolean("showRoute", showRoute);			
		editor.putBoolean("showTrack",showTrack);
		editor.putBoolean("showWaypoints", showWaypoints);
		editor.putBoolean("showMeteoTides", showMeteo);
		editor.putBoolean("showWindVector", showWindVector);
		editor.putBoolean("showDepthLabel", showDepthLabel);
		editor.putBoolean("showChartBorders", showBorders);
		editor.putBoolean("showDistCircles", showDistCircles);
		editor.putBoolean("showScaleBar", showScale);
		editor.putBoolean("showSmartLabels", showSmartLabels);
		editor.putBoolean("showCenterButton", showCenterButton);
		editor.putBoolean("displayCogSog", showInstrumentInfo);
		editor.putBoolean("displayPos", showLatLon);
		editor.putBoolean("showTimebar", showTimebar);
		editor.putBoolean("showCompass", showCompass);
		editor.putBoolean("showWWNetwork", showWWNetwork);
		editor.putBoolean("showWWStructures", showWWStructures);
		editor.putBoolean("showWWStructureLabels", showWWStructureLabels);
		
		editor.putBoolean("showOnChartDimscreen", dimScreen);
		editor.putBoolean("SHOWONCHART_HIDE_UI", hideUi);
		
		// commit returns once the write is finished, so the values are stored before the message
		// goes out.
		editor.commit();
		// notify the service that the app settings changed
		Message msg = Message.obtain();
        msg.what = 90;
        // With no bound service the values are still stored, but nothing is notified.
        if (service != null)
        	service.getUiHandler().sendMessage(msg);
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
 
	  	// A new connection is made on each resume and dropped in onPause, so the binding lasts
	  	// only while the dialog is in the foreground.
	  	serviceConnection = new ServiceConnection() {

		    public void onServiceConnected(ComponentName className, IBinder binder) {
		        // The cast relies on the service returning its local binder class.
		        StService.LocalBinder b = (StService.LocalBinder) binder;
		        service = b.getService();
		        connected = true;
		    }

		    public void onServiceDisconnected(ComponentName arg0) {
		        service = null;
		        connected = false;
		    }
		};
				
		Context context = getApplicationContext();
		// Bound through the application context, so onPause must unbind through that same context.
		context.bindService(new Intent(this, StService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onPause() {
	    super.onPause();

	    // Unbinds the connection made in onResume, whether or not the callback has arrived yet.
	    if (serviceConnection != null)
	    {
	    	getApplicationContext().unbindService(serviceConnection);
	    	// Nulling the connection keeps a second onPause from unbinding again.
	    	serviceConnection = null;
	    	service = null;
	    	connected = false;
	    }
	}
	
	/**
	 * Closes the dialog, like the OK button.
	 */
	public void onBaseFrameClick(View view) {
		finish();
	}
	
	/**
	 * Looks the labels box up again and replaces its listener on each call; while structures are
	 * hidden the box is disabled but keeps its checked state.
	 */
	private void setupStructureLabels(boolean hasWaterwayNetwork)
	{
		showWWStructureLabelsCheck = (CheckBox)findViewById(ResourceIds.Ids.ShowWWStructureLabels);
		showWWStructureLabelsCheck.setVisibility(hasWaterwayNetwork?View.VISIBLE:View.GONE);
		showWWStructureLabelsCheck.setEnabled(showWWStructures);
		showWWStructureLabelsCheck.setChecked(showWWStructureLabels);
		showWWStructureLabelsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				showWWStructureLabels=isChecked;
				saveSettings();
			}
		});
	}
}
