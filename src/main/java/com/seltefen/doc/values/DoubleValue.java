/*
 * Mutable double holder that starts at 0.0; add accumulates, so adding 1.5 then 2 gives 3.5.
 */
package com.seltefen.doc.values;

public class DoubleValue {

	private double value;
	
	public void add(double value) {
		this.value += value;
	}
	
	public double getValue() {
		return value;
	}
	
	public void setValue(double value) {
		this.value = value;
	}
	
	public String toString() {
		return String.valueOf(value);
	}

}
