/*
 * Models one fairway as three parallel lists: nodes (ECEF positions with a distance along the
 * fairway and an index value), sections (distance ranges with a speed and a list of regulations)
 * and footprint points generated from both. Nodes and sections are added through the package-level
 * addNode and addSegment, after which computeGeometry walks the sections across the nodes to fill
 * the points list. It needs at least two nodes, and nodes sorted by distance. Distance queries
 * either search the nodes (pointAt, depthAt, getCurrentAt) or take the first section whose closed
 * range holds the distance (speedAt and the find* methods). depthAt also reads the route set by
 * setProfile and may continue into neighbouring fairways of that route. describe and describeFully
 * build display text from these lookups.
 */
package com.seltefen.waterway;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.UUID;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.route.Leg;
import com.seltefen.util.GeodeticCoordHeight;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.Vec2;
import com.seltefen.util.Vec2f;
import com.seltefen.util.Vec3;
import com.seltefen.doc.values.BooleanValue;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.doc.values.FloatValue;
import com.seltefen.doc.values.IntValue;
import com.seltefen.doc.values.StringValue;

public class Fairway {
  /**
   * Route this fairway belongs to, set by setProfile; while it is null, depthAt returns -1 and
   * neither describe method adds a km figure.
   */
  private Route profile;
  /**
   * Position of this fairway among the profile's objects; depthAt searches the fairways before or
   * after this index when this one has no usable node.
   */
  private int profileIndex;
  private double profileOffset;
  /**
   * Filled only by computeGeometry, in increasing distance order, which interpolateAt relies on
   * when it scans for the first point at or beyond a distance.
   */
  private ArrayList<Footprint> points;
  /**
   * Lookups take the first section whose closed range contains the distance, so at a distance
   * shared by two sections the earlier one in this list wins.
   */
  private ArrayList<FairwaySection> segments;
  /**
   * Must be in ascending distance order: bisect, depthAt and getCurrentAt all assume each node's
   * distance is at least that of the one before it.
   */
  private ArrayList<FairwayNode> nodes;
  private final Vec3 position;
  private final double depth;
  private final int rank;
  private final UUID uuid;
  private final double length;
  private final String title;
  private final Junction zone;
  private final Junction region;
  private final RegionFlags.Region2 style;

  public Fairway(UUID uuid, int rank, Junction region, Junction zone, Vec3 position, double depth,
      double length, String title, RegionFlags.Region2 style) {
    this.position = new Vec3(position);
    this.depth = depth;
    this.rank = rank;
    this.profile = null;
    this.profileIndex = 0;
    this.profileOffset = 0;
    this.uuid = uuid;
    this.region = region;
    this.length = length;
    this.title = title;
    this.points = new ArrayList<Footprint>();
    this.segments = new ArrayList<FairwaySection>();
    this.nodes = new ArrayList<FairwayNode>();
    this.zone = zone;
    this.style = style;
  }

  /**
   * Points start with originX and originY at zero; computeGeometry fills both with bearings once
   * every point exists.
   */
  private void addPoint(double a, Vec3 c, LatLong l, float width, float rotation, float height,
      float scale) {
    Footprint fp = new Footprint(a, c, l, 0, 0, width, rotation, height, scale);
    this.points.add(fp);
  }

  FairwaySection addSegment(double startDistance, double endDistance, float speed) {
    FairwaySection s = new FairwaySection(this, startDistance, endDistance, speed);
    this.segments.add(s);
    return s;
  }

  FairwayNode addNode(Vec3 c, double distance, int index) {
    FairwayNode n = new FairwayNode(this, c, distance, index);
    this.nodes.add(n);
    return n;
  }

  /**
   * Returns GeodeticCalibration.angleBetween for the two points' lat-longs, narrowed to float;
   * computeGeometry stores it as the bearing from fp1 towards fp2.
   */
  private float distanceBetween(Footprint fp1, Footprint fp2) {
    LatLong c1 = fp1.getPosition();
    LatLong c2 = fp2.getPosition();
    return (float) GeodeticCalibration.angleBetween(c1, c2);
  }

