/*
 * Extends Obstruction with display strings, a number, a colour, a visibility flag and a Feature
 * record. The Feature's fields are passed straight through the getFeature* accessors. describe
 * produces the mark's text and getVhfRadioChannel returns an empty string for this class. The
 * nested Authority enum lists the owner kinds a feature can have.
 */
package com.seltefen.waterway;

import java.util.UUID;

import com.seltefen.route.Leg;
import com.seltefen.util.Vec3;
import com.seltefen.doc.values.BooleanValue;

public class NavigationMark extends Obstruction {
  private final String shortName;
  private final Feature feature;
  private final String label;
  private final int number;
  private final String colour, defaultText, ownerText;
  private final boolean visible;
  private final String sourceText;

  public NavigationMark(WaterwayNetwork network, UUID uuid, int rank, Obstruction.ObstructionType type,
      String name, String longName, Vec3 coord, Fairway fairway, double height,
      boolean navigable, Feature feature, String shortName, String label, int number, String colour,
      String defaultText, String ownerText, boolean visible, String sourceText) {
    super(network, uuid, rank, type, name, longName, coord, fairway, height, navigable);
    this.shortName = shortName;
    this.feature  = feature;
    this.label = label;
    this.number = number;
    this.colour = colour;
    this.defaultText = defaultText;
    this.ownerText = ownerText;
    this.visible = visible;
    this.sourceText = sourceText;
  }

  public String getShortName() {
    return shortName;
  }
  
  public String getLabel() {
    return this.label;
  }

  /**
   * Sets legal to true on every call; the text is the trimmed description, or defaultText when
   * that is empty.
   */
  public String describe(float distanceFromSegmentStart, Leg leg, BooleanValue legal) {
    legal.setValue(true);
    String name = getDescription().trim();
    return name.length() == 0 ? getDefaultText() : name;
  }
  
  /**
   * All getFeature* accessors read the stored feature directly, so a mark built with a null
   * feature throws NullPointerException from any of them.
   */
  public String getFeatureName() {
    return feature.name;
  }
  
  public String getFeatureAlternateName() {
    return feature.alternateName;
  }
  
  public String getFeatureCode() {
    return feature.code;
  }
  
  public String getFeatureNumber() {
    return feature.number;
  }
  
  public String getFeatureCallSign() {
    return feature.callSign;
  }
  
  public String getFeatureColour() {
    return feature.colour;
  }
  
  public String getFeatureShape() {
    return feature.shape;
  }
  
  public Authority getFeatureAuthority() {
    return feature.authority;
  }
  
  public String getFeatureNote() {
    return feature.note;
  }
  
  public String getFeatureRemarks() {
    return feature.remarks;
  }

  public int getNumber() {
    return number;
  }

  public String getColour() {
    return colour;
  }

  public String getDefaultText() {
    return defaultText;
  }

  public String getOwnerText() {
    return ownerText;
  }

  public String getSourceText() {
    return sourceText;
  }

  /**
   * Only structures with opening times (ParkingSpot) carry a VHF channel.
   */
  public String getVhfRadioChannel() {
    // Always empty for this class.
    return "";
  }

  /**
   * Kinds of body that can own a feature, read through getFeatureAuthority.
   */
  public enum Authority {
    UNKNOWN, NL_MINISTRYOFDEFENCE, NL_DGSM, NL_RVOB, ENERGYTRANSPORT, NL_MUNICIPALITY, FOREIGNMUNICIPALITY, MUNICIPALPORTADMINISTRATION, PORTADMINISTRATION, HOOGHEEMRAADSCHAP, HEEMRAADSCHAP, PORTAUTHORITY, NL_MINISTRYOFAGRICULTURE, NL_NS, PRIVATE, PROVINCE, BE_HETRIJK, RECREATION, NL_RIJKSWATERSTAAT, DE_WASSERUNDSCHIFFFAHRTSAMT, WATERSCHAP, FR_VNFDT;
  }
}
