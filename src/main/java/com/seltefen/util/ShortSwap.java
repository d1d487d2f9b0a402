package com.seltefen.util;

/**
 * Byte order swapping for 16 bit values.
 */
public class ShortSwap {
    public static short swapBytes(short value) {
        // Example: 0x1234 becomes 0x3412; the 0xFF masks undo sign extension.
        return (short)(((value >> 8 & 0xFF) << 0) | ((value & 0xFF) << 8));
    }
}