  /**
   * Recursively halves the node range until low and high are adjacent, keeping nodes[low].distance
   * < value <= nodes[high].distance when value lies inside the node range. For distances 0, 100,
   * 250, 400 and value 180: next=1 (100<180) sets low=1, then next=2 (250>=180) sets high=2, and
   * the search stops. A value below the first node leaves low at 0; one above the last leaves high
   * at the last index.
   */
  private void bisect(IntValue low, IntValue high, double value) {
    if (high.getValue() - 1 > low.getValue()) {
      int next = (low.getValue() + high.getValue()) / 2;
      if (nodes.get(next).distance < value) {
        low.setValue(next);
        bisect(low, high, value);
      } else {
        high.setValue(next);
        bisect(low, high, value);
      }
    } else
      return;
  }

  /**
   * Needs at least two nodes. The result is a straight-line blend of the two nodes that bisect
   * leaves around the distance.
   */
  public void pointAt(Vec3 p, double distance) {
    IntValue low = new IntValue(0);
    IntValue high = new IntValue(nodes.size() - 1);
    bisect(low, high, distance);

    // With nodes at 100 and 250 and distance 180, t = 80 / 150 ≈ 0.53. Two bracketing nodes with
    // equal distances make the divisor zero and t non-finite.
    double t =
        (distance - nodes.get(low.getValue()).distance)
            / (nodes.get(high.getValue()).distance - nodes.get(low.getValue()).distance);

    GeometryUtils.lerp(p, nodes.get(low.getValue()).getPosition(), nodes.get(high.getValue())
        .getPosition(), t);
  }

  /**
   * Scans linearly from index 1, so point 0 is never tested; a d beyond the last point's
   * getHeading() runs past the list and get throws IndexOutOfBoundsException. section receives the
   * index of the lower bracketing point, not a section index.
   */
  public Footprint interpolateAt(IntValue section, double d) {
    int next = 0;
    while (points.get(++next).getHeading() < d)
      ;

    Footprint fp1 = points.get(next - 1);
    Footprint fp2 = points.get(next);

    section.setValue(next - 1);
    double dx = fp2.getHeading() - fp1.getHeading();
    double t = (d - fp1.getHeading()) / dx;
    Vec3 pt = new Vec3();
    GeometryUtils.lerp(pt, fp1.getCoordinate(), fp2.getCoordinate(), t);
    // update the lat-long/height
    GeodeticCoordHeight gch = new GeodeticCoordHeight(GeodeticCalibration.ecefToLatLon(pt, null));
    GeodeticCalibration.geodeticToEcef(gch, pt);
    Footprint fp =
        new Footprint(d, pt, gch.getLatLong(), fp1.getOriginX(), fp2.getOriginY(), fp1.getScale(),
            fp1.getRotation(), fp2.getHeight(), fp2.getWidth());
    return fp;
  }

