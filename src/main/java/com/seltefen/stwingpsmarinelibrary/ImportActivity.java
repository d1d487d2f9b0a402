package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.gpxlib.writer.model.GpxDocument;
import com.gpxlib.writer.model.GpxRoute;
import com.gpxlib.writer.model.GpxSegment;
import com.gpxlib.writer.model.GpxWaypoint;
import com.seltefen.chart.ChartStorage;
import com.seltefen.track.NavTrack;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Resources2;
import com.seltefen.waterway.WaterwayNetwork;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.Waypoint2;
import com.seltefen.waypoint.WaypointManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Imports a .gpx file that is opened with or shared to the app: its waypoints become user
 * waypoints, its routes become routes and its tracks are saved as track files. MainActivity
 * enables this component for the paid tiers only.
 */
public class ImportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A share brings the file as a stream extra; opening it brings it as the data.
        Uri uri = Intent.ACTION_SEND.equals(intent.getAction())
                ? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();

        int message;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            GpxDocument document = readGpx(in);

            if (document.getWaypoints().isEmpty() && document.getRoutes().isEmpty() && document.getTracks().isEmpty()) {
                message = Resources2.Strings.import_activity_contains_nothing;
            } else {
                importDocument(getManager(), document);
                message = Resources2.Strings.import_activity_import_succesfull;
            }
        } catch (XmlPullParserException e) {
            message = Resources2.Strings.import_activity_file_format_not_supported;
        } catch (Exception e) {
            Log.e("ImportActivity", e.toString());
            message = Resources2.Strings.import_activity_import_failed;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Toast.makeText(this, getString(message), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The waypoint manager of the running app; when the file is opened while the app is not
     * running, it is set up the way the start-up screens do.
     */
    private WaypointManager getManager() {
        WaypointManager manager = WaypointManager.getInstance();
        if (manager == null) {
            DisplayUtils.resolveExternalFilesDir(getApplicationContext());
            ChartStorage.initialize(getApplicationContext());
            manager = WaypointManager.initialize(getApplicationContext(), null, WaterwayNetwork.getInstance());
        }
        return manager;
    }

    /**
     * Waypoints keep their GPX name (none gives the no-name text) and description (as sub-name),
     * routes their name (none keeps the generated one) and point names, tracks their name and
     * point times. GPX positions are degrees; the app stores radians.
     */
    static void importDocument(WaypointManager manager, GpxDocument document) {
        for (GpxWaypoint item : document.getWaypoints()) {
            Waypoint2 waypoint = manager.createWaypoint(Math.toRadians(item.getLatitude()), Math.toRadians(item.getLongitude()), false);
            waypoint.setName(item.getName());
            waypoint.setSubname(item.getDescription());
            manager.saveWaypoint(waypoint);
        }

        for (GpxRoute item : document.getRoutes()) {
            Route route = manager.createRoute();
            if (item.getName() != null)
                route.setName(item.getName());
            for (GpxWaypoint point : item.getPoints()) {
                route.addWaypoint(Math.toRadians(point.getLatitude()), Math.toRadians(point.getLongitude()),
                        point.getName() != null ? point.getName() : "");
            }
        }
        manager.saveRoutes();

        // NavTrack's GPX constructor needs at least one point.
        for (GpxSegment item : document.getTracks()) {
            if (!item.getPoints().isEmpty())
                new NavTrack(item).save();
        }
    }

    /**
     * Reads the wpt, rte and trk elements of a GPX file: each point's position, name, description
     * and time. The segments of one trk are joined into one track. Times are read as UTC, with
     * any fraction of a second left out.
     */
    static GpxDocument readGpx(InputStream in) throws XmlPullParserException, IOException {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);

        GpxDocument document = new GpxDocument();
        GpxRoute route = null;
        GpxSegment track = null;
        boolean inPoint = false;
        double latitude = 0, longitude = 0;
        String name = null, description = null;
        Date time = null;
        String text = "";

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.TEXT) {
                text = parser.getText().trim();
                continue;
            }
            if (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
                continue;

            String tag = parser.getName();
            boolean isPoint = tag.equals("wpt") || tag.equals("rtept") || tag.equals("trkpt");

            if (event == XmlPullParser.START_TAG) {
                text = "";
                if (isPoint) {
                    inPoint = true;
                    latitude = Double.parseDouble(parser.getAttributeValue(null, "lat"));
                    longitude = Double.parseDouble(parser.getAttributeValue(null, "lon"));
                    name = null;
                    description = null;
                    time = null;
                } else if (tag.equals("rte")) {
                    route = new GpxRoute();
                } else if (tag.equals("trk")) {
                    track = new GpxSegment();
                }
            } else if (isPoint) {
                GpxWaypoint point = new GpxWaypoint(name, 0.0F, 0.0F);
                point.setLatitude(latitude);
                point.setLongitude(longitude);
                point.setDescription(description);
                point.setTime(time);
                inPoint = false;

                if (tag.equals("wpt"))
                    document.addWaypoint(point);
                else if (tag.equals("rtept") && route != null)
                    route.addPoint(point);
                else if (tag.equals("trkpt") && track != null)
                    track.getPoints().add(point);
            } else if (tag.equals("name")) {
                if (inPoint)
                    name = text;
                else if (route != null)
                    route.setName(text);
                else if (track != null)
                    track.setName(text);
            } else if (tag.equals("desc") && inPoint) {
                description = text;
            } else if (tag.equals("time") && inPoint) {
                time = timeFormat.parse(text, new ParsePosition(0));
            } else if (tag.equals("rte") && route != null) {
                document.addRoute(route);
                route = null;
            } else if (tag.equals("trk") && track != null) {
                document.addTrack(track);
                track = null;
            }
        }

        return document;
    }
}
