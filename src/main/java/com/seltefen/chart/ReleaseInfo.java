/*
 * Mutable holder for a label and start, end and update dates; reset, which the constructor also
 * runs, restores an empty label and null dates.
 */
package com.seltefen.chart;

import java.util.Date;

public class ReleaseInfo {
	Date startDate;
	Date endDate;
	Date updateDate;
	private String label;
	
	ReleaseInfo() {
		reset();
	}
	
	public void reset() {
		label = "";
		startDate = null;
		endDate = null;
		updateDate = null;
	}
	
	public String getLabel() {
		return label;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	
	/**
	 * Returns the same stored start date as getStartDate.
	 */
	public Date getDisplayStartDate() {
		return startDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setLabel(String value) {
		label = value;
	}

	public void setStartDate(Date value) {
		startDate = value;
	}

	public void setEndDate(Date value) {
		endDate = value;
	}

	public void setUpdateDate(Date value) {
		updateDate = value;
	}
}
