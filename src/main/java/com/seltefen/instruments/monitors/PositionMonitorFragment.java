/*
 * Shows a navigation page by copying values from an StService and the shared WaypointManager into
 * cached TextViews. onCreateView inflates the layout, and onActivityCreated reads the coordinate
 * and distance-unit preferences and looks up every view through the activity. update then
 * overwrites the texts each time it is called, so it must not run before onActivityCreated has
 * filled the fields. While a route is navigated and a position exists, the route, destination and
 * current-waypoint figures come from the RouteNavigator and the waypoints' NodeLabel data;
 * otherwise the service's own waypoint values are shown. Position, satellites and time are filled
 * in either case.
 */
package com.seltefen.instruments.monitors;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltefen.route.NodeLabel;
import com.seltefen.services.StService;
import com.seltefen.settings.AppSettings;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.CoordinateFormat;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.UnitConverter;
import com.seltefen.doc.values.FloatValue;
import com.seltefen.waypoint.Waypoint2;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.RouteNavigator;
import com.seltefen.waypoint.Waypoint;
import com.seltefen.waypoint.WaypointManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Fills the first instrument monitor page from an StService on each update: course, speed, route
 * and waypoint navigation, position, satellites and time. Unit and coordinate preferences are read
 * only in onActivityCreated, so a change shows only after it runs again.
 */
public class PositionMonitorFragment extends Fragment implements ServiceListener
{
    /**
     * Used only in onActivityCreated, to read the position format and the two distance units.
     */
    private SharedPreferences prefs;
    /**
     * Chooses the angle style for latitude and longitude, and its code also indexes
     * CoordinateFormat.decimalPlaces.
     */
    private CoordinateFormat.FormatStyle positionFormat;

