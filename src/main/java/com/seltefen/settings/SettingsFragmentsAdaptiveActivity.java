/*
 * Hosts the settings pages and, at start-up, picks one of two ways to show them: a ViewPager fed
 * by one of two adapters, or a column of menu buttons that swaps fragments into a content
 * container. When DisplayUtils reports a two-pane display, a six-page set is used; otherwise a
 * nine-page set adds the AIS, ship and route pages. The adapters, createFragmentForPage and the
 * two button mappings all share the same page numbers, so they must change together. The static
 * currentPage carries the selected page from one activity instance to the next. The static
 * chart-storage helpers ask before moving charts between internal storage and an SD card, then
 * refresh the storage text in whichever fragment shows it.
 */
package com.seltefen.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltefen.chart.ChartStorage;
import com.seltefen.connection.ConnectionSettingsActivity;
import com.seltefen.fragments.AdvancedSettingsFragment;
import com.seltefen.fragments.AisSettingsFragment;
import com.seltefen.fragments.AlarmsSettingsFragment;
import com.seltefen.fragments.DisplaySettingsFragment;
import com.seltefen.fragments.InstrumentsSettingsFragment;
import com.seltefen.fragments.RouteSettingsFragment;
import com.seltefen.fragments.SettingsGeneralFragment;
import com.seltefen.fragments.ShipSettingsFragment;
import com.seltefen.fragments.WwNetworkSettingsFragment;
import com.seltefen.instruments.InstrumentSettingsActivity;
import com.seltefen.stwingpsmarinelibrary.ConnectUserAccountActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen that shows its pages either in a view pager or through a menu of buttons.
 */
public class SettingsFragmentsAdaptiveActivity extends androidx.fragment.app.FragmentActivity {
	
	/**
	 * Selected page index, static so that it outlives this instance and is restored by the next
	 * onCreate. Both display modes read and write it, and it is read against the current mode's
	 * page set, so a value taken from the nine-page set can be out of range for the six-page set.
	 */
	protected static int currentPage=0;
	/**
	 * Fragment that currently fills the page: in menu mode, the one placed in the content
	 * container; in pager mode, the one last reported by onPageSelected. It is null until either
	 * of these sets it.
	 */
	private Fragment currentFragment;
	private ViewPager pager;
	/**
	 * Fixed in onCreate; true selects the six-page set and false the nine-page set.
	 */
	private boolean twoPane;
	/**
	 * True only when the layout has no pager and the button menu is used; highlightSelectedButton
	 * does nothing otherwise.
	 */
	private boolean hasMenuLayout=false;

	/**
	 * Container whose content the menu-mode fragment transactions replace.
	 */
	int contentContainerId = ResourceIds.Ids.Settings_content_container;
	
