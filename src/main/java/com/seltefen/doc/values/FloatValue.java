/*
 * Mutable float holder; with no constructor, the value starts at 0.0f.
 */
package com.seltefen.doc.values;

public class FloatValue {

	private float value;

	
	public float getValue() {
		return value;
	}
	
	public void setValue(float value) {
		this.value = value;
	}
	
	public String toString() {
		return String.valueOf(value);
	}
	
	
}