  /**
   * Builds the footprint points along the fairway from its nodes and sections.
   */
  void computeGeometry() {
    // Needs at least two nodes. nh is the next node ahead of the current position, and pt and x
    // hold the position and distance of the last point emitted; all three carry over from one
    // section to the next, so each section continues where the previous one stopped.
    FairwayNode n = nodes.get(0);
    FairwayNode nh = nodes.get(1);
    Vec3 pt = n.getPosition();
    LatLong ll = GeodeticCalibration.ecefToLatLon(pt, null);
    double x = n.distance;
    addPoint(0, pt, ll, 0, 0, 0, 0);
    int node = 0;
    for (int i = 0, size = segments.size(); i < size; ++i) {
      FairwaySection s = segments.get(i);
      s.endIndex = points.size() - 1;
      // A section whose end is not past its start adds no points.
      if (s.getEndDistance() > s.getStartDistance()) {
        boolean keepGoing = true;
        do {
          // set up data for the segment
          points.get(points.size() - 1).height = s.speed;
          points.get(points.size() - 1).scale = s.tidalCurrent;

          // determine coordinate
          Vec3 ptxx;
          LatLong llxx = new LatLong();
          double h;

          // The next node lies beyond this section's end, so a point is interpolated exactly at
          // the end distance and the section is finished. Example: x=100, node at 300 and end 250
          // gives t = 150 / 200 = 0.75.
          if (nh.distance > s.getEndDistance()) {
            double t = (s.getEndDistance() - x) / (nh.distance - x);
            ptxx = new Vec3();
            GeometryUtils.lerp(ptxx, pt, nh.getPosition(), t);
            GeodeticCalibration.ecefToLatLon(ptxx, llxx);
            GeodeticCalibration.latLonToEcef(llxx, ptxx);
            h = s.getEndDistance();
            keepGoing = false;
          }
          else {
            // Otherwise the node itself becomes the next point. A node exactly at the end finishes
            // the section; a node short of it moves nh one node on, and a section ending past the
            // last node makes get throw IndexOutOfBoundsException.
            ptxx = nh.getPosition();
            GeodeticCalibration.ecefToLatLon(ptxx, llxx);
            h = nh.distance;
            if (nh.distance < s.getEndDistance())
              nh = nodes.get(++node + 1);
            else
              keepGoing = false;
          }

          // check if we need to add additional points
          subdivideSegment(pt, x, ptxx, llxx, h, s.speed, s.tidalCurrent);

          // add the current point
          addPoint(h, ptxx, llxx, s.tidalCurrent, s.tidalCurrent, s.speed, s.speed);

          // set up for next segment
          x = h;
          pt = ptxx;
        } while (keepGoing);
      }
      s.startIndex = points.size() - 1;
    }

    Footprint fp1 = points.get(0);
    // Each point's originX gets the bearing to the next point, and the next point's originY gets
    // that value plus pi, wrapped (the bearing back).
    for (int i = 1, size = points.size(); i < size; ++i) {
      Footprint fp2 = points.get(i);
      fp1.originX = distanceBetween(fp1, fp2);
      fp2.originY = GeometryUtils.wrapAngle(fp1.originX + (float) Math.PI);
      fp1 = fp2;
    }

    final int LAST_POINT = points.size() - 1;

    // The first point has no predecessor, so its originY is its own forward bearing turned by pi;
    // likewise the last point's originX is its backward bearing turned by pi.
    points.get(0).originY = GeometryUtils.wrapAngle(points.get(0).originX + (float) Math.PI);
    points.get(LAST_POINT).originX = GeometryUtils.wrapAngle(points.get(LAST_POINT).originY
        + (float) Math.PI);

    // mirror the end values at the first and last point
    points.get(0).width = points.get(0).height;

    points.get(LAST_POINT).height = points.get(LAST_POINT).width;

    points.get(0).rotation = points.get(0).scale;
    points.get(LAST_POINT).scale = points.get(LAST_POINT).rotation;
  }

  // points with a separation of over 500 metres need to be subdivided
  private void subdivideSegment(Vec3 c, double a, Vec3 cend, LatLong lend, double aend,
      float endWidth, float endHeight) {
    // Splits the run into ceil(span / 500) equal pieces and adds the interior points only. For a=0
    // and aend=1200 that is 3 pieces, with points at 400 and 800; a span of 500 or less adds none.
    // Interior points get the same width, rotation, height and scale assignment as the run's end
    // point in computeGeometry.
    int path = (int) Math.ceil((aend - a) / 500);
    Vec3 coord = new Vec3();
    LatLong latlong = new LatLong();
    for (int j = 1; j < path; ++j) {
      // calculate local fraction along
      final double fraction = (double) j / path;
      // calculate distance along segment in metres.
      double distance = GeometryUtils.lerp(a, aend, fraction);
      // linearly interpolate in three-space (approximation!)
      GeometryUtils.lerp(coord, c, cend, fraction);
      // recompute coordinate
      GeodeticCalibration.ecefToLatLon(coord, latlong);
      GeodeticCalibration.latLonToEcef(latlong, coord);
      // create new footprint
      addPoint(distance, coord, latlong, endHeight, endHeight, endWidth, endWidth);
    }
  }