	{
		currentFragment=null;
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		switch (requestCode) {
		// Results for this request code go to ChartStorage.onSdCardPicked with their result code
		// and intent; other request codes are ignored.
		case 16:
			ChartStorage.initialize(this).onSdCardPicked(resultCode, intent);
			break;
		}
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the layout is inflated.
		setTheme(ResourceIds.StyleIds.AppBaseTheme);
        super.onCreate(savedInstanceState);
		// If inflating the layout throws, the activity backs out at once and skips all further
		// setup.
		try
		{
			setContentView(ResourceIds.LayoutResources.activity_settings_adaptive);		
		}
		catch (Exception ex)
		{
			onBackPressed();
			return;
		}
		twoPane = DisplayUtils.isTwoPane(this);

		// Any non-negative extra value opens the alarms page, because index 2 in the six-page set
		// and index 6 in the nine-page set both hold AlarmsSettingsFragment; the value itself is
		// never used as an index.
		int settingsDirectToPage = getIntent().getIntExtra("settingsDirectToPage", -1);
		if(settingsDirectToPage >= 0)
			currentPage = twoPane ? 2 : 6;

		FragmentManager fragmentManager = getSupportFragmentManager();
		
		
		// Whether the inflated layout contains the pager view decides the display mode; without
		// it, the button menu below is used.
		pager = (ViewPager) findViewById(ResourceIds.Ids.Settings_Pager);
		if(pager != null)
		{
			// Single-pane screens get the nine-page adapter and two-pane screens the six-page one,
			// the same pairing createFragmentForPage uses.
			if(!twoPane)
			{
				pager.setAdapter(new FullSettingsPagerAdapter(this, fragmentManager));
			}
			else
			{
				SettingsPagerAdapter smallSettingsAdapter = new CompactSettingsPagerAdapter(this, fragmentManager);
				pager.setAdapter(smallSettingsAdapter);
			}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	        @Override
	        public void onPageSelected(int position) {
	        	// The adapter only knows fragments it has already instantiated, so currentFragment
	        	// can be null here. When a fragment is found, its onResume is called directly and
	        	// its view redrawn, so the page refreshes each time it is swiped to.
	        	currentPage=position;
	        	currentFragment = ((SettingsPagerAdapter) pager.getAdapter()).getFragment(position);
	    		if(currentFragment != null) {
	    			currentFragment.onResume();
	    			currentFragment.getView().invalidate();
	    		}
	        }
		});
		if(currentPage >= 0)
			pager.setCurrentItem(currentPage);
		}
		else
		{
			// use handmade pager that handles fragments by itself
			hasMenuLayout=true;
			// The six-page set has no AIS, route or ship pages, so their buttons are hidden.
			if(twoPane)
			{
				Button btnAis= (Button) findViewById(ResourceIds.Ids.Settings_Menu_btAis);
				btnAis.setVisibility(View.GONE);
				Button btnRoutes= (Button) findViewById(ResourceIds.Ids.Settings_Menu_btRoutes);
				btnRoutes.setVisibility(View.GONE);
				Button btnShip=(Button) findViewById(ResourceIds.Ids.Settings_Menu_btShip);
				btnShip.setVisibility(View.GONE);
			}
			if(currentPage >= 0){
				// A page from the other set may have no button here. For example, page 7 left over
				// from a single-pane session gives -1 in two-pane mode and is reset to 0, the
				// general page.
				if(getButtonForPage(currentPage,twoPane) == -1)
					currentPage = 0;
				Button btn = (Button) findViewById(getButtonForPage(currentPage,twoPane));
				btn.setPressed(true);
				// Menu mode creates a fresh fragment and replaces whatever the container held, so
				// nothing is cached between selections.
				currentFragment = createFragmentForPage(currentPage,twoPane);
				getSupportFragmentManager().beginTransaction().replace(contentContainerId, currentFragment).commit();
			}
		}
    }

	public void onButtonConnectAccountClick(View view){
	//start connectUserAccountActivity
        Intent settingsIntent = new Intent(this, ConnectUserAccountActivity.class);
        startActivity(settingsIntent);
	}

	public void onNewscenterSettingsButtonClick(View view)
	{
		// Returns RESULT_OK with SettingsResultNewscenter set and closes, leaving the calling
		// activity to act on the flag.
		Intent result = new Intent();
		result.putExtra("SettingsResultNewscenter", true);
		setResult(RESULT_OK, result);
		finish();
	}

	public void onConnectionSettingsButtonClick(View view)
	{
        Intent settingsIntent = new Intent(this, ConnectionSettingsActivity.class);
        startActivity(settingsIntent);
	}

	public void onSettingsButtonClick(View view)
	{
		Intent settingsIntent = new Intent(this, InstrumentSettingsActivity.class);
		startActivity(settingsIntent);
	}
	
	public void onChartsMoveClick(View view) {
		final Context activity = this;
		confirmMoveCharts(this, new Runnable() {
			@Override
			public void run() {
				// Refreshes the storage texts in the fragment on screen: in pager mode the current
				// item is looked up through the adapter's tags, in menu mode currentFragment is
				// used.
				updateStorageLocationViews(activity, pager != null ? ((SettingsPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()) : currentFragment);
			}
		});
	}
	
	/**
	 * Variant without a fragment, so a move to the SD card goes through runWithStorageAccess.
	 */
	public static void confirmMoveCharts(final Context activity, final Runnable onMoved) {
		confirmMoveCharts(activity, onMoved, null);
	}

	/**
	 * activity must be an Activity, because it is cast to set the result and to check isFinishing.
	 * onMoved runs only after a confirmed move, and it is followed by a RESULT_OK result carrying
	 * chartManagerResult 2 for the caller.
	 */
	public static void confirmMoveCharts(final Context activity, final Runnable onMoved, final Fragment fragment) {
		final Runnable afterMove = new Runnable() {
			@Override public void run() {
				onMoved.run();
				// send back to chart manager that we have moved charts
				Intent result = new Intent();
				result.putExtra("chartManagerResult", 2);
				((Activity)activity).setResult(RESULT_OK, result);
			}
		};

		final SharedPreferences preferences = activity.getSharedPreferences("com.seltefen.dkw2.settings", Context.MODE_PRIVATE);
		// The asked flag is written as soon as the dialog is prepared, whether or not the dialog
		// is shown or the user confirms.
		preferences.edit().putBoolean("SP_ASKED_USE_SDCARD", true).commit();

		// ask the user if he really wants to move the charts
		final ChartStorage chartStorage = ChartStorage.initialize(activity);
		// The move direction is the opposite of the current setting: with charts on internal
		// storage the dialog offers the SD card, and the reverse.
		final boolean toSdcard = !chartStorage.isUseSdcard();
		String message = toSdcard
				? activity.getString(ResourceIds.StringIds.settings_confirm_intern_to_sd)
				: activity.getString(ResourceIds.StringIds.settings_confirm_sd_to_intern);


		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, ResourceIds.StyleIds.DialogThemeMorePadding)
			.setMessage(message)
			.setPositiveButton(ResourceIds.StringIds.button_ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// With a fragment, the move is handed to runAfterStorageCheck together with
					// that fragment; without one, runWithStorageAccess is used. In both cases
					// afterMove is passed along.
					if(toSdcard) {
						// user wants to switch to the sd card
						if(fragment == null)
							chartStorage.runWithStorageAccess(afterMove);
						else
							chartStorage.runAfterStorageCheck(afterMove, fragment);
					} else {
						// move back to internal storage
						chartStorage.setUseSdcard(false, afterMove);
					}
				}
			})
			.setNegativeButton(ResourceIds.StringIds.tv_cancel, new DialogInterface.OnClickListener() {
				// Cancelling only closes the dialog; apart from the asked flag already written,
				// nothing changes.
				@Override public void onClick(DialogInterface dialog, int which) {
				}
			});
		// No dialog is shown on a finishing activity.
		if(!((Activity) activity).isFinishing()) {
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Fills a settings fragment's storage section: the current chart location, the alternative
	 * location and the move button label.
	 */
	public static void updateStorageLocationViews(Context activity,  Fragment fragment) {
		if(fragment == null)
			return;

		View fragmentView = fragment.getView();
		
		final TextView tvStorageLocation = (TextView)fragmentView.findViewById(ResourceIds.Ids.SettingsStorageLocation);
		final TextView tvTitleAlsoAvailable = (TextView)fragmentView.findViewById(ResourceIds.Ids.SettingsTitleAlsoAvailable);
		final TextView tvStorageAlternativeLocation = (TextView)fragmentView.findViewById(ResourceIds.Ids.SettingsStorageAlternativeLocation);
		final Button bMoveCharts = (Button)fragmentView.findViewById(ResourceIds.Ids.button_move_charts);
		
		// Any fragment may be passed. A null fragment, or one whose view lacks any of these four
		// views, is left untouched.
		if(tvStorageLocation == null || tvTitleAlsoAvailable == null || tvStorageAlternativeLocation == null || bMoveCharts == null)
			return;
		
		// Both location strings are format resources filled with the free and total bytes of their
		// directory, formatted by DisplayUtils.
		final ChartStorage chartStorage = ChartStorage.initialize(activity);
		final boolean hasSdCard = chartStorage.hasSdCard();
		final boolean useSdcard = chartStorage.isUseSdcard();
		
		// common strings
		String internalDir = String.format(
				activity.getResources().getString(ResourceIds.StringIds.settings_storage_location_internal),
				DisplayUtils.formatByteSize(DisplayUtils.getAvailableBytes(chartStorage.getDefaultChartDir().file)),
				DisplayUtils.formatByteSize(DisplayUtils.getTotalBytes(chartStorage.getDefaultChartDir().file)));
		
		// now decide if we disable move button etc. etc.
		if(!hasSdCard)
		{
			// Without an SD card there is nowhere to move to, so only the internal location is
			// shown; the alternative line, its title and the move button are hidden.
			tvStorageLocation.setText(internalDir);
			tvStorageAlternativeLocation.setVisibility(View.GONE);
			tvTitleAlsoAvailable.setVisibility(View.GONE);
			bMoveCharts.setVisibility(View.GONE);
		}
		else
		{
			tvStorageAlternativeLocation.setVisibility(View.VISIBLE);
			tvTitleAlsoAvailable.setVisibility(View.VISIBLE);
			bMoveCharts.setVisibility(View.VISIBLE);
			File sdCarDir = DisplayUtils.getSdCardDir();
			// The SD card label is the name of the directory four levels above getSdCardDir. If
			// that directory were /storage/ABCD-1234/Android/data/app/files, the label would be
			// ABCD-1234.
			String sdcardDir = String.format(
					activity.getResources().getString(ResourceIds.StringIds.settings_storage_location_sdcard),
					sdCarDir.getParentFile().getParentFile().getParentFile().getParentFile().getName(),
					DisplayUtils.formatByteSize(DisplayUtils.getAvailableBytes(sdCarDir)),
					DisplayUtils.formatByteSize(DisplayUtils.getTotalBytes(sdCarDir)));
			
			// The location in use goes on the first line and the other on the alternative line,
			// and the button names a move away from the one in use.
			if(useSdcard)
			{
				tvStorageLocation.setText(sdcardDir);
				tvStorageAlternativeLocation.setText(internalDir);
				bMoveCharts.setText(ResourceIds.StringIds.settings_title_button_move_to_intern);
			}
			else
			{
				tvStorageLocation.setText(internalDir);	
				tvStorageAlternativeLocation.setText(sdcardDir);
				bMoveCharts.setText(ResourceIds.StringIds.settings_title_button_move_to_sd);
			}
		}
		
		
		
		fragmentView.invalidate();
	}
	
	public void onSettingsHelpClick(View view)
	{
		// send the user to the website on how to use the settings activity
		Uri webAddress = Uri.parse("http://www.chartapp.example/apps");
		// Opens the help page in whichever app handles ACTION_VIEW for the web address.
		Intent webIntent = new Intent(Intent.ACTION_VIEW, webAddress);
		startActivity(webIntent);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The home button navigates up to the parent activity declared for this one.
	    case android.R.id.home:
	    	androidx.core.app.NavUtils.navigateUpFromSameTask(this);
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Page numbers match the getItem of the adapter for the same mode: six pages when twoPane is
	 * true, nine otherwise. Out-of-range pages, including -1, return null, whereas the adapters
	 * fall back to the advanced page.
	 */
	public static Fragment createFragmentForPage(int page, boolean twoPane)
	{
		if(twoPane)
		{
			switch(page)
			{
				case 0: return new SettingsGeneralFragment();
				case 1: return new DisplaySettingsFragment(); 
				case 2: return new AlarmsSettingsFragment();
				case 3: return new InstrumentsSettingsFragment(); 
				case 4: return new WwNetworkSettingsFragment();
				case 5: return new AdvancedSettingsFragment(); 
			}
			
		}
		else{
			switch(page)
			{
				case 0: return new SettingsGeneralFragment();
				case 1: return new DisplaySettingsFragment(); 
				case 2: return new AisSettingsFragment();
				case 3: return new ShipSettingsFragment();
				case 4: return new RouteSettingsFragment();
				case 5: return new WwNetworkSettingsFragment();
				case 6: return new AlarmsSettingsFragment();
				case 7: return new InstrumentsSettingsFragment(); 
				case 8: return new AdvancedSettingsFragment();
			}
		}
		return null;
	}
	
	/**
	 * The old page's button is unpressed before currentPage changes, then the clicked button's
	 * page is swapped in. Pressing the new button is left to highlightSelectedButton.
	 */
	public void onMenuButtonClick(View view){
		View btn = findViewById(getButtonForPage(currentPage,twoPane));
		btn.setPressed(false);
		currentPage = getPageForButton(view.getId(),twoPane);
		currentFragment = createFragmentForPage(currentPage,twoPane);
		
		getSupportFragmentManager().beginTransaction()
	    .replace(contentContainerId, currentFragment)
	    .commit();
	}

	/**
	 * A page without a button gives -1, for which findViewById finds no view, so nothing is
	 * pressed.
	 */
	public void highlightSelectedButton() {
		if(hasMenuLayout)
		{
			Button btn = (Button)findViewById(getButtonForPage(currentPage,twoPane));
			if(btn != null)
				btn.setPressed(true);
		}
	}

	/**
	 * Inverse of getButtonForPage for the same mode. The Connections button leads to the
	 * instruments page, which is index 3 in the six-page set and 7 in the nine-page set. A button
	 * missing from the mode's set, such as AIS in two-pane mode, gives -1.
	 */
	public static int getPageForButton(int buttonId,boolean twoPane)
	{
		if(twoPane){
			if(buttonId == ResourceIds.Ids.Settings_Menu_btGeneral)
				return 0;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btDisplay)
				return 1;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btConnections)
				return 3;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btAlarms)
				return 2;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btAdvanced)
				return 5;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btWWNetwork)
				return 4;
		}
		else
		{
			if(buttonId == ResourceIds.Ids.Settings_Menu_btGeneral)
				return 0;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btDisplay)
				return 1;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btAis)
				return 2;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btShip)
				return 3;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btRoutes)
				return 4;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btWWNetwork)
				return 5;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btConnections)
				return 7;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btAlarms)
				return 6;
			else if(buttonId == ResourceIds.Ids.Settings_Menu_btAdvanced)
				return 8;
		}
		return -1;
	}

	/**
	 * For every valid page, getPageForButton undoes this mapping. For example, page 6 in
	 * single-pane mode gives the Alarms button, which maps back to 6.
	 */
	public static int getButtonForPage(int page,boolean twoPane)
	{
		if(twoPane){
			if(page == 0)
				return ResourceIds.Ids.Settings_Menu_btGeneral;
			else if(page == 1)
				return ResourceIds.Ids.Settings_Menu_btDisplay;
			else if(page == 3)
				return ResourceIds.Ids.Settings_Menu_btConnections;
			else if(page == 2)
				return ResourceIds.Ids.Settings_Menu_btAlarms;
			else if(page == 5)
				return ResourceIds.Ids.Settings_Menu_btAdvanced;
			else if(page == 4)
				return ResourceIds.Ids.Settings_Menu_btWWNetwork;
		}
		else
		{
			if(page == 0)
				return ResourceIds.Ids.Settings_Menu_btGeneral;
			else if(page == 1)
				return ResourceIds.Ids.Settings_Menu_btDisplay;
			else if(page == 2)
				return ResourceIds.Ids.Settings_Menu_btAis;
			else if(page == 3)
				return ResourceIds.Ids.Settings_Menu_btShip;
			else if(page == 4)
				return ResourceIds.Ids.Settings_Menu_btRoutes;
			else if(page == 5)
				return ResourceIds.Ids.Settings_Menu_btWWNetwork;
			else if(page == 7)
				return ResourceIds.Ids.Settings_Menu_btConnections;
			else if(page == 6)
				return ResourceIds.Ids.Settings_Menu_btAlarms;
			else if(page == 8)
				return ResourceIds.Ids.Settings_Menu_btAdvanced;
		}
		return -1;
	}




	
	/**
	 * Base adapter that records the tag FragmentPagerAdapter gives each fragment it attaches, so
	 * that code outside the pager can find the fragment at a position. Subclasses supply the pages
	 * and the count.
	 */
	public class SettingsPagerAdapter extends FragmentPagerAdapter {
		protected FragmentManager fragmentManager;
		// tag names that make up the fragments added to the pager. We cannot get them from outside, so we need to take them here
		protected Map<Integer, String> fragmentTags;
		protected Context context;
 
		public SettingsPagerAdapter(final Context context, final FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
			fragmentTags = new HashMap<Integer, String>();
			
			this.context = context;
		}

		/**
		 * This records a tag only when the object is a Fragment. Other objects are returned unchanged.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The superclass either reuses a fragment the manager already holds under its
			// generated tag or creates one through getItem; in both cases the tag is recorded
			// here.
			Object obj = super.instantiateItem(container, position);
			if(!(obj instanceof Fragment))
				return obj;
			String tag = ((Fragment) obj).getTag();
			fragmentTags.put(position, tag);
			return obj;
		}
		
		/**
		 * Returns null until instantiateItem has run for that position.
		 */
		public Fragment getFragment(int page) {
			String tag = fragmentTags.get(page);
			if(tag == null)
				return null;
			// The live fragment is found through the manager by its recorded tag, not through a
			// stored reference.
			return fragmentManager.findFragmentByTag(tag);
		}

		/**
		 * With getItem returning null and getCount returning 0, this base class shows no pages by
		 * itself.
		 */
		@Override
		public Fragment getItem(int position) {
			// extend in classes below
			return null;
		}

		@Override
		public int getCount() {
			// extend in classes below
			return 0;
		}

	}
	
	/**
	 * Nine-page adapter used on single-pane screens, numbered like createFragmentForPage with
	 * twoPane false.
	 */
	public class FullSettingsPagerAdapter extends SettingsPagerAdapter {

		public FullSettingsPagerAdapter(final Context context, final FragmentManager fm) {
			super(context, fm);
		}

		@Override
		public Fragment getItem(final int position) {
			// Fragments are created by class name with no arguments. Any position above 7 yields
			// the advanced page, and getCount keeps positions at or below 8.
			if(position == 0)
				return Fragment.instantiate(context, SettingsGeneralFragment.class.getName(), null);
			else if(position==1)
				return Fragment.instantiate(context, DisplaySettingsFragment.class.getName(), null);
			else if(position==2)
				return Fragment.instantiate(context, AisSettingsFragment.class.getName(), null);
			else if(position==3)
				return Fragment.instantiate(context, ShipSettingsFragment.class.getName(), null);
			else if(position==4)
				return Fragment.instantiate(context, RouteSettingsFragment.class.getName(), null);
			else if(position==5)
				return Fragment.instantiate(context, WwNetworkSettingsFragment.class.getName(), null);
			else if(position==6)
				return Fragment.instantiate(context, AlarmsSettingsFragment.class.getName(), null);
			else if(position==7)
				return Fragment.instantiate(context, InstrumentsSettingsFragment.class.getName(), null);
			else
				return Fragment.instantiate(context, AdvancedSettingsFragment.class.getName(), null);
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			// getResources belongs to the enclosing activity, since this is an inner class.
			// Position 7 is titled connections although it shows the instruments fragment, and
			// every unmatched position is titled advanced.
			final Resources resources = getResources();
			if(position==0)
				return resources.getString(ResourceIds.StringIds.settings_tab_general);
			if(position==1)
				return resources.getString(ResourceIds.StringIds.settings_tab_display);
			if(position==2)
				return resources.getString(ResourceIds.StringIds.settings_tab_ais);
			if(position==3)
				return resources.getString(ResourceIds.StringIds.settings_tab_ship);
			if(position==4)
				return resources.getString(ResourceIds.StringIds.settings_tab_routes);
			if(position==5)
				return resources.getString(ResourceIds.StringIds.settings_tab_wwnetwork);
			if(position==7)
				return resources.getString(ResourceIds.StringIds.settings_tab_connections);
			if(position==6)
				return resources.getString(ResourceIds.StringIds.settings_tab_alarms);

			return resources.getString(ResourceIds.StringIds.settings_tab_advanced);
		}

		/**
		 * The count must equal the number of positions handled in getItem and getPageTitle.
		 */
		@Override
		public int getCount() {
			return 9;
		}
	}
	
	/**
	 * Six-page adapter used on two-pane screens, without the AIS, ship and route pages; its
	 * positions match createFragmentForPage with twoPane true.
	 */
	public class CompactSettingsPagerAdapter extends SettingsPagerAdapter {

		public CompactSettingsPagerAdapter(final Context context, final FragmentManager fm) {
			super(context, fm);
		}

		@Override
		public Fragment getItem(final int position) {
			// Any position above 4 yields the advanced page, and getCount of 6 keeps positions at
			// or below 5.
			if(position == 0)
				return Fragment.instantiate(context, SettingsGeneralFragment.class.getName(), null);
			else if(position==1)
				return Fragment.instantiate(context, DisplaySettingsFragment.class.getName(), null);
			else if(position==2)
				return Fragment.instantiate(context, AlarmsSettingsFragment.class.getName(), null);
			else if(position==3)
				return Fragment.instantiate(context, InstrumentsSettingsFragment.class.getName(), null);
			else if(position==4)
				return Fragment.instantiate(context, WwNetworkSettingsFragment.class.getName(), null);
			else
				return Fragment.instantiate(context, AdvancedSettingsFragment.class.getName(), null);
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			final Resources resources = getResources();
			if(position==0)
				return resources.getString(ResourceIds.StringIds.settings_tab_general);
			if(position==1)
				return resources.getString(ResourceIds.StringIds.settings_tab_display);
			// As in the nine-page adapter, the instruments page at position 3 carries the
			// connections title.
			if(position==3)
				return resources.getString(ResourceIds.StringIds.settings_tab_connections);
			if(position==2)
				return resources.getString(ResourceIds.StringIds.settings_tab_alarms);
			if(position==4)
				return resources.getString(ResourceIds.StringIds.settings_tab_wwnetwork);

			return resources.getString(ResourceIds.StringIds.settings_tab_advanced);
		}

		@Override
		public int getCount() {
			// Must agree with the positions handled by getItem and getPageTitle.
			return 6;
		}
	}

}
