/*
 * Holds a length and leading and trailing retain counts for one custom rule, which FormatCC
 * collects in its customRules list.
 */
package com.renralia.securedata.enterprise.internal.format;

public class CustomRule {
	int length;
	int retainLeading;
	int retainTrailing;
	
	public int getLength() {
		return length;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	public int getRetainLeading() {
		return retainLeading;
	}
	
	public void setRetainLeading(int retainLeading) {
		this.retainLeading = retainLeading;
	}
	
	public int getRetainTrailing() {
		return retainTrailing;
	}
	
	public void setRetainTrailing(int retainTrailing) {
		this.retainTrailing = retainTrailing;
	}
	
	@Override
	public 
	String toString() {
		// Each count prints on its own line; unset counts show as 0, and the last line has no
		// trailing newline.
		StringBuffer buf = new StringBuffer();
		
		buf.append(String.format("length: %d\n", length));
		buf.append(String.format("retainLeading: %d\n", retainLeading));
		buf.append(String.format("retainTrailing: %d", retainTrailing));
		
		return buf.toString();
	}
}
