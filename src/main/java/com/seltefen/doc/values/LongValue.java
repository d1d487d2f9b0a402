/*
 * Mutable long holder starting at 0 unless a value is given; toString gives plain decimal text,
 * such as "-7".
 */
package com.seltefen.doc.values;

public class LongValue {
	
	private long value;
	
	public LongValue() {
		value = 0;
	}
	
	public LongValue(long initalValue) {
		value = initalValue;
	}
	
	public long getValue() {
		return value;
	}
	
	public void setValue(long value) {
		this.value = value;
	}
	
	public String toString() {
		return String.valueOf(value);
	}

}
