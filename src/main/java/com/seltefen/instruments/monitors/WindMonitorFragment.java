/*
 * Fills the wind, heading, log, speed-over-ground and depth page of the instrument monitor from an
 * StService. onCreateView inflates the second monitor layout, and onActivityCreated looks up each
 * TextView through the activity. update then copies the service's values into those views, so it
 * relies on onActivityCreated having run first. No arithmetic or unit conversion happens in this
 * class; every figure arrives already formatted by the service.
 */
package com.seltefen.instruments.monitors;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltefen.services.StService;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;

public class WindMonitorFragment extends Fragment implements ServiceListener
{
    /**
     * Opened from the same preferences file as PositionMonitorFragment.
     */
    private SharedPreferences prefs;

    private TextView wind;
    private TextView windUnit;
    private TextView windRelDir;
    private TextView windRelSpeed;
    private TextView windRelSpeedUnit;
    private TextView windTrueValue;
    private TextView windTrueDir;
    private TextView heading;
    private TextView headingLeewayValue;
    private TextView headingDir;
    private TextView log;
    private TextView logSub;
    private TextView logUnit;
    private TextView sog2;
    private TextView sog2Sub;
    private TextView depth;
    private TextView depthSub;
    private TextView depthUnit;
    private TextView depthAlarmValue;
    private TextView depthSlopeValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(
                ResourceIds.LayoutResources.fragment_instrument_monitor2, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        prefs = getActivity().getSharedPreferences(
                "Seltefen.DKW1800.Settings", Context.MODE_PRIVATE);

        // Get all of the text view elements.
        wind = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWind);
        // The ids are resolved in the activity's hierarchy, not the fragment's view; an id that is
        // absent there leaves its field null, and update then fails on it.
        windUnit = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWindUnit);
        windRelDir = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWindRelDir);
        windRelSpeed = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWindRelSpeed);
        windRelSpeedUnit = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWindRelSpeedUnit);
        windTrueValue = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWindTrueValue);
        windTrueDir = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWindTrueDir);
        heading = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueHeading);
        headingLeewayValue = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueHeadingLeewayValue);
        headingDir = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueHeadingDir);
        log = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueLog);
        logSub = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueLogSub);
        logUnit = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueLogUnit);
        sog2 = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueSog2);
        sog2Sub = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueSog2Sub);
        depth = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueDepth);
        depthSub = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueDepthSub);
        depthUnit = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueDepthUnit);
        depthAlarmValue = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueDepthAlarmValue);
        depthSlopeValue = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueDepthSlopeValue);
    }

    @Override
    public void update(StService service)
    {
        // windUnit and windRelSpeedUnit both take getSpeedUnitName, so the two wind speeds share
        // one unit label.
        wind.setText(service.getSpeedOverGroundText());
        windUnit.setText(service.getSpeedUnitName());
        windRelDir.setText(service.getBearingText());
        windRelSpeed.setText(service.getSpeedText());
        windRelSpeedUnit.setText(service.getSpeedUnitName());
        windTrueValue.setText(service.getWindDirection());
        windTrueDir.setText(service.getWindCompassPoint());

        // The heading figure, its offset and its compass point are three separate service strings
        // placed side by side.
        heading.setText(service.getHeadingDegreesText());
        headingLeewayValue.setText(service.getHeadingOffsetText());
        headingDir.setText(service.getHeadingCompassPoint());
        // The status colour is applied to all three log views before their text is set, so the
        // value, its fraction and its unit always change colour together.
        log.setTextColor(service.getStatusColor());
        logSub.setTextColor(service.getStatusColor());
        logUnit.setTextColor(service.getStatusColor());
        log.setText(service.getVhwSpeedWhole());
        logSub.setText(service.getVhwSpeedFraction());
        logUnit.setText(service.getSpeedUnitNameAlt());
        // These use the same whole and fraction getters as the speed views on the position page,
        // so both pages show identical speed-over-ground text.
        sog2.setText(service.getSpeedWhole());
        sog2Sub.setText(service.getSpeedFraction());
        // Depth is split the same way, into a whole part and a fraction part in two views.
        depth.setText(service.getDepthWhole());
        depthSub.setText(service.getDepthFraction());
    }
}