  public Vec3 getPosition() {
    return position;
  }

  public double getDepth() {
    return depth;
  }

  public int getRank() {
    return rank;
  }

  /**
   * Returns a node's index value plus the distance between that node and the query, or -1. The
   * distance must lie in [first node, last node); the last node's own distance is not matched. If
   * the matched node has index -1, the search moves to the nearest node that has one and adds the
   * distance walked to the result.
   */
  public double depthAt(double distance) {
    if (profile == null)
      return -1;
    DoubleValue inset = new DoubleValue();
    inset.setValue(0);
    int i = -1, s = -1;
    for (i = 0; i < nodes.size() - 1; ++i) {
      if (distance >= nodes.get(i).getDistance() && distance < nodes.get(i + 1).getDistance()) {
        s = 1;
        break;
      }
    }
    if (s == -1)
      return -1;
    // Navigable profiles count back from the node at or before the distance. Example: query 1100,
    // node i at 1000 with index -1 and node i-1 at 700 with index 5000 gives inset 100 + 300 and a
    // result of 5400.
    if (profile.isNavigable()) {
      inset.add(distance - nodes.get(i).getDistance());
      int node = nodes.get(i).getIndex();
      if (node == -1) {
        node = seekBackward(i, inset);
        if (node == -1) {
          // The search continues into earlier fairways of the profile, and inset keeps growing by
          // each fairway's span. Each of these fairways is searched from the node before its last.
          for (int j = profileIndex - 1; j >= 0; --j) {
            Fairway o = profile.getObject(j);
            int next = o.seekBackward(o.getNodeCount() - 1, inset);
            if (next > -1) {
              node = next;
              break;
            }
          }
        }
      }
      if (node > -1)
        return node + inset.getValue();
    } else {
      // Other profiles count forward to the node after the distance. Example: query 1100 and node
      // i+1 at 1200 with index 8000 gives 8000 + 100 = 8100.
      inset.add(nodes.get(i + 1).getDistance() - distance);
      int node = nodes.get(i + 1).getIndex();
      if (node == -1) {
        node = seekForward(i + 1, inset);
        if (node == -1) {
          for (int j = profileIndex + 1; j < profile.objectCount(); ++j) {
            Fairway o = profile.getObject(j);
            int next = o.seekForward(0, inset);
            if (next > -1) {
              node = next;
              break;
            }
          }
        }
      }
      if (node > -1)
        return node + inset.getValue();
    }
    return -1;
  }

  /**
   * Examines startIndex itself and moves forward to the first node whose index is not -1. inset
   * grows by the distance from startIndex to where the scan stopped, which is the last node when
   * nothing is found.
   */
  private int seekForward(int startIndex, DoubleValue inset) {
    if (startIndex < 0 || startIndex >= nodes.size())
      return -1;
    int s = -1, i = startIndex;
    while (i < nodes.size()) {
      s = nodes.get(i).index;
      i++;
      if (s > -1)
        break;
    }
    i--;
    inset.add(nodes.get(i).distance - nodes.get(startIndex).distance);
    return s;
  }

  /**
   * Unlike seekForward, startIndex itself is skipped and the scan begins one node earlier. When
   * nothing is found, inset still grows by the distance back to node 0.
   */
  private int seekBackward(int startIndex, DoubleValue inset) {
    if (startIndex < 0 || startIndex >= nodes.size())
      return -1;
    int s = -1, i = startIndex - 1;
    while (i >= 0) {
      s = nodes.get(i).index;
      i--;
      if (s > -1)
        break;
    }
    i++;
    inset.add(nodes.get(startIndex).distance - nodes.get(i).distance);
    return s;
  }

