package com.seltefen.waterway;

/**
 * A value kept both as an int and as its two low bytes.
 */
public class PackedShort {
  PackedShort() {
    low = 0;
    high = 0;
    value = 0;
  }

  PackedShort(int val) {
    // Bits above 16 stay in value but are dropped from the bytes: 0x12345 gives low 0x45, high
    // 0x23.
    low = (byte) ((val >> 0) & 0xFF);
    high = (byte) ((val >> 8) & 0xFF);
    value = val;
  }

  /**
   * Construct, knowing both the high and low parts of the value.
   * 
   * @param h high part [0-255]
   * @param l low part [0-255]
   */
  PackedShort(int h, int l) {
    low = (byte) l;
    high = (byte) h;
    // Masking undoes byte sign extension: h=200, l=16 gives 51216.
    value = ((high & 0xFF) << 8) | (low & 0xFF);
  }

  void setValue(int value) {
    this.value = value;
    this.low = (byte) ((value >> 0) & 0xFF);
    this.high = (byte) ((value >> 8) & 0xFF);
  }

  /**
   * Low byte value.
   */
  public byte low;
  /**
   * High byte value.
   */
  public byte high;
  /**
   * Integer representation of packed value.
   */
  int value;
}
