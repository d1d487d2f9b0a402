/*
 * Mutable int holder whose no-argument constructor starts at 0; toString gives decimal text such
 * as "42".
 */
package com.seltefen.doc.values;

public class IntValue {
	
	private int value;
	
	public IntValue() {
		value = 0;
	}
	
	public IntValue(int initialValue) {
		value = initialValue;
	}
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	public String toString() {
		return String.valueOf(value);
	}
}
