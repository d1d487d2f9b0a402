/*
 * Holds a 16-bit quantity as a low and a high byte plus the integer value; Word(2, 1) gives value
 * 258.
 */
package com.seltefen.waterway;

public class Word {
	public byte low;
	public byte high;
	public int value;
	
	public Word() {
		this.low = 0;
		this.high = 0;
		this.value = 0;
	}

	public Word(int value) {
		this.value = value;
		this.low = (byte)((value >> 0) & 0x0ff);
		this.high = (byte)((value >> 8) & 0x0ff);
	}
	
	public Word(int low, int high) {
		this.high = (byte)high;
		this.low = (byte)low;	
		this.value = (this.high << 8) | (this.low & 0xff);
	}
}
