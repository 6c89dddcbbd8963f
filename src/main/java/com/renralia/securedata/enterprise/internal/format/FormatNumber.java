/*
 * Describes the Number format with minimum and maximum values kept as strings, so nothing here
 * parses or compares them; validateFormat accepts any state.
 */
package com.renralia.securedata.enterprise.internal.format;

public class FormatNumber extends Format {
	String minValue;
	String maxValue;
	
	public String getMinValue() {
		return minValue;
	}
	
	public void setMinValue(String minValue) {
		if (!isBuilt()) {
			this.minValue = minValue;
		}
	}
	
	public String getMaxValue() {
		return maxValue;
	}
	
	public void setMaxValue(String maxValue) {
		if (!isBuilt()) {
			this.maxValue = maxValue;
		}
	}

	@Override
	public
	boolean validateFormat() {
		return true;
	}

}
