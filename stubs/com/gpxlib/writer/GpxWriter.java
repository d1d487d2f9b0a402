// Stand-in for the GPX writer library (no published artifact): writes a GpxDocument as GPX 1.1 XML.
package com.gpxlib.writer;

import com.gpxlib.writer.model.GpxDocument;
import com.gpxlib.writer.model.GpxRoute;
import com.gpxlib.writer.model.GpxSegment;
import com.gpxlib.writer.model.GpxWaypoint;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GpxWriter {

    /**
     * Times are formatted in the device's time zone with a "Z" suffix; TrackManagerActivity
     * subtracts the zone offset before setting a time, so a track point comes out in UTC.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    /** Writes the document to the stream (which is flushed, not closed). */
    public void writeGpx(GpxDocument document, OutputStream out) throws IOException {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        w.write("<gpx version=\"1.1\" creator=\"GpxWriter\" xmlns=\"http://www.topografix.com/GPX/1/1\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n");
        for (GpxWaypoint p : document.getWaypoints())
            writePoint(w, "wpt", p, "  ");
        for (GpxRoute r : document.getRoutes()) {
            w.write("  <rte>\n");
            writeText(w, "name", r.getName(), "    ");
            for (GpxWaypoint p : r.getPoints())
                writePoint(w, "rtept", p, "    ");
            w.write("  </rte>\n");
        }
        for (GpxSegment t : document.getTracks()) {
            w.write("  <trk>\n");
            writeText(w, "name", t.getName(), "    ");
            w.write("    <trkseg>\n");
            for (GpxWaypoint p : t.getPoints())
                writePoint(w, "trkpt", p, "      ");
            w.write("    </trkseg>\n");
            w.write("  </trk>\n");
        }
        w.write("</gpx>\n");
        w.flush();
    }

    private void writePoint(Writer w, String tag, GpxWaypoint p, String indent) throws IOException {
        // xsd:decimal takes no exponent, so no "1.0E-4"
        w.write(indent + "<" + tag + " lat=\"" + BigDecimal.valueOf(p.getLatitude()).toPlainString()
                + "\" lon=\"" + BigDecimal.valueOf(p.getLongitude()).toPlainString() + "\">\n");
        // GPX 1.1 order: time, name, desc
        if (p.getTime() != null)
            writeText(w, "time", timeFormat.format(p.getTime()), indent + "  ");
        writeText(w, "name", p.getName(), indent + "  ");
        writeText(w, "desc", p.getDescription(), indent + "  ");
        w.write(indent + "</" + tag + ">\n");
    }

    private static void writeText(Writer w, String tag, String text, String indent) throws IOException {
        if (text == null || text.isEmpty())
            return;
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        w.write(indent + "<" + tag + ">" + sb + "</" + tag + ">\n");
    }
}