  public Route getProfile() {
    return profile;
  }

  public UUID getUuid() {
    return uuid;
  }

  public Junction getRegion() {
    return region;
  }

  /**
   * Describes the fairway at the given distance.
   */
  public String describe(double distance, boolean bFull) {
    String text = this.title.trim();
    // depthAt's value is read as metres and shown in km with a single truncated tenth and the
    // locale's decimal separator: 12345 m gives "km 12" followed by the separator and "3". A
    // negative value adds nothing.
    double depth = -1;
    if (profile != null)
      depth = this.depthAt(distance);
    if (depth >= 0) {
      final double kms = UnitConverter.convertValue(depth, UnitConverter.Unit.M, UnitConverter.Unit.KM);
      // replace km decimal separator according to locale
      DecimalFormatSymbols dfs = new DecimalFormatSymbols();
      text +=
          " (km " + String.valueOf((int) Math.floor(kms)) + dfs.getDecimalSeparator()
              + String.valueOf((int) ((kms % 1) * 10)) + ")";
    }
    // Only the full form looks up a VHF sector and adds it on a second line.
    if (bFull) {
      String strVhf = "";
      IntValue sector = new IntValue();
      StringValue name = new StringValue();
      if (findVhfSector(distance, sector, name))
        strVhf = "VHF" + sector;
      if (strVhf.length() > 0)
        text += "\n" + strVhf;
    }
    return text;
  }

  /**
   * Provides a detailed description of the fairway at the given distance. Output includes
   * vessel size restrictions, speed limit and VHF sector information.
   */
  public String describeFully(double distance, Leg leg, UnitConverter.Unit units,
      UnitConverter.Unit unitsV, BooleanValue legal) {
    // legal starts true; it is cleared when the leg exceeds any size limit, and otherwise it is
    // set by the shipping-class regulation.
    legal.setValue(true);
    String text = this.title.trim();
    double depth = -1;
    if (profile != null)
      depth = this.depthAt(distance);
    if (depth >= 0) {
      final double kms = UnitConverter.convertValue(depth, UnitConverter.Unit.M, UnitConverter.Unit.KM);
      // replace km decimal separator according to locale
      DecimalFormatSymbols dfs = new DecimalFormatSymbols();
      text +=
          " (km " + String.valueOf((int) Math.floor(kms)) + dfs.getDecimalSeparator()
              + String.valueOf((int) ((kms % 1) * 10)) + ")";
    }

    // do depth/size restrictions
    String strSize = "";
    FloatValue length = new FloatValue(), beam = new FloatValue();
    FloatValue draught = new FloatValue(), height = new FloatValue();
    // Output parameters are only written when a vessel-size regulation exists, and any one
    // dimension over its limit is enough to make the leg not legal.
    if (findVesselSizeLimit(distance, length, beam, draught, height)) {
      // check with our vessel.
      if ((leg.getLength() > length.getValue()) || (leg.getBeam() > beam.getValue())
          || (leg.getDraught() > draught.getValue()) || (leg.getHeight() > height.getValue())) {
        // vessel is too large...
        legal.setValue(false);
      }
      float draughtf = draught.getValue();
      // only render if we have a reasonable value; 1E37F marks no limit.
      if (draughtf > 0 && draughtf != 1E37F) {
        strSize = "D";
        // convert depth value and append with units
        strSize +=
            String.format("%.1f", UnitConverter.convert(draughtf, UnitConverter.Unit.M, units)) + UnitConverter.unitSymbol(units);
      }
    }

    // check shipping class flags if vessel is legal.
    if (legal.getValue()) {
      IntValue shippingClass = new IntValue();
      if (findShippingClassAt(distance, shippingClass)) {
        if (leg.isInland())
          legal.setValue((shippingClass.getValue() & 2) == 2);
        else
          legal.setValue((shippingClass.getValue() & 1) == 1);
      }
    }

    // add speed limit
    float speed = speedAt(distance);
    // speedAt returns 1E37F when no section covers the distance, so no speed is shown then. The
    // speed is converted from metres per second, and a space separates it from its unit symbol.
    if (speed > 0 && speed != 1E37F) {
      if (strSize.length() > 0)
        strSize += " ";
      // convert speed value and append with units
      strSize +=
          "V" + String.format("%.1f", UnitConverter.convert(speed, UnitConverter.Unit.MPS, unitsV)) + " "
              + UnitConverter.unitSymbol(unitsV);
    }

    // add VHF information
    IntValue sector = new IntValue();
    StringValue name = new StringValue();
    if (findVhfSector(distance, sector, name)) {
      if (strSize.length() > 0)
        strSize += " ";
      strSize += "VHF" + sector;
    }

    if (strSize.length() > 0)
      text += "\n" + strSize;
    return text;
  }

