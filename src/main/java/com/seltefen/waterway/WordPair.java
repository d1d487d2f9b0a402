/*
 * Splits the low 32 bits of a long into two Words, bits 0-15 into first and 16-31 into second;
 * 0x00020003 gives 3 and 2.
 */
package com.seltefen.waterway;

public class WordPair {

	public Word first;
	public Word second;
	
	public WordPair() {
		this.first = new Word();
		this.second = new Word();
	}
	
	public WordPair(long val) {
		this.first = new Word((int)((val >> 0) & 0x0ffff));
		this.second = new Word((int)((val >> 16) & 0x0ffff));
	}
	
	public Word getFirst() {
		return first;
	}
	
	public Word getSecond() {
		return second;
	}

}
