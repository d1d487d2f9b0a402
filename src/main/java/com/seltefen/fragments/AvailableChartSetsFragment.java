/*
 * Lists the chart sets an account can use and lets the user pick one to download, delete or return
 * to a calling activity. It also moves chart storage between internal memory and an SD card.
 * onActivityCreated wires the views and starts a login through ServerClient, whose reply arrives
 * as a Message on the handler and goes to handleCheckResult. That method parses the server text
 * into ChartSetItem rows, sorts them, inserts group header rows and refreshes the ChartSetAdapter,
 * which renders the shared chartSets list directly. The checked row decides which options menu
 * items appear, and menu actions open other activities whose results return through
 * onActivityResult, often finishing the host with an extra named chartManagerResult.
 */
package com.seltefen.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltefen.chart.ChartStorage;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.purchase.ServerClient;
import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.stwingpsmarinelibrary.IabActivity;
import com.seltefen.stwingpsmarinelibrary.R;
import com.seltefen.stwingpsmarinelibrary.StatusCheckActivity;
import com.seltefen.stwingpsmarinelibrary.UserAccountActivity;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.MediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AvailableChartSetsFragment extends androidx.fragment.app.Fragment {
	private ServerClient downloader;
	private Handler handler;
	/**
	 * Last message code from the server client. showStatusDialog and its OK button read it, so it
	 * must be set before the dialog is built, as handleCheckResult does.
	 */
	private int lastStatus;
	private ActivationManager chartSetManager;
	/**
	 * Sampled once in onActivityCreated. loginAndLoad, searchChartSets and retryLogin all use this
	 * stored value rather than checking the network again.
	 */
	private boolean online = true;

	/**
	 * Backing list of the adapter, holding both set rows and group header rows, so any change must
	 * be followed by notifyDataSetChanged.
	 */
	private ArrayList<ChartSetItem> chartSets;
	private ListView listView;
	private ChartSetAdapter adapter;
	private TextView statusView;
	private TextView shopLinkView;
	private Resources resources;
	/**
	 * When true, a chosen set is returned to the calling activity instead of going through
	 * StatusCheckActivity. onActivityCreated resets it to false, so enablePickMode only takes
	 * effect when called after that point.
	 */
	private boolean pickMode;
	private String userName;
	private String password;
	private boolean twoPane;
	/**
	 * Set only by searchChartSets. While it is false, a reply for the three special app ids that
	 * contains no owned set opens the in-app purchase screen.
	 */
	private boolean searchStarted = false;
	private Activity activity = null;
	/**
	 * Taken from the container in onCreateView, or from the application context in
	 * onActivityCreated. While it is null, showStatusDialog returns without a dialog and the
	 * per-app list filter is skipped.
	 */
	private Context context = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// StatusCheckActivity reply: only on success is its Data string forwarded to the host's
		// caller with chartManagerResult 2. A failure or cancel leaves this screen open.
		if (requestCode == 7) { // CHECK STATUS
			if (resultCode == Activity.RESULT_OK) {
				if (data.getBooleanExtra("Success", false)) {
					String result = data.getStringExtra("Data");
					Intent i = new Intent();
					i.putExtra("chartManagerResult", 2);
					i.putExtra("chartManagerData", result);
					getActivity().setResult(Activity.RESULT_OK, i);
					getActivity().finish();
				}
			}
		} else if (requestCode == 5) { // USER ACCOUNT
			if (resultCode == Activity.RESULT_OK) {
				// Credentials must be exactly two non-empty strings (user and password); anything
				// else is ignored and the list stays as it was. Cancelling the account screen
				// finishes the host activity.
				String[] creds = data.getStringArrayExtra("UAResult");
				if (creds.length == 2 && creds[0].length() != 0 && creds[1].length() != 0) {
					statusView.setText(resources.getString(R.string.availablesets_searching));
					userName = creds[0];
					password = creds[1];
					
					chartSetManager = ActivationManager.getInstance();
					chartSetManager.saveCredentials(userName, password);
					searchChartSets(userName, password);
				}
			} else {
				getActivity().finish();
			}
		} else if (requestCode == 14) { //Start in-app
			// Any result from the in-app purchase screen closes this screen.
			getActivity().finish();
		} else if (requestCode == 16) {
			// Request 16 carries an SD card choice from the storage move flow, and ChartStorage
			// handles that result.
			ChartStorage.initialize(getActivity()).onSdCardPicked(resultCode, data);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle b) {
		super.onActivityCreated(b);
		// Two-pane mode is detected by the presence of the chart info container in the host
		// layout.
		twoPane = getActivity().findViewById(R.id.fragments_ChartInfo) != null;
		
		activity = getActivity();
		if (context == null) {
			if (activity != null) {
				context = activity.getApplicationContext();
			}
		}
		
		resources = getActivity().getResources();
		listView = (ListView) getView().findViewById(R.id.lvAvailableSets);
		shopLinkView = (TextView) getView().findViewById(R.id.tvAvailableSetsShopLink);
		// OR-ing in the underline flag keeps the view's existing paint flags.
		shopLinkView.setPaintFlags(shopLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		statusView = (TextView) getView().findViewById(R.id.tvAvailableSetsDesc);
		
		shopLinkView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(resources.getString(R.string.action_availablesets_link))));
			}
		});

		statusView.setText(resources.getString(R.string.availablesets_searching));
		
		// Replies from ServerClient come back as Messages on this handler, which is bound to the
		// calling thread's looper. handleCheckResult therefore runs on that thread and may update
		// views.
		handler = new Handler(new MessageHandlerCallback());
		try {
			downloader = new ServerClient(getActivity(), handler);
		} catch (Exception e) {
			Log.e("AvailableChartSets", "Exception: " + e.getMessage());
		}
		
		pickMode = false;
		
		chartSetManager = ActivationManager.getInstance();
		
		chartSets = new ArrayList<ChartSetItem>();
		listView.setCacheColorHint(Color.TRANSPARENT);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				// Re-running menu preparation makes the download and delete items follow the newly
				// checked row.
				androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
			}
		});
		
		adapter = new ChartSetAdapter(getActivity(), R.layout.chartset_item);
		listView.setAdapter(adapter);
		// Single choice mode lets getCheckedItemPosition report the selected row, which the menu,
		// download and delete code all use.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		online = DisplayUtils.isNetworkConnected(getActivity());
		// The network check must come before loginAndLoad, which reads online.
		loginAndLoad();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.available_chart_sets, menu);
		
		// Download is shown for sets not yet installed or installed with missing files. Delete is
		// shown for any set already known locally, complete or not. Header rows are disabled in
		// the adapter, so a click cannot make them the checked row.
		boolean deleteEnabled = false;
		boolean downloadEnabled = false;
		boolean accountVisible = !com.seltefen.purchase.ActivationManager.getInstance().isLoggedIn();
		if (listView != null && listView.getCheckedItemPosition() != ListView.INVALID_POSITION) {
			int index = listView.getCheckedItemPosition();
			if (index < listView.getCount()) {
				ChartSetItem csi = (ChartSetItem)listView.getItemAtPosition(index);
				downloadEnabled = csi.productState == ProductState.PRODUCTSTATEAVAILABLE || csi.productState == ProductState.PRODUCTSTATEINCOMPLETE;
				deleteEnabled = csi.productState != ProductState.PRODUCTSTATEAVAILABLE;
			}
		}
		
		menu.findItem(R.id.menu_availablesets_account).setVisible(accountVisible);
		menu.findItem(R.id.menu_availablesets_download).setVisible(downloadEnabled);
		
		// The storage item is shown only when an SD card exists, and its title names the opposite
		// of the current storage location.
		MenuItem mi = menu.findItem(R.id.menu_availablesets_moveToSD);
		ChartStorage cs = ChartStorage.initialize(getActivity());
		if (cs.hasSdCard()) {
			mi.setVisible(true);
			if (cs.isUseSdcard()) {
				mi.setTitle(R.string.settings_title_button_move_to_intern);
			} else {
				mi.setTitle(R.string.settings_title_button_move_to_sd);
			}
			mi.setEnabled(true);
		} else {
			mi.setVisible(false);
		}
		
		menu.findItem(R.id.menu_availablesets_delete).setVisible(deleteEnabled);
		menu.findItem(R.id.menu_availablesets_cleanUp).setEnabled(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			if (container != null && container.getContext() != null) {
				context = container.getContext();
			}
		}
		return inflater.inflate(R.layout.fragment_available_chartsets, container, false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			androidx.core.app.NavUtils.navigateUpFromSameTask(getActivity());
			return true;
		} else if (item.getItemId() == R.id.menu_availablesets_account) {
			openUserAccount();
			return true;
		} else if (item.getItemId() == R.id.menu_availablesets_download) {
			downloadSelected();
			return true;
		} else if (item.getItemId() == R.id.menu_availablesets_moveToSD) {
			toggleStorage(item);
			return true;
		} else if (item.getItemId() == R.id.menu_availablesets_delete) {
			confirmDelete();
			return true;
		} else if (item.getItemId() == R.id.menu_availablesets_cleanUp) {
			// The clean up item only repeats the login and reload through retryLogin.
			retryLogin();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Applies the same rules as onCreateOptionsMenu each time the menu is invalidated, for
		// example after a row click or at the start of a search.
		boolean deleteEnabled = false;
		boolean downloadEnabled = false;
		boolean accountVisible = !com.seltefen.purchase.ActivationManager.getInstance().isLoggedIn();
		if (listView != null && listView.getCheckedItemPosition() != ListView.INVALID_POSITION) {
			int index = listView.getCheckedItemPosition();
			if (index < listView.getCount()) {
				ChartSetItem csi = (ChartSetItem)listView.getItemAtPosition(index);
				downloadEnabled = csi.productState == ProductState.PRODUCTSTATEAVAILABLE || csi.productState == ProductState.PRODUCTSTATEINCOMPLETE;
				deleteEnabled = csi.productState != ProductState.PRODUCTSTATEAVAILABLE;
			}
		}
		
		menu.findItem(R.id.menu_availablesets_account).setVisible(accountVisible);
		menu.findItem(R.id.menu_availablesets_download).setVisible(downloadEnabled);
		
		MenuItem mi = menu.findItem(R.id.menu_availablesets_moveToSD);
		ChartStorage cs = ChartStorage.initialize(getActivity());
		if (cs.hasSdCard()) {
			mi.setVisible(true);
			if (cs.isUseSdcard()) {
				mi.setTitle(R.string.settings_title_button_move_to_intern);
			} else {
				mi.setTitle(R.string.settings_title_button_move_to_sd);
			}
			mi.setEnabled(true);
		} else {
			mi.setVisible(false);
		}
		
		menu.findItem(R.id.menu_availablesets_delete).setVisible(deleteEnabled);
		menu.findItem(R.id.menu_availablesets_cleanUp).setEnabled(true);
	}
	
	/**
	 * Every message, whatever its what code, goes to handleCheckResult and is reported as handled.
	 */
	private class MessageHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			handleCheckResult(msg);
			return true;
		}
	}
	
	/**
	 * Stores the credentials, marks that a search was started and asks the server for a session;
	 * the reply arrives through handleCheckResult. When offline, only the status text changes.
	 */
	public void searchChartSets(String user, String pass) {
		if (online) {
			userName = user;
			password = pass;
			statusView.setText(resources.getString(R.string.availablesets_searching));
			androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
			
			searchStarted = true;
			downloader.requestSessionByEmail(chartSetManager, user, pass); // Login
		} else {
			statusView.setText(resources.getString(R.string.availablesets_nointernet));
		}
	}
	
	public void enablePickMode() {
		pickMode = true;
	}
	
	/**
	 * Credential order: the fragment arguments User and Pass come first, then the stored
	 * credentials of a logged-in ActivationManager. Otherwise the no-account text is shown and no
	 * request is made.
	 */
	private void loginAndLoad() {
		if (!online) {
			statusView.setText(resources.getString(R.string.availablesets_nointernet));
		} else {
			Bundle b = getArguments();
			if (b != null) {
				String userName = b.getString("User");
				String password = b.getString("Pass");
				downloader.requestSessionByEmail(chartSetManager, userName, password); // Login
			} else {
				if (chartSetManager.isLoggedIn()) {
					downloader.requestSessionByEmail(chartSetManager, chartSetManager.getEmail(), chartSetManager.getPassword()); // Relogin
				} else {
					statusView.setText(resources.getString(R.string.availablesets_noaccount));
				}
			}
		}
	}
	
	/**
	 * Builds the code groupId_setNumber and adds _1 for a flagged set; for example, group 12, set
	 * 3, flagged gives 12_3_1. Without a checked row the string stays empty and nothing happens.
	 */
	private void downloadSelected() {
		String cs = "";
		int index = listView.getCheckedItemPosition();
		if (index != ListView.INVALID_POSITION) {
			ChartSetItem csi = (ChartSetItem)listView.getItemAtPosition(index);
			cs += String.valueOf(csi.groupId) + "_" + String.valueOf(csi.setNumber);
			if (csi.selectedFlag) {
				cs += "_1";
			}
		}
		
		if (cs.length() > 0) {
			// In pick mode the code goes straight back to the caller. Otherwise
			// StatusCheckActivity processes it and its reply returns as request 7.
			if (pickMode) {
				Intent i = new Intent();
				i.putExtra("CSResult", cs);
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			} else {
				Intent i = new Intent(getActivity(), StatusCheckActivity.class);
				i.putExtra("CSResult", cs);
				startActivityForResult(i, 7);
			}
		}
	}
	
	/**
	 * After a confirmed move, the menu title is recomputed from the storage state so it names the
	 * other location.
	 */
	private void toggleStorage(final MenuItem item) {
		final Context c = getActivity();
		SettingsFragmentsAdaptiveActivity.confirmMoveCharts(c, new Runnable() {
			public void run() {
				ChartStorage cs = ChartStorage.initialize(c);
				if (cs.isUseSdcard()) {
					item.setTitle(R.string.settings_title_button_move_to_intern);
				} else {
					item.setTitle(R.string.settings_title_button_move_to_sd);
				}
			}
		}, this);
	}
	
	private void handleCheckResult(Message msg) {
		// Code 0 means the server returned the list; any other code goes to showStatusDialog.
		lastStatus = msg.what;
		
		if (lastStatus == 0) {
			Bundle b = msg.getData();
			String code = b.getString("CheckData"); // String containing all available chartsets
			// The reply is newline-separated: row 1 holds the record count, and each record takes
			// 12 rows starting at row 2. Fewer than two rows means there is no count, so the
			// screen closes with a server error toast.
			String rows[] = code.split("\n");
			
			if (rows.length < 2) { // No chartsets found
				Toast.makeText(getActivity(), resources.getString(R.string.statuscheck_acterror_servererror), Toast.LENGTH_LONG).show();
				getActivity().finish(); // Return without results
				return;
			}
			
			int ersCount = Integer.valueOf(rows[1]);
			int ii = 2;
			int groupId, setNumber, appId;
			ChartSetItem chartSetItem;
			
			chartSets.clear();
			
			androidx.fragment.app.FragmentActivity arct = getActivity();
			if (arct != null) {
				// The app id is read from stored settings for this package and device, falling
				// back to the app's own id resource. When the fragment is detached it is 0, and
				// the later app-specific checks do not match.
				appId = ActivationManager.getInstance().getStoredInt(arct.getPackageName(),
						DeviceId.getDeviceId2(arct),
						getResources().getInteger(R.integer.appid));
			} else {
				appId = 0;
			}
			
			// Record k starts at row 2 + 12k. With a count of 2, the loop reads records at rows 2
			// and 14, then stops at 26 because 26 is not below 24.
			while (ii < ersCount * 12) {
				// Get group id and set number
				groupId = Integer.valueOf(rows[ii + 2]);
				setNumber = Integer.valueOf(rows[ii + 3]);
				
				chartSetItem = new ChartSetItem();
				
				chartSetItem.viewType = 1;
				chartSetItem.groupTitle = rows[ii];
				chartSetItem.name = rows[ii + 1];
				chartSetItem.groupId = Long.valueOf(rows[ii + 2]);
				chartSetItem.setNumber = Integer.valueOf(rows[ii + 3]);
				chartSetItem.fileCount = Integer.valueOf(rows[ii + 4]);
				chartSetItem.sizeBytes = Long.valueOf(rows[ii + 5]);
				
				chartSetItem.selectedFlag = rows[ii + 6].equals("1");
				chartSetItem.updatedTime = Long.valueOf(rows[ii + 7]);
				chartSetItem.isOwned = rows[ii + 8].equals("1");

				chartSetItem.minVersion  = Integer.valueOf(rows[ii + 9]);
				chartSetItem.maxVersion = Integer.valueOf(rows[ii + 10]);
				chartSetItem.regionCode = Integer.valueOf(rows[ii + 11]);

				// A set known to ActivationManager is complete when its files verify and
				// incomplete otherwise. An unknown set is only available to download.
				if (chartSetManager.indexOfCode(groupId, setNumber) > -1) {
					if (chartSetManager.verifyFiles(groupId, setNumber)) {
						chartSetItem.productState = ProductState.PRODUCTSTATECOMPLETE;
					} else {
						chartSetItem.productState = ProductState.PRODUCTSTATEINCOMPLETE;
					}
				} else {
					chartSetItem.productState = ProductState.PRODUCTSTATEAVAILABLE;
				}
				
				
				// The index advances before the filter below, so a skipped record still moves the
				// loop on.
				ii += 12;

				// Nederland Binnen app: only list flagged sets
				if (context != null) {
					if (appId == context.getResources().getInteger(R.integer.DKW_NEDERLAND_BINNEN) && !chartSetItem.selectedFlag) {
						continue;
					}
				}
				chartSets.add(chartSetItem);
			}
			
			// Sort on state then group id descending then set number ascending
			try {
				// Order: complete sets first, then group id descending, then set number ascending,
				// as ChartSetComparator defines.
				Collections.sort(chartSets, new ChartSetComparator());
			} catch (Exception e) {
				Log.e("jdoe", "Chart sorting error");
			}

			// Insert group items
			long lastGroupId = -1;
			ChartSetItem groupItem;
			// Walks the sorted list and inserts a header row before each change of group id, then
			// steps past the set it was placed before. Group ids 5, 5, 3 become header 5, 5, 5,
			// header 3, 3. Because complete sets sort first, one group can get a header in both
			// the complete run and the other run.
			for (int i=0; i < chartSets.size(); i++) {
				ChartSetItem csi = chartSets.get(i);
				if (csi.groupId != lastGroupId) {
					groupItem = new ChartSetItem();
					groupItem.viewType = 0;
					groupItem.groupTitle = csi.groupTitle;
					lastGroupId = csi.groupId;
					groupItem.groupId = lastGroupId;
					chartSets.add(i, groupItem);
					i++;
				}

			}

			// For these three app ids, a list without any owned set opens the in-app purchase
			// screen unless the user started a search. Returning here skips the list refresh.
			if (appId == 899923 || appId == 899924 || appId == 899925) {
				boolean storeItemExists = false;

				for (int i=0; i < chartSets.size(); i++) {
					ChartSetItem csi = chartSets.get(i);
					if (csi.isOwned) {
						storeItemExists = true;
						break;
					}
				}

				if ((!storeItemExists || chartSets.size() == 0) && !searchStarted) {
					startActivityForResult(new Intent(arct, IabActivity.class), 14); // Start in-app
					return;
				}
			}
			
			// List items have been created, fill listview with them
			if (chartSets.size() == 0) {
				// An empty list reads as no extra sets when some codes are already activated
				// locally, and as no sets at all otherwise.
				if (chartSetManager.getCodeCount() > 0) {
					statusView.setText(resources.getString(R.string.availablesets_noextrasets));
				} else {
					statusView.setText(resources.getString(R.string.availablesets_nosets));
				}
			} else {
				statusView.setText(resources.getString(R.string.availablesets_selectset));
			}
			((ChartSetAdapter)listView.getAdapter()).notifyDataSetChanged();
		} else {
			showStatusDialog();
		}
	}
	
	/**
	 * Raw Comparator used by Collections.sort. The cast only ever meets set rows, because headers
	 * are inserted after sorting.
	 */
	private class ChartSetComparator implements Comparator {
		public int compare(Object a, Object b) {
			return compareItems((ChartSetItem)a, (ChartSetItem)b);
		}
		
		public int compareItems(ChartSetItem a, ChartSetItem b) {
			if (a == b) { return 0; }
			// Example: a complete set in group 3 sorts before an available set in group 9. Among
			// non-complete sets, group 9 set 2 comes before group 9 set 4, and both come before
			// group 3 set 1.
			if (a.productState == ProductState.PRODUCTSTATECOMPLETE && b.productState != ProductState.PRODUCTSTATECOMPLETE) { return -1; }
			if (a.productState != ProductState.PRODUCTSTATECOMPLETE && b.productState == ProductState.PRODUCTSTATECOMPLETE) { return 1; }
			if (a.groupId > b.groupId) { return -1; }
			if (a.groupId < b.groupId) { return 1; }
			if (a.setNumber > b.setNumber) { return 1; }
			if (a.setNumber < b.setNumber) { return -1; }
			return 0;
		}
	}
	
	/**
	 * Second confirmation: Yes calls deleteSelected(false) and keeps the chart files, while No
	 * calls deleteSelected(true) and deletes them. Both answers remove the set codes and close the
	 * screen.
	 */
	private void confirmDeleteSets() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.availablesets_deletetitle));
		builder.setMessage(getResources().getString(R.string.availablesets_deletechartsmsg));
		builder.setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				deleteSelected(false);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				deleteSelected(true);
			}
		});
		// No dialog is shown while the activity is finishing.
		if (!getActivity().isFinishing()) {
			builder.show();
		}
	}
	
	/**
	 * Removes the checked set through ActivationManager and closes the host with
	 * chartManagerResult 2.
	 */
	private void deleteSelected(boolean deleteFiles) {
		int index = listView.getCheckedItemPosition();
		if (index != ListView.INVALID_POSITION) {
			ChartSetItem csi = (ChartSetItem)listView.getItemAtPosition(index);
			statusView.setText("Deleting chartset");
			
			if (deleteFiles) {
				MediaFile dir = ChartStorage.getInstance().getChartDir();
				int N = chartSetManager.getFileCount((int)csi.groupId, csi.setNumber);
				MediaFile f, ftemp;
				for (int i=0; i < N; i++) {
					String fileName = chartSetManager.getFileName((int)csi.groupId, csi.setNumber, i);
					f = new MediaFile(dir, fileName);
					// A file listed by another set code is kept. Only files matched by fewer than
					// two codes are deleted, together with any file of the same name plus .tmp.
					if (chartSetManager.countMatchingCodes(fileName) < 2) {
						f.delete2();
						ftemp = new MediaFile(dir, fileName + ".tmp");
						ftemp.delete2();
					}
				}
			}
			
			// removeCodesExcept is called with the set's group and number whether or not files
			// were deleted.
			chartSetManager.removeCodesExcept((int)csi.groupId, csi.setNumber);
			
			// Finish activity with positive result
			Intent i = new Intent();
			i.putExtra("chartManagerResult", 2);
			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();
		}
	}
	
	/**
	 * First confirmation: only Yes leads on to confirmDeleteSets, and No does nothing.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.availablesets_deletetitle));
		builder.setMessage(getResources().getString(R.string.availablesets_deletemsg));
		builder.setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				confirmDeleteSets();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				// Cancel
			}
		});
		if (!getActivity().isFinishing()) {
			builder.show();
		}
	}
	
	/**
	 * Uses the same credential order as loginAndLoad, with the online value read when the
	 * fragment's activity was created.
	 */
	private void retryLogin() {
		if (!online) {
			statusView.setText(resources.getString(R.string.availablesets_nointernet));
		} else {
			Bundle b = getArguments();
			if (b != null) {
				String userName = b.getString("User");
				String password = b.getString("Pass");
				downloader.requestSessionByEmail(chartSetManager, userName, password); // Login
			} else {
				if (chartSetManager.isLoggedIn()) {
					downloader.requestSessionByEmail(chartSetManager, chartSetManager.getEmail(), chartSetManager.getPassword()); // Relogin
				} else {
					statusView.setText(resources.getString(R.string.availablesets_noaccount));
				}
			}
		}
	}
	
	/**
	 * Opens a cancelable account screen whose credentials come back as request 5.
	 */
	private void openUserAccount() {
		Intent i = new Intent(getActivity(), UserAccountActivity.class);
		i.putExtra("UACancelable", true);
		startActivityForResult(i, 5);
	}
	
	private void showStatusDialog() {
		// The builder uses the activity stored in onActivityCreated. Nothing is shown if the
		// fragment is detached or no context was captured.
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		
		if (!isAdded()) { return; }
		
		if (context == null) { return; }
		
		Resources res = context.getResources();
		
		// Title
		if (lastStatus == 0) {
			ab.setTitle(res.getString(R.string.statuscheck_connect_title_ok));
		} else {
			ab.setTitle(res.getString(R.string.statuscheck_connect_title_fail));
		}
		
		// Message
		String msg = "";
		// Maps the status code to a message. Unknown user (4) also switches the status text to no
		// account, and 97 only shows the no-connection text with no dialog.
		switch (lastStatus) {
		case 0:
			msg += res.getString(R.string.statuscheck_connect_ok);
			break;
		case 4:
			msg += res.getString(R.string.statuscheck_connect_unknownuser);
			statusView.setText(resources.getString(R.string.availablesets_noaccount));
			break;
		case 15:
			msg += res.getString(R.string.statuscheck_connect_too_soon);
			break;
		case 14:
			msg += res.getString(R.string.statuscheck_connect_exists);
			break;
		case -4:
		case -5:
		case -6:
		case -8:
			msg += res.getString(R.string.statuscheck_acterror_servererror);
			break;
		case -7:
			msg += res.getString(R.string.statuscheck_acterror_unknownproduct);
			break;
		case 12:
			msg += res.getString(R.string.statuscheck_acterror_chartnotfound);
			break;
		case 6:
			msg += res.getString(R.string.statuscheck_acterror_notactivated);
			break;
		case 10:
			msg += res.getString(R.string.statuscheck_acterror_noresults);
			break;
		case 13:
			msg += res.getString(R.string.statuscheck_acterror_actblocked);
			break;
		case 11:
			msg += res.getString(R.string.statuscheck_acterror_servererror);
			break;
		case 97:
			statusView.setText(resources.getString(R.string.statuscheck_noconnection2));
			return;
		default:
			msg += res.getString(R.string.statuscheck_acterror_unknownerror);
		}
		
		ab.setMessage(msg);
		
		// Button
		ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The OK button reads lastStatus at click time. Status 4 logs out and reopens the
				// account screen, any other failure closes the host, and 0 keeps the screen open.
				if (lastStatus == 4) {
					// Clear credentials and open useraccount
					chartSetManager.logout();
					Intent i = new Intent(activity, UserAccountActivity.class);
					i.putExtra("UACancelable", true);
					startActivityForResult(i, 5);
				} else if (lastStatus != 0) {
					activity.finish();
				}
			}
		});
		
		if (!getActivity().isFinishing()) {
			ab.show();
		}
	}
	
	/**
	 * Local install state of a set, which decides the status icon, the menu items and the sort
	 * order.
	 */
	private enum ProductState {
		PRODUCTSTATEAVAILABLE,
		PRODUCTSTATECOMPLETE,
		PRODUCTSTATEINCOMPLETE,
	}
	//------- Adapter classes ---------------------//
	
	private class ChartSetViewHolder {
		/**
		 * Row views cached in the row's tag so that recycled rows skip findViewById.
		 */
		TextView infoView;
		ImageView statusIcon;
		TextView nameView;
	}
	
	private class ChartSetItem {
		String name;
		long groupId;
		int setNumber;
		String groupTitle;
		int fileCount;
		long sizeBytes;
		ProductState productState;
		/**
		 * True when record field 6 equals "1". Flagged sets get _1 in the download code and are
		 * the only sets listed for the Nederland Binnen app id.
		 */
		boolean selectedFlag;
		long updatedTime;
		boolean isOwned;
		/**
		 * 0 marks a group header row that carries only groupTitle and groupId; 1 marks a chart set
		 * row.
		 */
		int viewType;
		int minVersion;
		int maxVersion;
		int regionCode;
	}
	
	/**
	 * Reads chartSets directly, so the rows follow the list after notifyDataSetChanged.
	 */
	private class ChartSetAdapter extends ArrayAdapter<ChartSetItem> {
		public ChartSetAdapter(Context context, int resourceId) {
			super(context, resourceId, chartSets);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChartSetViewHolder viewHolder;
			
			// Recycled rows reuse the holder from their tag. New rows inflate availableset_item
			// and make the info box non-clickable so taps reach the list row.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.availableset_item, null);
				
				viewHolder = new ChartSetViewHolder();
				viewHolder.statusIcon = (ImageView)convertView.findViewById(R.id.ivAvailableSetStatus);
				viewHolder.infoView = (TextView)convertView.findViewById(R.id.tvAvailableSetInfo);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.tvAvailableSetName);
				
				LinearLayout layoutInfo = (LinearLayout)convertView.findViewById(R.id.availableSetInfoBox);
				layoutInfo.setClickable(false);
			
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChartSetViewHolder)convertView.getTag();
			}
			
			// Update background on older APIs
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ListView lv = (ListView)parent;
				if (lv.getCheckedItemPosition() == position) {
					convertView.setBackgroundResource(R.drawable.gradient_bg);
				} else {
					convertView.setBackgroundResource(0);
				}
			}
			
			// Update data
			ChartSetItem csi = chartSets.get(position);
			// Header rows show only the group title, flush left. Set rows show the name, file
			// count and size, indented by 43 pixels, with a status icon only when installed. Both
			// branches set visibility and padding because a recycled view may have shown the other
			// kind of row.
			if (csi.viewType == 0) {
				viewHolder.nameView.setText(csi.groupTitle);
				viewHolder.infoView.setVisibility(View.GONE);
				viewHolder.statusIcon.setVisibility(View.GONE);
				convertView.setPadding(0, 0, 0, 0);
			} else {
				viewHolder.nameView.setText(csi.name);
				viewHolder.infoView.setVisibility(View.VISIBLE);
				
				if (csi.productState == ProductState.PRODUCTSTATECOMPLETE || csi.productState == ProductState.PRODUCTSTATEINCOMPLETE) {
					viewHolder.statusIcon.setVisibility(View.VISIBLE);
					if (csi.productState == ProductState.PRODUCTSTATECOMPLETE) {
						viewHolder.statusIcon.setImageResource(R.drawable.check);
						viewHolder.statusIcon.setContentDescription("Chartset usable");
					} else {
						viewHolder.statusIcon.setImageResource(R.drawable.check_incomplete);
						viewHolder.statusIcon.setContentDescription("Chartset incomplete and not usable");
					}
				} else {
					viewHolder.statusIcon.setVisibility(View.GONE);
				}
				
				viewHolder.infoView.setText(csi.fileCount + " " + resources.getString(R.string.files) + " (" + DisplayUtils.formatByteSize(csi.sizeBytes) + ")");
				convertView.setPadding(43, 0, 0, 0);
			}

			viewHolder.nameView.setClickable(false);
			viewHolder.infoView.setClickable(false);
			viewHolder.statusIcon.setClickable(false);

			return convertView;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Header rows are disabled, so they cannot be clicked or checked.
			return chartSets.get(position).viewType == 1;
		}
	}
}
