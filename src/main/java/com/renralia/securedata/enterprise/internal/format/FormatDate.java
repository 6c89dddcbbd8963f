/*
 * Describes the Date format with a value string, a year range and a date type, all locked by
 * formatBuild. validateFormat accepts any state, and the inherited toString prints none of these
 * fields.
 */
package com.renralia.securedata.enterprise.internal.format;

public class FormatDate extends Format {
	String value;
	/**
	 * Both years stay 0 until set.
	 */
	int minYear;
	int maxYear;
	String dateType;
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		if (!isBuilt()) {
			this.value = value;
		}
	}

	public int getMinYear() {
		return minYear;
	}
	
	public void setMinYear(int minYear) {
		if (!isBuilt()) {
			this.minYear = minYear;
		}
	}
	
	public int getMaxYear() {
		return maxYear;
	}
	
	public void setMaxYear(int maxYear) {
		if (!isBuilt()) {
			this.maxYear = maxYear;
		}
	}
	
	public String getDateType() {
		return dateType;
	}
	
	public void setDateType(String dateType) {
		if (!isBuilt()) {
			this.dateType = dateType;
		}
	}

	@Override
	public
	boolean validateFormat() {
		return true;
	}
}