    private TextView cog;
    private TextView cogSub;
    private TextView sog;
    private TextView sogSub;
    private TextView sogUnit;
    private TextView avgSog;
    private TextView avgSogUnit;
    private TextView routeName;
    private TextView destination;
    private TextView routeDtg;
    private TextView routeDtgUnit;
    private TextView waypointName;
    private TextView cts;
    private TextView wpDtg;
    private TextView wpDtgUnit;
    private TextView eta;
    private TextView etaDate;
    private TextView ttg1;
    private TextView ttg2;
    private TextView lat;
    private TextView lon;
    private TextView sat;
    private TextView timeSub;
    private TextView time;
    private TextView date;
    /**
     * Always passed to UnitConverter.formatScaled together with smallDistanceUnit; the
     * FormattedValue that comes back carries the unit actually used, and that unit is what the
     * unit views show.
     */
    private UnitConverter.Unit largeDistanceUnit;
    private UnitConverter.Unit smallDistanceUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(
                ResourceIds.LayoutResources.fragment_instrument_monitor1, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The same preferences file is opened by WindMonitorFragment, so both pages share these
        // settings.
        prefs = getActivity().getSharedPreferences(
                "Seltefen.DKW1800.Settings", Context.MODE_PRIVATE);

        // Set the format to use throughout
        positionFormat = CoordinateFormat.FormatStyle.fromCode(prefs.getInt("positionFormat", CoordinateFormat.FormatStyle.AFDEGMINSEC.getCode()));
        // When no preference is stored, large distances default to nautical miles and small ones
        // to metres.
        largeDistanceUnit = UnitConverter.Unit.fromCode(prefs.getInt("unitDistanceLarge", UnitConverter.Unit.NMILE.getCode()));
        smallDistanceUnit = UnitConverter.Unit.fromCode(prefs.getInt("unitDistanceSmall", UnitConverter.Unit.M.getCode()));

        // Get all of the text view elements.
        cog = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueCog);
        // The lookups go through the activity rather than the fragment's own view, so each id must
        // be present in the activity's current hierarchy; an absent id leaves its field null and
        // the first setText on it in update fails.
        cogSub = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueCogSub);
        sog = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueSog);
        sogSub = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueSogSub);
        sogUnit = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueSogUnit);
        avgSog = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueAvgSog);
        avgSogUnit = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueAvgSogUnit);
        routeName = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueRouteName);
        destination = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueDestination);
        routeDtg = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueRouteDtg);
        routeDtgUnit = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueRouteDtgUnit);
        waypointName = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWaypointName);
        cts = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueCts);
        wpDtg = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWPDtg);
        wpDtgUnit = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueWPDtgUnit);
        eta = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueEta);
        etaDate = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueEtaDate);
        ttg1 = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueTtg1);
        ttg2 = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueTtg2);
        lat = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueLat);
        lon = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueLon);
        sat = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueSat);
        timeSub = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueTimeSub);
        time = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueTime);
        date = (TextView) getActivity().findViewById(ResourceIds.Ids.InfoValueDate);

        // The flag is set on the activity's window, so it covers everything that activity shows,
        // not only this page.
        if (AppSettings.getInstance().isPreventSleep())
        {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    @Override
    public void update(StService service)
    {
        // Course and speed come straight from the service as text; speed is split into a whole and
        // a fraction part across two views.
        cog.setText(service.getCourseDegrees());
        cogSub.setText(service.getCompassPoint());
        sog.setText(service.getSpeedWhole());
        sogSub.setText(service.getSpeedFraction());
        sogUnit.setText(service.getSpeedUnitLabel());
        avgSog.setText(service.getAverageSpeedText());
        avgSogUnit.setText(service.getVelocityUnit());

        // The navigation state lives in the WaypointManager singleton, not in the service passed
        // in.
        WaypointManager manager = WaypointManager.getInstance();
        RouteNavigator navigationData = manager.getNavigation();
        Waypoint2 navigationPoint = manager.getLastWaypoint();

        // Route figures need both an active RouteNavigator and a fix; navigation without a
        // position falls through to the service-driven branch below.
        if(navigationData != null && service.getPosition() != null)
        {
            Route displayRoute = navigationData.getRoute();
            // fill in route name
            routeName.setText(displayRoute.getName());

            // destination is last in route
            int lastIndex = displayRoute.getWaypointCount() - 1;
            // This assumes the route holds at least one waypoint, since the last index is the
            // waypoint count minus one.
            Waypoint dest = displayRoute.getWaypoint(lastIndex);
            // Waypoints are shown 1-based: indexInRoute 4 shows as "5", or "5: " followed by the
            // label when the label is not empty.
            String destString = String.valueOf(dest.indexInRoute() + 1);
            if (!dest.getLabel(false).isEmpty())
                destString += ": " + dest.getLabel(false);

            destination.setText(destString);

            // for anything else we need to know if we can ETA the destination
            NodeLabel labelData = dest.getRouteData();
            // canETA is true only when the destination has a NodeLabel ranked REACHED; it decides
            // whether the route distance and the ETA can be shown.
            boolean canETA = (labelData != null) && (NodeLabel.REACHED == labelData.getRank());

            // set values for this point - route distance to destination
            FloatValue navValue = new FloatValue();
            // fillDistance reports success and writes into navValue; both success and canETA are
            // needed, because the result also reads the destination's label.
            if (navigationData.fillDistance(navValue) && canETA)
            {
                float remainingToWaypoint = navValue.getValue();
                float totalPreviously = (float) labelData.getBestIn().getAnchor().distance;
                // The route distance to go is the destination anchor's distance minus the value
                // fillDistance wrote; for example, 12.0 and 2.5 give 9.5, which formatScaled then
                // shows in the large or small unit.
                float distance = totalPreviously - remainingToWaypoint;
                UnitConverter.FormattedValue routeDistanceDisplay = UnitConverter.formatScaled(
                        distance, largeDistanceUnit, smallDistanceUnit);
                routeDtg.setText(routeDistanceDisplay.text);
                routeDtgUnit.setText(UnitConverter.unitSymbol(routeDistanceDisplay.unit));
            }
            else
            {
                // The unit view is blanked so that no unit is left beside the dash.
                routeDtg.setText("-");
                routeDtgUnit.setText("");
            }

            // ETA at the destination, taken from its route data
            if (canETA)
            {
                // The anchor time is treated as epoch milliseconds; SimpleDateFormat without a
                // zone uses the device's default zone, so the ETA shows in local time.
                Date time = new Date(labelData.getBestIn().getAnchor().time);
                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
                // The literal ", " prefix lets etaDate read as a continuation of the eta time
                // view.
                SimpleDateFormat dateFormatter = new SimpleDateFormat(", dd MMM");
                eta.setText(timeFormatter.format(time));
                etaDate.setText(dateFormatter.format(time));
            }
            else
            {
                eta.setText("-");
                etaDate.setText("");
            }

            Waypoint currentPoint = navigationData.getCurrentPoint();
            String currentPointText = String.valueOf(currentPoint.indexInRoute() + 1);
            if (!currentPoint.getLabel(false).isEmpty())
                currentPointText += ": " + currentPoint.getLabel(false);
            waypointName.setText(currentPointText);

            // labelData and canETA are recomputed for the current waypoint; from here on they
            // control wpDtg and the time to go, not the destination figures.
            labelData = currentPoint.getRouteData();
            canETA = (labelData != null) && (NodeLabel.REACHED == labelData.getRank());

            // Without a REACHED label, wpDtg and wpDtgUnit are cleared.
            if (canETA)
            {
                float distance = navigationData.getRemaining();
                UnitConverter.FormattedValue remainingDisplay = UnitConverter.formatScaled(
                        distance, largeDistanceUnit, smallDistanceUnit);
                wpDtg.setText(remainingDisplay.text);
                wpDtgUnit.setText(UnitConverter.unitSymbol(remainingDisplay.unit));
            }
            else
            {
                wpDtg.setText("-");
                wpDtgUnit.setText("");
            }

            // navValue is reused from the distance step; the course is shown with zero decimals
            // and wrapped into the 0 to 360 range.
            navigationData.fillCourse(navValue);
            cts.setText(CoordinateFormat.formatDegrees(navValue.getValue(), 0, CoordinateFormat.WrapMode.AWMWRAP360) + "°");


            if (canETA)
            {
                long timeToDestination;

                FloatValue waypointSpeed = new FloatValue();

                // The time to go is computed in seconds as (anchor time minus now) / 1000; an
                // anchor 5 400 000 ms ahead gives 5400 s, and an anchor time already past gives a
                // negative value.
                timeToDestination = (labelData.getBestIn().getAnchor().time - System.currentTimeMillis()) / 1000;

                // The threshold is 86400 s, one day; below it formatDuration gets the byte 15, and
                // from a day on it gets 14.
                if (timeToDestination < 60 * 60 * 24)
                {
                    // Less than a day
                    ttg1.setText(DisplayUtils.formatDuration(timeToDestination, (byte)15, "d", "h", "m", "s", false));
                }
                else
                {
                    ttg1.setText(DisplayUtils.formatDuration(timeToDestination, (byte)14, "d", "h", "m", "s", false));
                }
                ttg2.setText("");
            }
            else
            {
                ttg1.setText("-");
                ttg2.setText("");
            }
        }
        else
        {
            // The service's waypoint distance is fetched first because its unit feeds both
            // routeDtgUnit and wpDtgUnit.
            UnitConverter.FormattedValue remainingToNavDisplay = service.getDistanceToWaypoint();

            // No route being navigated
            routeName.setText("-");
            destination.setText("-");
            routeDtg.setText("-");
            // routeDtg shows a dash, but its unit view still receives the waypoint distance's
            // unit.
            routeDtgUnit.setText(UnitConverter.unitSymbol(remainingToNavDisplay.unit));

            // getLastWaypoint can be null when no waypoint is set, and the name then falls back to
            // a dash.
            if (navigationPoint != null)
            {
                waypointName.setText(navigationPoint.getName());
            }
            else
            {
                waypointName.setText("-");
            }
            cts.setText(service.getCourseToWaypoint());
            wpDtg.setText(remainingToNavDisplay.text);
            wpDtgUnit.setText(UnitConverter.unitSymbol(remainingToNavDisplay.unit));
            // Each value and its unit are joined with no separator.
            ttg1.setText(service.getEtaValue() + service.getEtaUnit());
            ttg2.setText(service.getEtaSecondaryValue() + service.getEtaSecondaryUnit());
            eta.setText(service.getEtaClock());
            etaDate.setText(service.getEtaDate());
        }

        // The position is read again here because this part runs in both branches; with no fix,
        // lat and lon keep whatever text they last held.
        GpsFix gpsData = service.getPosition();
        if(gpsData != null)
        {
            String northLetter = "N";
            String eastLetter = "E";
            String southLetter = "S";
            String westLetter = "W";

            // The hemisphere letters are passed as chars; latitude is limited to ±90 while
            // longitude wraps at 180.
            String latString = CoordinateFormat.formatAngle(
                    gpsData.getLatitude(),
                    CoordinateFormat.decimalPlaces[positionFormat.getCode()],
                    northLetter.charAt(0),
                    southLetter.charAt(0),
                    positionFormat,
                    CoordinateFormat.WrapMode.AWMLIMIT90);
            String lonString = CoordinateFormat.formatAngle(
                    gpsData.getLongitude(),
                    CoordinateFormat.decimalPlaces[positionFormat.getCode()],
                    eastLetter.charAt(0),
                    westLetter.charAt(0),
                    positionFormat,
                    CoordinateFormat.WrapMode.AWMWRAP180);

            lat.setText(latString);
            lon.setText(lonString);
        }


        // Satellite count, fix state and the UTC time and date are shown as the service formats
        // them, whatever the navigation state.
        sat.setText(service.getFixAndSatellites());

        time.setText(service.getUtcTime());
        date.setText(service.getGpsDate());

        // Local timezone offset from UTC in minutes (including daylight savings)
        int zoneMinutesOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60;
        // getOffset returns milliseconds, which are divided down to minutes: 3 600 000 ms becomes
        // 60 and shows "UTC (+60min)"; a zero offset takes the else path and shows "UTC (-0min)".
        if (zoneMinutesOffset > 0)
            timeSub.setText("UTC (+" + Integer.toString(zoneMinutesOffset) + "min)");
        else
            timeSub.setText("UTC (-" + Integer.toString(Math.abs(zoneMinutesOffset)) + "min)");
    }
}
