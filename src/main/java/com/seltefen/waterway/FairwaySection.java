/*
 * Describes one distance range of a fairway with a fixed speed, a list of regulations and an
 * optional navigation mark. Adding a CURRENT regulation sets the section's signed tidal current.
 * startIndex and endIndex stay -1 until Fairway.computeGeometry assigns point indices.
 */
package com.seltefen.waterway;

import java.util.ArrayList;

public class FairwaySection {

  private ArrayList<Regulation2> items;
  final private Fairway fairway;
  final private double startDistance;
  final private double endDistance;
  final float speed;
  float tidalCurrent;
  /**
   * Indices into the fairway's points list; they stay -1 until the fairway's geometry has been
   * computed.
   */
  int startIndex, endIndex;
  private NavigationMark mark;

  public FairwaySection(Fairway fairway, double startDistance, double endDistance, float speed) {
    this.items = new ArrayList<Regulation2>();
    this.tidalCurrent = 0;
    this.startIndex = -1;
    this.endIndex = -1;
    this.endDistance = endDistance;
    this.startDistance = startDistance;
    this.fairway = fairway;
    this.mark = null;
    this.speed = speed;
  }

  public void addItem(Regulation2 item) {
    items.add(item);
    // a current regulation sets the signed tidal current of this section
    if (item.getType() == Regulation2.RegulationType.CURRENT) {
      CurrentRegulation r = (CurrentRegulation) item;
      // With-flow currents are positive and against-flow currents negative, so a speed of 1.5
      // against the flow stores -1.5. When several CURRENT items are added, the last one wins.
      this.tidalCurrent = r.isWithFlow() ? r.getSpeed() : -r.getSpeed();
    }
  }

  public Regulation2 getItem(int i) {
    return items.get(i);
  }

  public int getItemCount() {
    return items.size();
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }

  public double getEndDistance() {
    return endDistance;
  }

  public double getStartDistance() {
    return startDistance;
  }

  public Fairway getFairway() {
    return fairway;
  }

  public NavigationMark getMark() {
    return mark;
  }

  public void setMark(NavigationMark mk) {
    mark = mk;
  }

}
