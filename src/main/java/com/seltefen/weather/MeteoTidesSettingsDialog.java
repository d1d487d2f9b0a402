/*
 * A dialog fragment that edits one layer's display settings. onCreateDialog reads the layer id,
 * title and boolean flags from the fragment arguments and fills the color and level spinners. It
 * then has the activity load the stored settings into the view and shows only the flagged option
 * groups. onDismiss hands the same view back to the activity to save. The screen orientation is
 * locked while the dialog is built and unlocked on dismiss.
 */
package com.seltefen.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltefen.stwingpsmarinelibrary.MeteoTidesActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

public class MeteoTidesSettingsDialog extends androidx.fragment.app.DialogFragment {

    // Colors offered by the color picker spinner.
    public static Integer [] colors = new Integer[]
            {
                    Color.BLUE,
                    0xFF00DDFF,
                    0xFF0080C0,
                    0xFF008000,
                    0xFFD9D900,
                    0xFFF1AB65,
                    0xFFf00000,
                    0xFFCC00FF,
                    0xFFff00ff,
                    0xFF000000
            };

    /**
     * Kept from onCreateDialog so onDismiss can save from the same views; onDismiss therefore
     * depends on onCreateDialog having run.
     */
    View dialogView;
    Bundle arguments;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        arguments = getArguments();

        MeteoTidesActivity activity = (MeteoTidesActivity) getActivity();

        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        dialogView = inflater.inflate(ResourceIds.LayoutResources.mtsettings_dialog, null);
        // Prepare the color selection spinner.
        Spinner spinner = (Spinner)dialogView.findViewById(ResourceIds.Ids.MtSettings_color_spinner);
        spinner.setAdapter(new ColorSpinnerAdapter(getActivity(),colors));

        // The layer id names the settings to load and save, and through LayerHelper it also names
        // the data source used for date info and downloads.
        String layerId = arguments.getString("layerLabel");
        String sourceName = LayerHelper.getSourceNameForLayer(layerId);

        // Absent flags read as false, here and below, so an option group stays as its layout
        // defines it unless its flag is set.
        if (arguments.getBoolean("showLevelOptions")) {
            // Menu options.
            Spinner l_spinner = (Spinner) dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_levelOptions_spinner);
            String[] ls = new String[]  {
                    "Water depth (m, sea floor)",
                    "Water level (dm, NAP/MSL)",
                    "Sea floor (m, NAP/MSL)"};
            l_spinner.setAdapter(new ArrayAdapter(getActivity(),ResourceIds.LayoutResources.spinner_item, ls));
        }

        // Both spinners have their adapters before this call, so any selection restored into them
        // has items to choose from.
        activity.loadLayerSettings(layerId, dialogView);

        // Show/hide options and buttons
        if (arguments.getBoolean("showIntensity")) {
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_showIntensity).setVisibility(View.VISIBLE);
        }
        if (arguments.getBoolean("showSymbols")) {
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_showSymbols).setVisibility(View.VISIBLE);
        }
        if (arguments.getBoolean("showNumbers")) {
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_showNumbers).setVisibility(View.VISIBLE);
        }
        if (arguments.getBoolean("color")) {
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_color).setVisibility(View.VISIBLE);
        }
        if (arguments.getBoolean("scale")) {
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_scale).setVisibility(View.VISIBLE);
        }
        if (arguments.getBoolean("level")) {
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_level).setVisibility(View.VISIBLE);
        }
        if (arguments.getBoolean("levelFactor")) {
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_levelFactor).setVisibility(View.VISIBLE);
        }
        if (arguments.getBoolean("updateButton")) {
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_update).setVisibility(View.VISIBLE);
        }
        if (arguments.getBoolean("showLevelOptions")) {
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_levelOptions).setVisibility(View.VISIBLE);
        }

        // Show information on the available data, if any.
        String dataInfo = activity.formatDateRange(sourceName);

        // formatDateRange must return non-null; an empty result leaves the text view as laid out.
        if (dataInfo.length() > 0 ) ((TextView) dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_data_available)).setText(dataInfo);
        // Only the ugrib source shows the extra update text.
        if (sourceName.equals(LayerHelper.DataSource.ugrib.name()))
            dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_update_textView).setVisibility(View.VISIBLE);

        // The click handler is installed only when the update section was made visible by the
        // updateButton flag.
        if (dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_update).getVisibility() == View.VISIBLE)
        {
            Button temp = (Button) dialogView.findViewById(ResourceIds.Ids.MTSettingsDialog_update_button);

            temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing with state loss allowed avoids an exception if the activity's
                    // state has already been saved.
                    dismissAllowingStateLoss();

                    LayerHelper.DataSource[] values = LayerHelper.DataSource.values();

                    LayerHelper.DataSource source = null;

                    // Enum names are unique, so at most one value matches. With no match (an
                    // imported file), nothing is downloaded.
                    for (LayerHelper.DataSource val : values)
                    {
                        if (val.name().equals(sourceName)) source = val;
                    }

                    if (source != null)
                        ((MeteoTidesActivity)getActivity()).requestDownload(source);
                }
            });
        }

        builder.setView(dialogView)
                .setTitle(arguments.getString("title"))
                // Add action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Paired with unlockOrientation in onDismiss.
        DisplayUtils.applyOrientationLock(getActivity());

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        String layerId = arguments.getString("layerLabel");
        ((MeteoTidesActivity) getActivity()).saveLayerSettings(layerId, dialogView);

        DisplayUtils.unlockOrientation(getActivity());

        super.onDismiss(dialog);
    }

    /**
     * Linear search that returns the first index whose value equals the color, or -1. The Integer
     * elements are unboxed for the comparison: 0xFF000000 gives 9 and Color.BLUE gives 0.
     */
    public static int indexOfColor(int color)
    {
        for ( int c = 0; c < colors.length; c++)
        {
            if(colors[c] == color)
                return c;
        }
        return -1;
    }
}
