/*
 * Splits the low 32 bits of a long into two 16-bit PackedShort values, first and second.
 */
package com.seltefen.waterway;

public class PackedCoordinate {
  public PackedCoordinate() {
    // zero-initialise subparts
    first = new PackedShort();
    second = new PackedShort();
  }

  public PackedCoordinate(long packedValue) {
    // Bits above 31 are dropped. Example: 0x12345678 gives first 0x5678 and second 0x1234.
    first = new PackedShort((int) (packedValue >> 0 & 65535));
    second = new PackedShort((int) (packedValue >> 16 & 65535));
  }

  /**
   * First packed value.
   */
  public PackedShort first;
  /**
   * Second packed value.
   */
  public PackedShort second;
}
