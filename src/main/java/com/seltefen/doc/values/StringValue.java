/*
 * Mutable string holder starting empty; setValue does not reject null, and toString then returns
 * null.
 */
package com.seltefen.doc.values;

public class StringValue {

	private String value;
	
	public StringValue() {
		value = "";
	}

	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String toString() {
		return value;
	}

}