  public double getLength() {
    return length;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Uses the first section covering the distance and its first VESSELSIZE regulation. The outputs
   * are left untouched when this returns false.
   */
  public boolean findVesselSizeLimit(double distance, FloatValue length, FloatValue beam,
      FloatValue draught, FloatValue height) {

    // find the segment
    FairwaySection segment = null;
    for (int i = 0, size = segments.size(); i < size; ++i) {
      if (distance >= segments.get(i).getStartDistance()
          && distance <= segments.get(i).getEndDistance()) {
        segment = segments.get(i);
        break;
      }
    }
    if (segment == null)
      return false;

    for (int j = 0; j < segment.getItemCount(); ++j) {
      if (segment.getItem(j).getType() != Regulation2.RegulationType.VESSELSIZE)
        continue;
      VesselSizeRegulation regulation = (VesselSizeRegulation) segment.getItem(j);
      length.setValue(regulation.getMaxLength());
      beam.setValue(regulation.getMaxBeam());
      draught.setValue(regulation.getMaxDraught());
      height.setValue(regulation.getMaxHeight());
      return true;
    }
    return false;
  }

  public Footprint getPoint(int index) {
    return points.get(index);
  }

  public int getPointCount() {
    return points.size();
  }

  /**
   * Returns the unit direction, in the calibration's pixel space, from the node at or before the
   * distance to the next node. The zero vector is returned when the distance is outside [first,
   * last) node distance, or when both nodes map to almost the same pixel.
   */
  public Vec2f getCurrentAt(double distance, GeodeticCalibration calibration) {
    // determine local tangent
    Vec2f out = Vec2f.zero();
    boolean found = false;
    int i;
    for (i = 0; i < nodes.size() - 1; ++i) {
      if (distance >= nodes.get(i).distance && distance < nodes.get(i + 1).distance) {
        found = true;
        break;
      }
    }
    // check if we are on-segment
    if (found) {
      // find tangent vector
      Vec2 p0 = calibration.ecefToPixel(nodes.get(i).getPosition());
      Vec2 p1 = calibration.ecefToPixel(nodes.get(i + 1).getPosition());
      p1.subtract(p0); // vector pointing from p0 to p1.
      final double lp1 = GeometryUtils.length(p1); // distance from p0 to p1.
      if (lp1 >= 1e-9) {
        out.x = (float) (p1.x / lp1);
        out.y = (float) (p1.y / lp1);
      }
    }
    return out;
  }

  public FairwaySection getSegment(int i) {
    return segments.get(i);
  }

  public int getSegmentCount() {
    return segments.size();
  }

  public FairwayNode getNode(int i) {
    return nodes.get(i);
  }

  public int getNodeCount() {
    return nodes.size();
  }

  /**
   * Uses the first section covering the distance and its first SHIPPINGCLASS regulation;
   * shippingClass is written only when this returns true.
   */
  public boolean findShippingClassAt(double distance, IntValue shippingClass) {
    // find the segment
    FairwaySection segment = null;
    for (int i = 0, size = segments.size(); i < size; ++i) {
      if (distance >= segments.get(i).getStartDistance()
          && distance <= segments.get(i).getEndDistance()) {
        segment = segments.get(i);
        break;
      }
    }
    if (segment == null)
      return false;
    for (int j = 0; j < segment.getItemCount(); ++j) {
      if (segment.getItem(j).getType() == Regulation2.RegulationType.SHIPPINGCLASS) {
        ShippingClassRegulation s = (ShippingClassRegulation) segment.getItem(j);
        shippingClass.setValue(s.getShippingClass());
        return true;
      }
    }
    return false;
  }

  public Junction getZone() {
    return zone;
  }

  public boolean findVhfReport(double distance, boolean isPositionReport, IntValue level,
      StringValue message) {
    // find the segment
    FairwaySection segment = null;
    for (int i = 0, size = segments.size(); i < size; ++i) {
      if (distance >= segments.get(i).getStartDistance()
          && distance <= segments.get(i).getEndDistance()) {
        segment = segments.get(i);
        break;
      }
    }
    if (segment == null)
      return false;
    for (int j = 0; j < segment.getItemCount(); ++j) {
      if (segment.getItem(j).getType() != Regulation2.RegulationType.VHFREPORT)
        continue;
      // don't respond to the wrong type of report
      VhfReportRegulation v = (VhfReportRegulation) segment.getItem(j);
      VhfReportRegulation.VhfReportLevel reportType = v.getReportType();
      // BOTH matches any report, POSITIVE matches only position reports and NEGATIVE only other
      // reports. Non-matching regulations are skipped, and the first match fills the outputs.
      if (reportType != VhfReportRegulation.VhfReportLevel.BOTH
          && (reportType != VhfReportRegulation.VhfReportLevel.POSITIVE || !isPositionReport)
          && (reportType != VhfReportRegulation.VhfReportLevel.NEGATIVE || isPositionReport))
        continue;
      level.setValue(v.getLevel());
      message.setValue(v.getMessage());
      return true;
    }
    return false;
  }

  /**
   * Uses the first section covering the distance and its first VHFSECTOR regulation; the outputs
   * are written only when this returns true.
   */
  public boolean findVhfSector(double distance, IntValue sectorNumber, StringValue sectorName) {
    // find the segment
    FairwaySection segment = null;
    for (int i = 0, size = segments.size(); i < size; ++i) {
      if (distance >= segments.get(i).getStartDistance()
          && distance <= segments.get(i).getEndDistance()) {
        segment = segments.get(i);
        break;
      }
    }
    if (segment == null)
      return false;
    for (int j = 0; j < segment.getItemCount(); ++j) {
      if (segment.getItem(j).getType() != Regulation2.RegulationType.VHFSECTOR)
        continue;
      VhfSectorRegulation v = (VhfSectorRegulation) segment.getItem(j);
      final int sector = v.getSectorNumber();
      final String name = v.getSectorName();
      sectorNumber.setValue(sector);
      sectorName.setValue(name);
      return true;
    }
    return false;
  }

  // returns 1E37F when no section covers the distance
  public float speedAt(double distance) {
    for (int i = 0, size = segments.size(); i < size; ++i) {
      FairwaySection s = segments.get(i);
      if (distance >= s.getStartDistance() && distance <= s.getEndDistance())
        return s.speed;
    }
    return 1E37F;
  }

  public RegionFlags.Region2 getStyle() {
    return style;
  }

  /**
   * Must be called before depthAt can return anything other than -1.
   */
  public void setProfile(Route p, int index, double distance) {
    profile = p;
    profileIndex = index;
    profileOffset = distance;
  }

  @Override
  public String toString() {
    return this.title;
  }

}
