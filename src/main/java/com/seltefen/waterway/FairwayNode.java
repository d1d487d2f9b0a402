/*
 * Holds one fairway vertex: a component-wise copy of its ECEF position, its distance along the
 * fairway, and an index that depthAt skips when it is -1. The fields are read directly by Fairway.
 */
package com.seltefen.waterway;

import com.seltefen.util.Vec3;

public class FairwayNode {
  final double distance;
  final int index;
  final Vec3 position;
  final Fairway fairway;

  public FairwayNode(Fairway fairway, Vec3 c, double distance, int index) {
    this.distance = distance;
    this.index = index;
    this.position = new Vec3(c.x, c.y, c.z);
    this.fairway = fairway;
  }

  public final double getDistance() {
    return distance;
  }

  public final int getIndex() {
    return index;
  }

  public final Vec3 getPosition() {
    return position;
  }
}
