/*
 * Mutable boolean holder, so a method can set a value that its caller then reads.
 */
package com.seltefen.doc.values;

public class BooleanValue {
	
	private boolean value;
	
	public BooleanValue(boolean value) {
		this.value = value;
	}
	
	public boolean getValue() {
		return value;
	}
	
	public void setValue(boolean value) {
		this.value = value;
	}
	
	public String toString() {
		return String.valueOf(value);
	}

}
