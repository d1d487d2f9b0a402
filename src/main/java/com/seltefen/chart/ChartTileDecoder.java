/*
 * Decodes one compressed tile into a 256 by 256 grid of four-byte pixels, 1024 bytes per row,
 * written into the pool's primary buffer. The secondary buffer is read as 16 by 16 blocks of 16 by
 * 16 pixels, coloured from a per-block palette or from one table shared by the tile, through an
 * LSB-first bit reader whose state lives in BitState. Optional passes then apply a run-length mask
 * and a colour key and report what they found through the BooleanValue outputs, and a last pass
 * packs the rows when the tile is not 256 wide.
 */
package com.seltefen.chart;

import com.seltefen.doc.values.BooleanValue;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Used to decompress chart tile content.
 *
 */
public class ChartTileDecoder {
    
    /**
     * Bit reader state: bits holds the last 32-bit word read, and its top bitCount bits are the
     * ones not yet consumed.
     */
    private static class BitState {
        int bitCount;
        int bits;
    }

    private static int readRgb(ByteBuffer buffer, byte[] temporary) {
        buffer.get(temporary);
        // Places the three bytes in bits 8 to 31 and leaves the low byte zero; every caller ORs
        // 255 into it.
        return (temporary[0] & 0xFF) << 8 | (temporary[1] & 0xFF) << 16 | (temporary[2] & 0xFF) << 24;
    }

    private static int readArgb(ByteBuffer buffer, byte[] temporary) {
        buffer.get(temporary);
        return temporary[0] & 0xFF | (temporary[1] & 0xFF) << 8 | (temporary[2] & 0xFF) << 16 | (temporary[3] & 0xFF) << 24;
    }

    private static int readBits(ByteBuffer buffer, BitState state, int cnt, byte[] temporary) {
        // Moves the unread top bits down to the low end; the shift is split in two so that
        // bitCount 0 yields 0, since one shift by 32 would leave the word unchanged in Java.
        int bits = state.bits >>> 31 - state.bitCount >>> 1;
        if (cnt > state.bitCount) {
            state.bits = readArgb(buffer, temporary);
            // Appends a fresh word above the leftover bits when they are too few, so one read may
            // straddle two words.
            bits |= state.bits << state.bitCount;
        }

        // Covers both cases: 10 left and 3 read gives 39 % 32 = 7, while 5 left and 8 read takes 3
        // bits from a new word and gives 29; reading exactly what is left gives 0.
        state.bitCount = (32 - (cnt - state.bitCount)) % 32;
        return -1 >>> 32 - cnt & bits;
    }
    
