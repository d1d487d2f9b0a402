/*
 * Shows the general meteo settings view in a dialog hosted by MeteoTidesActivity. onCreateDialog
 * inflates the view, fills its two spinners and has the activity load the current values into it.
 * onDismiss hands the same view back to the activity to be saved. The activity's orientation is
 * locked while the dialog is shown and unlocked on dismissal. The arguments bundle must hold a
 * "title" string.
 */
package com.seltefen.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.seltefen.stwingpsmarinelibrary.MeteoTidesActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;


public class LayerSettingsDialog extends DialogFragment
{

	Bundle bundle;
	/**
	 * The view is kept from onCreateDialog so that onDismiss saves the same widgets the user
	 * edited.
	 */
	View dialogView;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity()); 
		bundle = getArguments();
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		dialogView = inflater.inflate(ResourceIds.LayoutResources.mtsettings_general, null);

		Resources r = getResources();
		String[] factors = new String[] { "1:1" , "10:1"};
		String[] values = new String[] { r.getString(ResourceIds.StringIds.values_all), r.getString(ResourceIds.StringIds.values_some), r.getString(ResourceIds.StringIds.values_none)};
		Spinner factorSpinner = (Spinner) dialogView.findViewById(ResourceIds.Ids.MtSettings_currentsScale_spinner);
		Spinner valueSpinner = (Spinner) dialogView.findViewById(ResourceIds.Ids.MtSettings_numberdensity_spinner);
		ArrayAdapter<CharSequence> adapterFactors = new ArrayAdapter(getActivity(), 
				ResourceIds.LayoutResources.spinner_item, factors);
		factorSpinner.setAdapter(adapterFactors);  

		ArrayAdapter<CharSequence> adapterValues = new ArrayAdapter(getActivity(), 
				ResourceIds.LayoutResources.spinner_item, values);
		valueSpinner.setAdapter(adapterValues);  
		
		// The adapters are set first, so the spinners already hold their entries when the activity
		// loads values into the view. The host activity must be a MeteoTidesActivity, or the cast
		// throws.
		MeteoTidesActivity parent =  (MeteoTidesActivity) getActivity();
		parent.loadValuesGeneral(dialogView); 
		
		b.setView(dialogView)
		.setTitle(bundle.getString("title"))
		.setPositiveButton(getResources().getString(ResourceIds.StringIds.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
		});
		DisplayUtils.applyOrientationLock(getActivity());
		return b.create();
	}
	
	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		MeteoTidesActivity parent =  (MeteoTidesActivity) getActivity();
		parent.saveValuesGeneral(dialogView);
		DisplayUtils.unlockOrientation(getActivity());
		super.onDismiss(dialog);
	}

};