    /**
     * Decompresses RLE tile data into the primary buffer of the given buffer set.
     */
    public static ByteBuffer decodeTile(
        int width,
        int height,
        int rowBytes,
        byte[] bitLengthTable,
        Integer gdbUnc,
        BufferPool.PooledBuffer formBuf,
        int length,
        boolean rle,
        BooleanValue isLValue,
        BooleanValue isLLookup,
        BooleanValue keyPixel,
        int colorKey) {

        // Only absolute puts write here, so the position stays 0 until the row-packing pass.
        ByteBuffer bb2 = formBuf.primaryBuffer;
        ((Buffer) bb2).clear();

        ByteBuffer bb = formBuf.secondaryBuffer;
        // The array lengths decide how many bytes each helper reads: three for readRgb, four for
        // readArgb.
        byte[] temporary = new byte[3];
        byte[] temporary2 = new byte[4];
        int[] anValues = formBuf.palette;
        BitState bs = new BitState();

        // Zero selects per-block palettes; any other value is the size of the shared colour table
        // that follows.
        int index = bb.getShort() & '\uffff';
        if (index == 0) {
            // Every 16x16 block carries its own colours
            for(int i = 0; i < 16; ++i) {
                for(int j = 0; j < 16; ++j) {
                    // The bit reader restarts for every block, so each block begins at the byte
                    // after the last word the previous block read, and leftover bits are dropped.
                    bs.bits = 0;
                    bs.bitCount = 0;
                    // Byte offset of the block's top-left pixel: block row 1, column 2 gives 16 *
                    // 1024 + 2 * 64 = 16512, and its pixel 17 (row 1, column 1 inside it) lands at
                    // 1024 + 16512 + 4 = 17540.
                    int blockOffset = (i << 4) * 256 * 4 + j * 4 * 16;
                    // The mode is one whole byte: 0 is a single colour, 1 to 253 a local palette
                    // of that many colours, 254 runs of literal 24-bit colours and 255 one literal
                    // colour per pixel.
                    int bits = bb.get() & 255;
                    if (bits == 0) {
                        int kk = readRgb(bb, temporary) | 255;

                        for(int k = 0; k < 256; ++k) {
                            bb2.putInt((k >> 4) * 1024 + blockOffset + k % 16 * 4, kk);
                        }
                    } else if (bits <= 253) {
                        for(int n = 0; n < bits; ++n) {
                            anValues[n] = readRgb(bb, temporary) | 255;
                        }

                        // Index width is looked up by palette size minus one.
                        byte valueBits = bitLengthTable[--bits];
                        int ll = 0;

                        // Each record is a 1-bit flag and an 8-bit count n covering n + 1 pixels:
                        // flag 0 means n + 1 separate indices follow, flag 1 means one index
                        // repeated n + 1 times.
                        while(ll < 256) {
                            int k = readBits(bb, bs, 1, temporary2) & 255;
                            int kk = readBits(bb, bs, 8, temporary2);
                            if (k == 0) {
                                for(int ii = 0; ii <= kk; ++ii) {
                                    int color = anValues[readBits(bb, bs, valueBits, temporary2) & 255];
                                    bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                                    ++ll;
                                }
                            } else {
                                int color = anValues[readBits(bb, bs, valueBits, temporary2) & 255];

                                for(int ii = 0; ii <= kk; ++ii) {
                                    bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                                    ++ll;
                                }
                            }
                        }
                    } else if (bits == 254) {
                        int ll = 0;

                        while(ll < 256) {
                            int run = readBits(bb, bs, 1, temporary2) & 255;
                            int kk = readBits(bb, bs, 8, temporary2);
                            if (run == 0) {
                                for(int ii = 0; ii <= kk; ++ii) {
                                    int color = readBits(bb, bs, 24, temporary2) << 8 | 255;
                                    bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                                    ++ll;
                                }
                            } else {
                                int color = readBits(bb, bs, 24, temporary2) << 8 | 255;

                                for(int ii = 0; ii <= kk; ++ii) {
                                    bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                                    ++ll;
                                }
                            }
                        }
                    } else {
                        for(int ll = 0; ll < 256; ++ll) {
                            int color = readBits(bb, bs, 24, temporary2) << 8 | 255;
                            bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                        }
                    }
                }
            }
        } else {
            // One colour table shared by all blocks
            int[] anColors = new int[index];

            for(int n = 0; n < index; ++n) {
                anColors[n] = readRgb(bb, temporary) | 255;
            }

            // In this mode the index width is looked up by the table size itself.
            byte colorBits = bitLengthTable[index];
            bs.bits = 0;
            // Reset only once here, so block modes and indices run on as one continuous bit
            // stream.
            bs.bitCount = 0;

            for(int i = 0; i < 16; ++i) {
                for(int j = 0; j < 16; ++j) {
                    int blockOffset = (i << 4) * 256 * 4 + j * 4 * 16;
                    // Same modes as above, but the mode is eight bits taken from the bit stream
                    // instead of a whole byte.
                    int col = readBits(bb, bs, 8, temporary2) & 255;
                    if (col == 0) {
                        int l = anColors[readBits(bb, bs, colorBits, temporary2)];
                        if ((l & 255) != 255) {
                            Log.w("Codec", "Non tranparent pixel in MASTER/RLE: " + l);
                        }

                        for(int k = 0; k < 256; ++k) {
                            bb2.putInt((k >> 4) * 1024 + blockOffset + k % 16 * 4, l);
                        }
                    } else if (col <= 253) {
                        for(int n = 0; n < col; ++n) {
                            // Local palette entries are indices into the shared table, not literal
                            // colours.
                            anValues[n] = anColors[readBits(bb, bs, colorBits, temporary2)];
                        }

                        byte valueBits = bitLengthTable[--col];
                        int ll = 0;

                        while(ll < 256) {
                            int k = readBits(bb, bs, 1, temporary2) & 255;
                            int count = readBits(bb, bs, 8, temporary2);
                            if (k == 0) {
                                for(int ii = 0; ii <= count; ++ii) {
                                    int color = anValues[readBits(bb, bs, valueBits, temporary2) & 255];
                                    bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                                    ++ll;
                                }
                            } else {
                                int color = anValues[readBits(bb, bs, valueBits, temporary2) & 255];

                                for(int ii = 0; ii <= count; ++ii) {
                                    bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                                    ++ll;
                                }
                            }
                        }
                    } else if (col == 254) {
                        // Mode 254 uses the same run records, with each index pointing straight
                        // into the shared table.
                        int ll = 0;

                        while(ll < 256) {
                            int run = readBits(bb, bs, 1, temporary2) & 255;
                            int count = readBits(bb, bs, 8, temporary2);
                            if (run == 0) {
                                for(int ii = 0; ii <= count; ++ii) {
                                    int color = anColors[readBits(bb, bs, colorBits, temporary2)];
                                    bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                                    ++ll;
                                }
                            } else {
                                int color = anColors[readBits(bb, bs, colorBits, temporary2)];

                                for(int k = 0; k <= count; ++k) {
                                    bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                                    ++ll;
                                }
                            }
                        }
                    } else {
                        for(int ll = 0; ll < 256; ++ll) {
                            int color = anColors[readBits(bb, bs, colorBits, temporary2)];
                            bb2.putInt((ll >> 4) * 1024 + blockOffset + ll % 16 * 4, color);
                        }
                    }
                }
            }
        }

        Integer rleStart = bb.position();
        if (mDebug) Log.d("ChartTileDecoder", "rleStart[" + rleStart + "]");
        int srcPos;
        int remaining;
        if (rle) {
            // Each flag ends true only if no record of the other kind appears: isLValue only
            // without a record whose top bit is set, isLLookup only without one whose top bit is
            // clear.
            isLValue.setValue(true);
            isLLookup.setValue(true);
            int pixels = 0;
            int pos = 0;
            // Records cover the 65536 pixels in row-major order: 0x8005 sets the low byte to 255
            // on five pixels, 0x0003 zeroes three.
            while (pixels < 65536) {
                int gb = bb.getShort() & '\uffff';
                if (gb >= 32768) {
                    // Run of pixels that get their alpha byte set
                    int last = (gb & 0x7fff) - 1;
                    for(int n = 0; n <= last; ++n) {
                        bb2.putInt(pos, bb2.getInt(pos) | 255);
                        pos += 4;
                        ++pixels;
                    }

                    isLValue.setValue(false);
                } else {
                    // Run of pixels that get cleared
                    for(int n = 0; n < gb; ++n) {
                        bb2.putInt(pos, 0);
                        pos += 4;
                        ++pixels;
                    }

                    isLLookup.setValue(false);
                }
            }
            srcPos = 0;
            // The key pass walks remaining + 1 pixels, so 65535 covers the whole 65536-pixel grid.
            remaining = 65535;
        } else {
            srcPos = 0;
            remaining = 65535;
            isLLookup.setValue(true);
            isLValue.setValue(false);
        }

        // Pixels equal to the key are zeroed; isLValue is set afresh and stays true only if every
        // pixel matched, isLLookup turns false on any match, and keyPixel records whether one
        // matched.
        if (colorKey != 0) {
            keyPixel.setValue(false);
            isLValue.setValue(true);
            int ll = 0;

            for(; remaining >= 0; --remaining) {
                if (bb2.getInt(ll) == colorKey) {
                    bb2.putInt(ll, 0);
                    isLLookup.setValue(false);
                    keyPixel.setValue(true);
                } else {
                    isLValue.setValue(false);
                }

                ll += 4;
            }
        }

        // A 256-wide tile with 1024-byte rows is already in its final layout.
        if (width == 256 && height == 256 && rowBytes == width * 4) {
            return bb2;
        } else {
            byte[] row = new byte[width * 4];
            int dstPos = 0;

            // Packs each 1024-byte row down to width * 4 bytes; the destination never runs ahead
            // of the source, so uncopied rows are not overwritten. For width 100, row 1 moves from
            // 1024 to 400.
            for(int k = height - 1; k >= 0; --k) {
                ((Buffer) bb2).position(srcPos);
                bb2.get(row);
                ((Buffer) bb2).position(dstPos);
                bb2.put(row);
                srcPos += 1024;
                dstPos += row.length;
            }

            return bb2;
        }
    }
	
	private static final boolean mDebug = false;
}
